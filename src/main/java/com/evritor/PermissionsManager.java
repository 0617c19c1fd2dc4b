/*
 * Thin wrappers that let Unity check, explain and request single Android runtime permissions
 * against the current activity. The outcome is reported back to Unity as an empty
 * OnPermissionResult message sent to the ZAndroidPermissionsManager object.
 */
package com.evritor;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionsManager
{
	private static final String TAG = "PermissionsManager" ;
	
	private static final String UNITY_WRAPPER_CLASS_NAME = "ZAndroidPermissionsManager" ;
	private static final String UNITY_MESSAGE_PERMISSION_RESULT = "OnPermissionResult" ;

	/**
	 * The request code, permissions and grant results are not passed on; Unity receives only an
	 * empty OnPermissionResult call and must check the permission again to learn the outcome.
	 */
	public static void HandlePermissionResult( int nRequestCode, String[] pPermissions, int[] pGrantResults )
	{
		UnitySendMessage(UNITY_MESSAGE_PERMISSION_RESULT, "") ;
	}
	
	public static boolean CheckAndroidPermission(String sPermission)
	{
		int nCheck = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, sPermission);
		return nCheck == PackageManager.PERMISSION_GRANTED ; 
	}
	
	public static boolean ShouldShowAndroidRequestPermissionRationale(String sPermission)
	{
		boolean bShouldShow = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, sPermission);
		return bShouldShow ;
	}
	
	public static void RequestAndroidPermission(String sPermission, int nRequestCode)
	{
		// The request is asynchronous; the result arrives later through the activity's permission
		// callback, not as a return value.
		ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{sPermission}, nRequestCode);
	}
	
	private static void UnitySendMessage( final String function, final String argument )
	{
		// UnitySendMessage is posted to the UI thread, so it runs after this method has returned.
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				UnityPlayer.UnitySendMessage(PermissionsManager.UNITY_WRAPPER_CLASS_NAME, function, argument) ;
			}
		} ) ;
	}

}
