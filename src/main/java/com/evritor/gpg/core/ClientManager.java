/*
 * Wraps one GoogleApiClient that gives a Unity game Games leaderboards and achievements plus the
 * Plus account name. Callers get the shared instance, call initPlayServices once to build the
 * client, then call signIn to connect; the outcome reaches Unity as messages to the
 * ZGooglePlayGamesClient object. When a failure has a resolution, its screen is launched under
 * RESOLUTION_REQUEST_CODE, and its result comes back through the listener registered in the
 * constructor, which replays it into handleActivityResult one second later.
 */
package com.evritor.gpg.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.unity3d.player.UnityPlayer;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;

@SuppressLint("NewApi")
public class ClientManager implements GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks {

	/**
	 * These request codes let handleActivityResult tell which screen returned: both UI codes share
	 * the reconnect-required handling, while RESOLUTION_REQUEST_CODE drives the sign-in retry.
	 */
	public static final int ACHIEVEMENTS_UI_REQUEST_CODE = 100;
	public static final int LEADERBOARDS_UI_REQUEST_CODE = 101;
	protected static final int RESOLUTION_REQUEST_CODE = 200;

	public static final String CONNECTION_LISTENER_NAME = "ZGooglePlayGamesClient";
	public static final String TAG = "ZGPG";

	/**
	 * Set by the first initPlayServices call and never cleared, so later initialisation calls do
	 * nothing; signIn and the result listener both check it.
	 */
	private static boolean ms_bIsStarted = false;

	private static ClientManager instance = null;
	private GoogleApiClient m_pGoogleApiClient;

	// ***************************************************************

	private ClientManager() {
		// The listener passes every result it receives to handleActivityResult, whatever the
		// request code; unknown codes are ignored there, apart from the disconnect on
		// RESULT_RECONNECT_REQUIRED.
		MeldelixUnityActivity.registerListener(new MeldelixUnityActivity.Listener() {
			@Override
			public void onNotify(final int requestCode, final int resultCode,
					final Intent data, final MeldelixUnityActivity unityActivity) {
				try {
					// Handle the activity result asynchronously, after a delay.
					if (ClientManager.isStarted()) {
						/*---- check if google play services initialized -----*/
						Handler handler = new Handler();

						// Handler() binds to the looper of the thread running onNotify, so
						// handleActivityResult runs on that thread after 1000 ms.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ClientManager.this.handleActivityResult(
										requestCode, resultCode, data);
							}
						}, 1000);
					}
				} catch (Exception ex) {
					// Failures here are only logged, so the result never reaches Unity.
					ex.printStackTrace();
					Log.d(TAG, "onActivityResult. Error: " + ex.getMessage());
				}
			}
		});
	}

	/**
	 * The first call creates the instance and so registers the activity-result listener; no later
	 * call repeats that.
	 */
	public static ClientManager GetInstance() {
		if (instance == null) {
			instance = new ClientManager();
		}

		return instance;
	}

	public String GetClientAccountName() {
		String strRes = null;

		if (m_pGoogleApiClient != null) {
			strRes = Plus.AccountApi.getAccountName(m_pGoogleApiClient);
		}

		return strRes;
	}

	// ***************************************************************

	public void initPlayServices() {
		initPlayServices(null);
	}

	/**
	 * Only the first call builds the client; a later call, even with a different account name,
	 * just logs, since ms_bIsStarted stays true. With a null name the client signs in with the
	 * device's default account.
	 */
	public void initPlayServices(String strAccountName) {
		Log.d(TAG, "Initializing Google Play Services");

		if (!ms_bIsStarted) {
			ms_bIsStarted = true;

			if (m_pGoogleApiClient == null) {
				// The builder takes the current Unity activity, so Unity must already have one.
				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
						ClientManager.GetLauncherActivity());

				// add other APIs and scopes here as needed
				builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
				builder.addApi(Plus.API);

				// By default sign in with the default Google account on the
				// device.
				// Or use the given account.
				if (strAccountName != null) {
					builder.setAccountName(strAccountName);
				}

				builder.addConnectionCallbacks(this);
				builder.addOnConnectionFailedListener(this);

				m_pGoogleApiClient = builder.build();
			}
		}
	}

	/**
	 * Does nothing until initPlayServices has run; the outcome arrives later through onConnected
	 * or onConnectionFailed.
	 */
	public void signIn() {
		if (ms_bIsStarted) {
			if (m_pGoogleApiClient != null) {
				Log.d(TAG, "connecting to Google Play Services");
				m_pGoogleApiClient.connect();
			}
		}
	}

	public void disconnectService() {
		if (m_pGoogleApiClient != null) {
			m_pGoogleApiClient.disconnect();
		}
	}

	public void reconnectService() {
		// Docs say:
		// If there is a currently pending call to connect or reconnect, this
		// call is a no-op.

		if (m_pGoogleApiClient != null) {
			m_pGoogleApiClient.reconnect();
		}
	}

	public boolean isConnected() {
		boolean bRes = false;
		if (m_pGoogleApiClient != null) {
			bRes = m_pGoogleApiClient.isConnected();
		}
		return bRes;
	}

	public GoogleApiClient API() {
		return m_pGoogleApiClient;
	}

	// ***************************************************************

	public static Activity GetLauncherActivity() {
		return UnityPlayer.currentActivity;
	}

	// ***************************************************************

	public void showLeaderboardsUI() {
		Log.d(TAG, "showLeaderboardsUI received");

		// Needs the client built by initPlayServices; the screen's result returns under
		// LEADERBOARDS_UI_REQUEST_CODE.
		ClientManager.GetLauncherActivity().startActivityForResult(
				Games.Leaderboards
						.getAllLeaderboardsIntent(m_pGoogleApiClient),
				LEADERBOARDS_UI_REQUEST_CODE);
	}

	public void showLeaderboardUI(String strLeaderboardID) {
		Log.d(TAG, "showLeaderboardsUI received");

		// Shares LEADERBOARDS_UI_REQUEST_CODE with the all-leaderboards screen, so
		// handleActivityResult treats both alike.
		ClientManager.GetLauncherActivity().startActivityForResult(
				Games.Leaderboards.getLeaderboardIntent(m_pGoogleApiClient,
						strLeaderboardID), LEADERBOARDS_UI_REQUEST_CODE);

	}

	public void submitLeaderboardScore(String strLeaderboardID, long lngScore) {
		Log.d(TAG, "submitLeaderboardScore received. LeaderboardID: "
				+ strLeaderboardID + ", Score: " + lngScore);

		// Scores of zero or below are logged but never submitted; for example, a score of 0 is
		// dropped.
		if (lngScore > 0) {
			Games.Leaderboards.submitScore(m_pGoogleApiClient,
					strLeaderboardID, lngScore);
		}
	}

	// ***************************************************************

	public void showAchievementsUI() {
		Log.d(TAG, "showAchievementsUI received");

		ClientManager.GetLauncherActivity().startActivityForResult(
				Games.Achievements.getAchievementsIntent(m_pGoogleApiClient),
				ACHIEVEMENTS_UI_REQUEST_CODE);
	}

	public void unlockAchievement(String strAchievementID) {
		Log.d(TAG, "unlockAchievement received. AchievementID: "
				+ strAchievementID);

		Games.Achievements.unlock(m_pGoogleApiClient, strAchievementID);

	}

	public void incrementAchievement(String strAchievementID, int iNumSteps) {
		Log.d(TAG, "incrementAchievement received. AchievementID: "
				+ strAchievementID + ", NumSteps: " + iNumSteps);

		// Non-positive step counts are ignored here and in setAchievementSteps; a call with 3
		// increments by 3.
		if (iNumSteps > 0) {
			Games.Achievements.increment(m_pGoogleApiClient, strAchievementID,
					iNumSteps);
		}
	}

	public void revealAchievement(String strAchievementID) {
		Log.d(TAG, "revealAchievement received. AchievementID: "
				+ strAchievementID);

		Games.Achievements.reveal(m_pGoogleApiClient, strAchievementID);
	}

	public void setAchievementSteps(String strAchievementID, int iNumSteps) {
		Log.d(TAG, "setAchievementSteps received. AchievementID: "
				+ strAchievementID + ", NumSteps: " + iNumSteps);

		if (iNumSteps > 0) {
			Games.Achievements.setSteps(m_pGoogleApiClient, strAchievementID,
					iNumSteps);
		}
	}

	// ***************************************************************

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected");
		UnityPlayer.UnitySendMessage(CONNECTION_LISTENER_NAME,
				"ServiceConnected", "");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended. Cause: " + Integer.toString(cause));
	}

	// ***************************************************************

	private void connectionResolutionFailed(int resultCode) {
		Log.d(TAG,
				"connectionResolutionFailed. resultCode: "
						+ Integer.toString(resultCode));

		// For example, a resolution the user cancelled (RESULT_CANCELED) sends "true".
		boolean bManuallyDeclined = true;
		// Every non-OK result except RESULT_SIGN_IN_FAILED is reported to Unity as "true", meaning
		// manually declined; RESULT_SIGN_IN_FAILED reports "false".
		if (resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
			bManuallyDeclined = false;
		}

		UnityPlayer.UnitySendMessage(CONNECTION_LISTENER_NAME,
				"ServiceConnectionResolutionFailed",
				Boolean.toString(bManuallyDeclined));
	} 

	private void attemptResolveConnection(ConnectionResult result) {
		try {
			// The screen's result returns under RESOLUTION_REQUEST_CODE; if the intent cannot be
			// sent, the exception is only printed and Unity hears nothing.
			result.startResolutionForResult(ClientManager.GetLauncherActivity(), RESOLUTION_REQUEST_CODE);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
        boolean bHasResolution = result.hasResolution();
		Log.d(TAG, "onConnectionFailed. Error code: "
				+ Integer.toString(result.getErrorCode()) + ", hasResolution: "
				+ String.valueOf(bHasResolution));

		// Unity hears of the failure only when neither recovery path applies: for example, an
		// error with no resolution that is not SERVICE_VERSION_UPDATE_REQUIRED sends
		// "ServiceConnectionFailed" with result.toString(). An update-required error that also has
		// a resolution takes both paths.
		boolean bReportFailure = true;
		if (bHasResolution) {
			bReportFailure = false;
			attemptResolveConnection(result);
		}

		if ((result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
			bReportFailure = false;
			reconnectService();
		}

		if (bReportFailure) {
			UnityPlayer.UnitySendMessage(CONNECTION_LISTENER_NAME,
					"ServiceConnectionFailed", result.toString());
		}
	}

	// ***************************************************************

	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "handleActivityResult. requestCode: " + requestCode
				+ ", resultCode: " + resultCode);

		// A reconnect is required: drop the current connection.
		if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			Log.d(TAG,
					"GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED - will disconnect");

			disconnectService();
		}

		boolean bManualSignoutDetected = false;

		switch (requestCode) {
		case RESOLUTION_REQUEST_CODE:
			Log.d(TAG, "\trequestCode: RESOLUTION_REQUEST_CODE");

			// On success the same client connects again, and Unity again learns the outcome
			// through onConnected or onConnectionFailed.
			if (resultCode == Activity.RESULT_OK) {
				if (m_pGoogleApiClient != null) {
					m_pGoogleApiClient.connect();
				}
			} else {
				connectionResolutionFailed(resultCode);
			}
			break;

		case ACHIEVEMENTS_UI_REQUEST_CODE:
			Log.d(TAG, "\trequestCode: ACHIEVEMENTS_UI_REQUEST_CODE");

			// On either UI screen, this code is reported to Unity as a manual sign-out once the
			// switch ends; the client was already disconnected above.
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				bManualSignoutDetected = true;
			}
			break;

		case LEADERBOARDS_UI_REQUEST_CODE:
			Log.d(TAG, "\trequestCode: LEADERBOARDS_UI_REQUEST_CODE");

			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				bManualSignoutDetected = true;
			}
			break;

		}

		if (bManualSignoutDetected) {
			UnityPlayer.UnitySendMessage(CONNECTION_LISTENER_NAME,
					"ServiceManualSignoutDetected", "");
		}
	}

	// ***************************************************************

	public static boolean isStarted() {
		return ms_bIsStarted;
	}

}
