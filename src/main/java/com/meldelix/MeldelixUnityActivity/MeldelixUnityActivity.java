/*
 * Runs the Unity player activity and fans its result callbacks out: activity results go to every
 * listener in a static list, and permission results go to one static handler. The list is static
 * and no method removes entries, so listeners outlive this activity instance and also receive
 * results from any later instance.
 */
package com.meldelix.MeldelixUnityActivity;

import android.content.Intent;
import android.os.Bundle;

import com.evritor.PermissionsManager;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: hands every activity result to the registered listeners and every
 * permission result to PermissionsManager.
 */
public class MeldelixUnityActivity extends UnityPlayerActivity {

	public interface Listener {
		void onNotify(int requestCode, int resultCode, Intent data, MeldelixUnityActivity activity);
	}

	private static final List<Listener> ms_pListeners = new ArrayList<Listener>();

	public static void registerListener(Listener listener) {
		ms_pListeners.add(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Welnedex.custom.Message.Start(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Iterating over a copy lets a listener register another listener during the loop without
		// a ConcurrentModificationException. A listener added that way is first called on the next
		// result.
		for (Listener listener : new ArrayList<Listener>(ms_pListeners)) {
			listener.onNotify(requestCode, resultCode, data, this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsManager.HandlePermissionResult(requestCode, permissions, grantResults);
	}
}
