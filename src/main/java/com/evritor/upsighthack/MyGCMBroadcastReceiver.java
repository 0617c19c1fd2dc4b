/*
 * Handles push broadcasts through the PlayHaven PushReceiver base, passing only GCM receive
 * intents to interpretPush and logging any exception it throws instead of letting it escape.
 */
package com.evritor.upsighthack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.playhaven.android.push.PushReceiver;

public class MyGCMBroadcastReceiver extends PushReceiver
{
	Context mContext;
	Bundle mBundle;
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		mContext = context;
		mBundle = intent.getExtras();
		
		// Any other action is ignored once the context and extras are stored.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
		{
			try
			{
				interpretPush(intent, mContext);
			}
			catch (Exception exception)
			{
				Log.e("MyGCMBroadcastReceiver", "interpretPush failed", exception);
			}
		}
	}
}
