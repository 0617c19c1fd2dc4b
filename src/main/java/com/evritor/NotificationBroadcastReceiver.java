/*
 * Receives notification broadcasts and passes each one on, with its action and extras, to
 * NotificationService by retargeting the same intent and starting that service.
 */
package com.evritor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "NotificationBroadcastReceiver" ;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context == null || intent == null)
		{
			Log.e(TAG, "local notificatoin error : context/intent is null");
			return;
		}
		
		// handle intents related to notification
		intent.setClass(context, NotificationService.class) ;
		
		Log.v(TAG, "onReceive (Context = " + context + ", intent = " + intent + ")") ;
		
		// Forward the intent to the notification service
		context.startService(intent) ;
	}
}
