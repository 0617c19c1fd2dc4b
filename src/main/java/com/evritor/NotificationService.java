/*
 * Posts one notification per start and then stops again, using the same notification layout as the
 * foreground keep-alive service.
 */
package com.evritor;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Posts the local notification that NotificationBroadcastReceiver forwards, built from the
 * KeepAliveService extras; each start gets its own notification id.
 */
public class NotificationService extends Service
{
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		NotificationManager pManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE ) ;
		pManager.notify( startId, KeepAliveService.BuildNotification( this, intent ) ) ;
		// stopSelf(startId) stops the service only if this is the newest start, so a start that is
		// still queued is not cut off.
		stopSelf( startId ) ;
		// A killed instance is not recreated, so onStartCommand never runs again without a start
		// intent.
		return START_NOT_STICKY ;
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return null ;
	}
}
