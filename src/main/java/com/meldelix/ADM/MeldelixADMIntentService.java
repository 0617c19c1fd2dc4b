package com.meldelix.ADM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the intent service that handlers all ADM messages These are the
 * various types of ADM messages
 * 
 * @see ADMMessageHandlerBase#onMessage(Intent)
 *      When a message is received.
 * @see ADMMessageHandlerBase#onRegistered(String)
 *      When the registration process completes successfully.
 * @see ADMMessageHandlerBase#onUnregistered(String)
 *      When the unregistration process completes.
 * @see ADMMessageHandlerBase#onRegistrationError(String)
 *      When an error occurs during the registration process.
 */
public class MeldelixADMIntentService extends ADMMessageHandlerBase {

	public MeldelixADMIntentService() {
		super(MeldelixADMIntentService.class.getName());
	}

	public static final String PAYLOAD_JSON_KEY_TITLE = "title";
	public static final String PAYLOAD_JSON_KEY_ANDROID_PAYLOAD = "android";
	public static final String PAYLOAD_JSON_KEY_ANDROID_RESPONSE_MESSAGE = "alert";
	public static final String PAYLOAD_JSON_KEY_ANDROID_RESPONSE_BADGE = "badge";
	public static final String PAYLOAD_JSON_KEY_ANDROID_RESPONSE_USERDATA = "ud";
	public static final String PAYLOAD_JSON_KEY_ANDROID_RESPONSE_MESSAGE_TYPE = "et";
	public static final String BUNDLE_KEY_PAYLOAD = "payload";
	private static final String TAG = "MeldelixADMIntentService";
	/**
	 * Set to the application context on every notification, and null until the first message
	 * arrives.
	 */
	public static Context currentContext = null;
	private JSONObject json = null;
	private NotificationManager mNotificationManager = null;

	public static class MeldelixADMBroadcastReceiver extends ADMMessageReceiver {
		public MeldelixADMBroadcastReceiver() {
			super(MeldelixADMIntentService.class);
			Log.d("MeldelixADMIntentService", "MeldelixADMBroadcastReceiver called");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void showPushnotification(Bundle bundle) {
		currentContext = getApplicationContext();

		// A payload key and a context are both required; otherwise only an error is logged.
		if (bundle.containsKey(BUNDLE_KEY_PAYLOAD) && currentContext != null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Log.i(TAG, "PN bundle contains payload");

			json = null;
			try {
				// A payload that fails to parse leaves json null, and no notification is shown.
				json = new JSONObject(bundle.getString(BUNDLE_KEY_PAYLOAD));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json != null) {
				Log.i(TAG, "Payload JSON successfully parsed");
				JSONObject androidJson = null;
				try {
					// Without an "android" object, androidJson stays null and no notification is
					// shown.
					androidJson = json.getJSONObject(PAYLOAD_JSON_KEY_ANDROID_PAYLOAD);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String title; 
				// The title comes from the top-level "title" key, then the pushNotifTitle string
				// resource, then fixed text. Any exception also falls back to the fixed text.
				try {
					if (json.has(PAYLOAD_JSON_KEY_TITLE)) {
						title = json.getString(PAYLOAD_JSON_KEY_TITLE);
						
					} else {
						Resources res = currentContext.getResources();
						// getIdentifier returns 0 when no such resource exists.
						int default_title_prefix = res.getIdentifier("pushNotifTitle", "string", currentContext.getPackageName());
						if (default_title_prefix != 0) {
							title = res.getString(default_title_prefix);
							
						} else {
							title = "You got a new message!";
						}
					}
				} catch (Exception e) {
					title = "You got a new message!";
					e.printStackTrace();
				}

				if (androidJson != null) {
					Log.i(TAG, "Android part of the payload JSON successfully parsed");

					// Remove key to prevent copying it as sub-key
					json.remove(PAYLOAD_JSON_KEY_ANDROID_PAYLOAD);

					// The android keys are copied to the top level of the payload; a key that
					// exists in both ends up with the android value.
					Iterator<String> oKeys = androidJson.keys();
					while (oKeys.hasNext()) {
						String sKey = oKeys.next();
						Object oValue = androidJson.opt(sKey);
						try {
							json.putOpt(sKey, oValue); // Use putOpt to help
														// prevent JSONExceptions
						} catch (Exception e) {
						}
					}

					// optString gives an empty string when "alert" is missing, so the notification
					// text may be empty.
					String message = androidJson.optString(PAYLOAD_JSON_KEY_ANDROID_RESPONSE_MESSAGE);

					// This is 0 when the app has no drawable named notification_icon.
					int smallIconId = currentContext.getResources()
							.getIdentifier("notification_icon", "drawable", currentContext.getPackageName());

					Log.i(TAG, "SmallIconId: " + smallIconId);

					// this Intent is received when the user clicks on the
					// notification.
					Intent newIntent = new Intent(this, MeldelixUnityActivity.class);
					// The whole merged payload reaches the activity under the "gcm" extra.
					newIntent.putExtra("gcm", json.toString());
					// Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one
					// PendingIntent, whose extras are replaced by the newest payload.
					PendingIntent contentIntent = PendingIntent.getActivity(currentContext, 0, newIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(smallIconId)
							.setDefaults(Notification.DEFAULT_SOUND)
							.setContentTitle(title)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
							.setAutoCancel(true)
							.setContentText(message)
							.addAction(smallIconId, title, contentIntent);

					mBuilder.setContentIntent(contentIntent);
					// use notification id as 1 since we won't have to worry
					// about canceling it, if any n+1 push notifications come,
					// just override them
					mNotificationManager.notify(1, mBuilder.build());
				}
			}
		} else if (currentContext == null) {
			Log.e(TAG, "CurrentContext cannot be null inside the zyngagcmintentservice");

		} else if (!bundle.containsKey(BUNDLE_KEY_PAYLOAD)) {
			Log.e(TAG, "Bundle does not contain BUNDLE_KEY_PAYLOAD");
		}
	}

	/**
	 * Called after successful registration. Passes the registration ID to the
	 * Unity side.
	 */
	@Override
	protected void onRegistered(String newRegistrationId) {
		Log.d(TAG, "onRegistered received RegistrationId: " + newRegistrationId);
		// Unity receives this with the callback key stored by the most recent _RegisterForADM
		// call.
		MeldelixADMManager.sendRegistrationId(newRegistrationId);
	}

	/**
	 * Called when the app receives an ADM message. Shows a notification for
	 * the message payload.
	 */
	@Override
	protected void onMessage(Intent intent) {
		Log.i(TAG, "onMessage received a message");

		final Bundle extras = intent.getExtras();
		Log.v(TAG, "Bundle keys " + Arrays.toString(extras.keySet().toArray()));

		// Bundles with no extras are ignored.
		if (!extras.isEmpty()) {
			Log.i(TAG, "Received: " + extras.toString());
			showPushnotification(extras);
		}
	}

	/**
	 * Called if there is an error during the registration process. Passes the
	 * error to the Unity side.
	 */
	@Override
	protected void onRegistrationError(final String errorMessage) {
		Log.d(TAG, "onRegistrationError :" + errorMessage);
		MeldelixADMManager.sendRegistrationError(errorMessage);
	}

	/**
	 * Called after successful unregistration.
	 */
	@Override
	protected void onUnregistered(final String message) {
		Log.d(TAG, "ADM onUnregistered :" + message);
	}
}
