/*
 * Builds a notification from the starting intent's extras and keeps the service in the foreground
 * with it, so one persistent notification stays up while the service runs. NotificationService
 * calls the same builder for one-off notifications, which is why BuildNotification is static and
 * visible within the package.
 */
package com.evritor;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;

/**
 * Keeps the game's process in the foreground with a notification whose title, text and icons
 * (drawable names) come from the starting intent's extras.
 */
public class KeepAliveService extends Service
{
	public static final String NOTIFICATION_TITLE_KEY = "title" ;
	public static final String NOTIFICATION_TEXT_KEY = "text" ;
	public static final String NOTIFICATION_SMALL_ICON_KEY = "smallIcon" ;
	public static final String NOTIFICATION_LARGE_ICON_KEY = "largeIcon" ;

	/**
	 * Every start passes this same id to startForeground, so a later start replaces the
	 * notification instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 1 ;

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		startForeground( NOTIFICATION_ID, BuildNotification( this, intent ) ) ;
		// Asks the system to recreate the service after it kills the process.
		return START_STICKY ;
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return null ;
	}

	/**
	 * Without a small icon extra the app's notification_icon is used. Tapping the notification
	 * opens MeldelixUnityActivity.
	 */
	static Notification BuildNotification( Context context, Intent intent )
	{
		Resources res = context.getResources() ;
		String sSmallIcon = intent.getStringExtra( NOTIFICATION_SMALL_ICON_KEY ) ;
		String sLargeIcon = intent.getStringExtra( NOTIFICATION_LARGE_ICON_KEY ) ;
		// getIdentifier answers 0 for a name with no drawable. The large icon is looked up only
		// when one is named, and the 0 check below then skips it.
		int nSmallIcon = res.getIdentifier( sSmallIcon != null ? sSmallIcon : "notification_icon", "drawable", context.getPackageName() ) ;
		int nLargeIcon = sLargeIcon != null ? res.getIdentifier( sLargeIcon, "drawable", context.getPackageName() ) : 0 ;

		// The tap intent names only the activity class, so tapping opens the game without any of
		// the notification's extras.
		PendingIntent pContentIntent = PendingIntent.getActivity( context, 0, new Intent( context, MeldelixUnityActivity.class ), PendingIntent.FLAG_UPDATE_CURRENT ) ;
		NotificationCompat.Builder pBuilder = new NotificationCompat.Builder( context )
				.setSmallIcon( nSmallIcon )
				.setContentTitle( intent.getStringExtra( NOTIFICATION_TITLE_KEY ) )
				.setContentText( intent.getStringExtra( NOTIFICATION_TEXT_KEY ) )
				.setContentIntent( pContentIntent ) ;
		if ( nLargeIcon != 0 )
			pBuilder.setLargeIcon( BitmapFactory.decodeResource( res, nLargeIcon ) ) ;

		return pBuilder.build() ;
	}
}
