/*
 * Registers the device with Amazon Device Messaging and reports the outcome as JSON to Unity.
 * _RegisterForADM stores the caller's callbackKey, and the two send methods reuse it.
 * MeldelixADMIntentService also calls them when registration later completes or fails.
 */
package com.meldelix.ADM;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Static bridge to Unity. Every reply is JSON sent to MeldelixUnityCallbacks.HandleCallbacks with a
 * callbackKey and either "response" or "responseError".
 */
public class MeldelixADMManager {
	/**
	 * Built once from the first activity passed to _RegisterForADM and reused after that.
	 */
	static private ADM adm = null;
	private static final String mUnityObject = "MeldelixUnityCallbacks";
	private static final String mUnityMethod = "HandleCallbacks";
	private static final String TAG = "MeldelixADM";

	/**
	 * Shared with the asynchronous callbacks; a second registration overwrites it, so replies to
	 * an earlier pending registration carry the newer key.
	 */
	private static String registerCallbackKey;

	public static void _RegisterForADM(final Activity activity,
			final String callbackKey) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				boolean isSupported = false;
				Log.d(TAG, "******Calling _RegisterForADM");

				// Throws if the ADM library is not available on this device
				try {
					// If the ADM class is missing, this throws before the key is stored;
					// isSupported stays false, so Unity still gets the "not supported" error under
					// the passed callbackKey.
					Class.forName("com.amazon.device.messaging.ADM");
					registerCallbackKey = callbackKey;
					if (adm == null) {
						adm = new ADM(activity);
					}
					if (adm.isSupported()) {
						final String registrationId = adm.getRegistrationId();
						// With no stored ID, registration starts and the reply comes later through
						// onRegistered; with one, it is sent back at once.
						if (registrationId == null) {
							Log.d(TAG, "Start ADM Register");
							adm.startRegister();
						} else {
							Log.d(TAG,
									"ADM already have Registration Id :"
											+ registrationId);

							sendRegistrationId(registrationId);
						}
						isSupported = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "ADM register failed");
					e.printStackTrace();
				}

				// Also reached when any step above threw, because isSupported is set only after
				// the registration step.
				if (isSupported == false) {
					Log.d(TAG,
							"You cannot register for ADM since the device is not supported");
					Map<String, Object> responseDictionary = new HashMap<String, Object>();
					responseDictionary.put("callbackKey", callbackKey);
					responseDictionary
							.put("responseError",
									"You cannot register for ADM since the device is not supported");
					Type typeObj = new TypeToken<HashMap<String, Object>>() {
					}.getType();

					String responseString = new Gson().toJson(
							responseDictionary, typeObj);

					Log.d(TAG,
							"******sending back the registrationId after registering with ADM: "
									+ responseString);
					UnityPlayer.UnitySendMessage(mUnityObject, mUnityMethod,
							responseString);
				}
			}
		});
	}

	public static void sendRegistrationId(final String registrationId) {
		Map<String, Object> responseDictionary = new HashMap<String, Object>();
		responseDictionary.put("callbackKey", registerCallbackKey);

		Map<String, String> data = new HashMap<String, String>();
		data.put("deviceToken", registrationId);
		data.put("transport", "ADM");

		// For key "k1" the reply holds callbackKey "k1" and a response object with deviceToken set
		// to the ID and transport "ADM".
		responseDictionary.put("response", data);
		Type typeObj = new TypeToken<HashMap<String, Object>>() {
		}.getType();
		String responseString = new Gson().toJson(responseDictionary, typeObj);

		Log.d(TAG,
				"******sending back the registrationId after registering with ADM: "
						+ responseString);
		UnityPlayer.UnitySendMessage(mUnityObject, mUnityMethod,
				responseString);
	}

	public static void sendRegistrationError(final String errorMessage) {
		Map<String, Object> responseDictionary = new HashMap<String, Object>();
		responseDictionary.put("callbackKey", registerCallbackKey);
		// Same shape as a success reply, with responseError in place of response.
		responseDictionary.put("responseError", errorMessage);

		Type typeObj = new TypeToken<HashMap<String, Object>>() {
		}.getType();
		String responseString = new Gson().toJson(responseDictionary, typeObj);

		Log.d(TAG,
				"******sending back the registration error after registering with ADM: "
						+ responseString);
		UnityPlayer.UnitySendMessage(mUnityObject, mUnityMethod,
				responseString);
	}
}
