/*
 * Static entry points for Unity script code to reach Android services through
 * UnityPlayer.currentActivity, which each method reads at call time. They start and stop a
 * keep-alive service, read device and package details, broadcast a media scan, resize an image
 * file in place, and track headset plugging. StartAudioListener and StopAudioListener share one
 * receiver and filter, and GetCurrentAudioState reads the state field of that same receiver.
 * Several getters catch every exception and return a fixed fallback instead.
 */
package com.evritor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class Bridge 
{
	/**
	 * Built once on the first StartKeepAliveService call and kept for the life of the process, so
	 * StopKeepAliveService stops the same component that was started.
	 */
	static Intent mKeepAliveServiceIntent = null ;
	private static IntentFilter intentFilter =  new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	/**
	 * Single instance shared by register, unregister and GetCurrentAudioState, so the state read
	 * always comes from the receiver that is registered.
	 */
	private static NoisyAudioStreamReceiver oReceiver = new NoisyAudioStreamReceiver();
	
	public static void StartKeepAliveService( String title, String text, String smallIcon, String largeIcon )
	{
		final Activity pActivity = UnityPlayer.currentActivity ;
		
		// The notification extras are fixed when the intent is first built; later calls resend
		// that same intent and ignore their own title, text and icon arguments.
		if ( mKeepAliveServiceIntent == null )
		{
			mKeepAliveServiceIntent = new Intent( pActivity, KeepAliveService.class ) ;
			mKeepAliveServiceIntent.putExtra(KeepAliveService.NOTIFICATION_TITLE_KEY, title) ;
			mKeepAliveServiceIntent.putExtra(KeepAliveService.NOTIFICATION_TEXT_KEY, text) ;
			mKeepAliveServiceIntent.putExtra(KeepAliveService.NOTIFICATION_SMALL_ICON_KEY, smallIcon) ;
			mKeepAliveServiceIntent.putExtra(KeepAliveService.NOTIFICATION_LARGE_ICON_KEY, largeIcon) ;
		}

		pActivity.startService( mKeepAliveServiceIntent ) ;
	}
	
	/**
	 * Does nothing when there is no current activity or the service was never started through
	 * StartKeepAliveService.
	 */
	public static void StopKeepAliveService()
	{
		final Activity pActivity = UnityPlayer.currentActivity ;
		if ( pActivity != null )
		{
			if ( mKeepAliveServiceIntent != null )
			{
				pActivity.stopService( mKeepAliveServiceIntent ) ;
			}
		}
	}
	
	/**
	 * Returns an empty string if reading the secure setting throws, for example when there is no
	 * current activity.
	 */
	public static String GetAndroidID()
	{
		String sAndroidID = "" ;
		try
		{
			ContentResolver pContentResolver = UnityPlayer.currentActivity.getContentResolver() ;
			sAndroidID = Settings.Secure.getString( pContentResolver, Settings.Secure.ANDROID_ID ) ;
		}
		catch( Exception e ) {} 
		
		return sAndroidID ;
	}
	
	/**
	 * Reads the integer versionCode of this package and returns it as decimal text, or "noversion"
	 * when any step throws. GetBundleVersionCode computes exactly the same value.
	 */
	public static String GetVersionNumberCode() 
	{
		String sVersion = "noversion" ;
		try
		{
			Activity pActivity = UnityPlayer.currentActivity ;
			String sPackageName = pActivity.getPackageName();
				PackageInfo packageInfo = pActivity.getPackageManager().getPackageInfo(sPackageName, 0);
			int nVersion = packageInfo.versionCode ;
			sVersion = Integer.toString( nVersion ) ;
		}
		catch( Exception e ) {}
		
		return sVersion ;
	}
	
	public static String GetBundleVersionCode() 
	{
		String sVersion = "noversion" ;
		try
		{
			Activity pActivity = UnityPlayer.currentActivity ;
			String sPackageName = pActivity.getPackageName();
				PackageInfo packageInfo = pActivity.getPackageManager().getPackageInfo(sPackageName, 0);
			int nVersion = packageInfo.versionCode ;
			sVersion = Integer.toString( nVersion ) ;
		}
		catch( Exception e ) {}
		
		return sVersion ;
	}
	
	/**
	 * Returns the user-facing versionName rather than the integer code, with the same "noversion"
	 * fallback on any exception.
	 */
	public static String GetBundleVersion() 
	{
		String sVersion = "noversion" ;
		try
		{
			Activity pActivity = UnityPlayer.currentActivity ;
			String sPackageName = pActivity.getPackageName();
				PackageInfo packageInfo = pActivity.getPackageManager().getPackageInfo(sPackageName, 0);
			sVersion = packageInfo.versionName ;
		}
		catch( Exception e ) {}
		
		return sVersion ;
	}
	
	/**
	 * Returns null when there is no current activity or the platform reports no external cache
	 * directory.
	 */
	public static String GetExternalCacheDir()
	{
		String sCacheDir = null ;
		
		final Activity pActivity = UnityPlayer.currentActivity ;
		if ( pActivity != null )
		{
			File pFile = pActivity.getExternalCacheDir() ;
			if ( pFile != null )
				sCacheDir = pFile.getPath() ;
		}
		
		return sCacheDir ;
	}
	
	public static void Log( String pChannel, String sMsg )
	{
		Log.d( pChannel, sMsg ) ;
	}
	
	public static String GetAppMetaDataString( String pKey )
	{
		String pData = null ;
		
		try
		{
			Activity pActivity = UnityPlayer.currentActivity ;
			// GET_META_DATA is needed for metaData to be filled; without that flag the bundle is
			// null, the next line throws, and the method returns null.
			ApplicationInfo app = pActivity.getPackageManager().getApplicationInfo(pActivity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			pData = bundle.getString( pKey );
		}
		catch( Exception e ) 
		{
		}
		
		return pData ;
	}
	
	public static String RunDummyMediaScannerIntent( String sPhotoPath )
	{
		final Activity pActivity = UnityPlayer.currentActivity ;
		if ( pActivity != null )
		{
			Log.d( "EvriTor", "Running dummy media scanner intent on: " + sPhotoPath ) ;
			Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE ) ;
			File f = new File(sPhotoPath) ;
			Uri contentUri = Uri.fromFile(f) ;
			mediaScanIntent.setData(contentUri) ;
			pActivity.sendBroadcast(mediaScanIntent) ;
		}
		
		return null ;
	}
	
	public static int GetGooglePlayServicesAvailableStatus()
	{
		// The result is a ConnectionResult code, where 0 (SUCCESS) means Play services are usable.
		int nAvailableStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity) ;
		Log.d( "EvriTor", "GooglePlayServices available status: " + nAvailableStatus ) ;
		
		return nAvailableStatus ;
	}
	
	/**
	 * Only meaningful after StartAudioListener has registered the receiver.
	 */
	public static int GetCurrentAudioState ()
	{
		return oReceiver.m_nCurrentState;
	}
	

	
	
	/**
	 * Registration is posted to the UI thread and uses whichever activity is current when the
	 * runnable runs. ACTION_HEADSET_PLUG is sticky, so the receiver gets the last headset state as
	 * soon as it is registered.
	 */
	public static void StartAudioListener()
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.currentActivity.registerReceiver(oReceiver, intentFilter);
			}
		});
			
	
	}	
	
	/**
	 * Must follow StartAudioListener: unregistering a receiver that is not registered throws
	 * IllegalArgumentException on the UI thread.
	 */
	public static void StopAudioListener()
	{
		
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.currentActivity.unregisterReceiver(oReceiver);
			}
		});

	}
	
	
	/**
	 * Reports the JVM default locale, such as "en_US", not a value taken from the context. "NONE"
	 * is returned only when there is no activity or application context.
	 */
	public static String GetLocale() {
        Log.d( "EvriTor", "getLocale" ) ;
		String locale = "NONE";
		Activity activity = UnityPlayer.currentActivity;
			if (activity != null) {
				Context context = activity.getApplicationContext();
				if (context != null) {
					Locale deviceLocale = Locale.getDefault();
					locale = deviceLocale.toString();
				}
			}
	
		Log.d( "EvriTor", locale ) ;
	
		return locale;
	}

	/**
	 * Overwrites the file at sPath with a JPEG of exactly the requested size. Smaller images are
	 * scaled up, and nothing is written if decoding fails.
	 */
	public static void ResizeImageMaintainAspectRatio(String sPath, int nRequestedWidth, int nRequestedHeight)
	{
		Log.d( "EvriTor", "ResizeImageMaintainAspectRatio" ) ;
		Bitmap oBitmap = BitmapFactory.decodeFile(sPath);
		if (oBitmap == null)
		{
			Log.d( "EvriTor", "Unable to decode file: " + sPath ) ;
		}
		else
		{
			Bitmap oNewBitmap = Bitmap.createBitmap( nRequestedWidth, nRequestedHeight, Bitmap.Config.ARGB_8888);
			float fScaleX = (float)nRequestedWidth / oBitmap.getWidth();
			float fScaleY = (float)nRequestedHeight / oBitmap.getHeight();
			// Keeps the smaller of the two factors so the image fits inside both bounds. For a
			// 1000x500 source and a 200x200 request, scaleX is 0.2 and scaleY is 0.4, so both
			// become 0.2 and the drawn size is 200x100.
			if ( fScaleX < fScaleY )
				fScaleY = fScaleX;
			else
				fScaleX = fScaleY;

			// The int cast truncates, so the drawn area can be one pixel short of the requested
			// edge.
			int nNewWidth = (int)(fScaleX * oBitmap.getWidth());
			int nNewHeight = (int)(fScaleY * oBitmap.getHeight());

			Canvas oCanvas = new Canvas( oNewBitmap );
			Rect oSourceRect = new Rect(0, 0, oBitmap.getWidth(), oBitmap.getHeight());
			// The scaled image is anchored at the top-left corner; any part of the requested-size
			// bitmap it does not cover is left undrawn.
			Rect oDestRect = new Rect(0, 0, nNewWidth, nNewHeight);
			oCanvas.drawBitmap( oBitmap, oSourceRect, oDestRect, null );

			// Try-with-resources closes the stream even if compress fails. Opening the stream
			// truncates the original file first.
			try ( FileOutputStream oStream = new FileOutputStream( sPath ) )
			{
				oNewBitmap.compress( Bitmap.CompressFormat.JPEG, 70, oStream );
			}
			catch (IOException ioe)
			{
				Log.d( "EvriTor", "Exception encoding file: " + ioe.getMessage() ) ;
			}
		}
	}
}
