/*
 * Checks the Play Games client singleton against what it sends to Unity's ZGooglePlayGamesClient
 * object and what it starts on the activity. The client needs initPlayServices before signIn does
 * anything, and whether it connects follows the presence of the Play services package. Within a
 * test, messages pile up across unity() calls unless the log is cleared, as signedIn() does.
 */
package com.galtevio.yummygummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.evritor.gpg.core.ClientManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class ClientManagerTest extends GameTestBase {
    /**
     * What Unity gets when connecting fails while Play services are not installed.
     */
    private static final String FAILED = "ZGooglePlayGamesClient ServiceConnectionFailed ConnectionResult{statusCode=1, resolution=null}";
    private static final String CONNECTED = "ZGooglePlayGamesClient ServiceConnected ";

    private ClientManager signedIn() throws Exception {
        installPlayServices();
        ClientManager client = ClientManager.GetInstance();
        client.initPlayServices();
        client.signIn();
        // Drains and clears the sign-in messages so that each test sees only its own.
        unity();
        ShadowLog.clear();
        return client;
    }

    @Test
    public void signInReachesUnityAndTheClientFollowsPlayServices() throws Exception {
        ClientManager client = ClientManager.GetInstance();
        // Signing in before initPlayServices sends nothing and leaves no account name.
        client.signIn();
        assertNull(client.GetClientAccountName());
        client.initPlayServices("player@example.com");
        assertEquals("player@example.com", client.GetClientAccountName());
        assertEquals(Collections.emptyList(), unity());

        client.signIn();
        assertEquals(Arrays.asList(FAILED), unity());
        assertFalse(client.isConnected());

        installPlayServices();
        // Unity's list keeps the earlier failure because nothing cleared the log, so CONNECTED
        // comes second.
        client.reconnectService();
        assertTrue(client.isConnected());
        assertEquals(Arrays.asList(FAILED, CONNECTED), unity());
        client.disconnectService();
        assertFalse(client.isConnected());
    }

    @Test
    public void screensOpenForResultAndScoresAndStepsAboveZeroAreSent() throws Exception {
        ClientManager client = signedIn();
        client.showLeaderboardsUI();
        client.showLeaderboardUI("board1");
        client.showAchievementsUI();
        // Started screens are read back newest first, so the achievements screen comes out before
        // the two leaderboard screens.
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        IntentForResult one = shadowOf(activity).getNextStartedActivityForResult();
        IntentForResult all = shadowOf(activity).getNextStartedActivityForResult();
        // Both leaderboard screens share request code 101, while achievements use 100.
        assertEquals(101, all.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", all.intent.getAction());
        assertEquals(101, one.requestCode);
        assertEquals("board1", one.intent.getStringExtra("id"));
        assertEquals(100, achievements.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());

        client.submitLeaderboardScore("board1", 1200);
        // The zero score, zero increment and negative step count are dropped, so the log holds
        // only the other five calls.
        client.submitLeaderboardScore("board1", 0);
        client.unlockAchievement("ach1");
        client.incrementAchievement("ach2", 3);
        client.incrementAchievement("ach2", 0);
        client.revealAchievement("ach3");
        client.setAchievementSteps("ach4", 5);
        client.setAchievementSteps("ach4", -1);
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games")) {
            sent.append(item.msg).append(';');
        }
        assertEquals("submitScore board1 1200;unlock ach1;increment ach2 3;reveal ach3;setSteps ach4 5;", sent.toString());
    }

    @Test
    public void connectionFailuresAreResolvedRetriedOrReported() throws Exception {
        ClientManager client = signedIn();
        PendingIntent resolution = PendingIntent.getActivity(app, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
        // A failure with a resolution starts that resolution for result with request code 200 and
        // tells Unity nothing yet.
        client.onConnectionFailed(new ConnectionResult(4, resolution));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals("sign-in", started.intent.getAction());
        assertEquals(Collections.emptyList(), unity());

        // A version-update failure without a resolution is followed by a successful connection, so
        // Unity gets CONNECTED rather than a failure.
        client.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, null));
        assertEquals(Arrays.asList(CONNECTED), unity());

        client.onConnectionFailed(new ConnectionResult(7, null));
        // Index 1, because the CONNECTED message above is still in the log.
        assertEquals("ZGooglePlayGamesClient ServiceConnectionFailed ConnectionResult{statusCode=7, resolution=null}", unity().get(1));
    }

    @Test
    public void activityResultsReachTheClientOneSecondLater() throws Exception {
        ClientManager client = signedIn();
        client.disconnectService();
        // A result for request code 200 schedules the reconnect one second later: nothing has
        // happened at 999 ms, and the client is connected at 1000 ms.
        shadowOf(activity).callOnActivityResult(200, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(client.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(client.isConnected());

        shadowOf(activity).callOnActivityResult(200, Activity.RESULT_CANCELED, null);
        // A cancelled resolution reports true and a sign-in failure reports false. A
        // reconnect-required result on request code 100 is taken as a manual sign-out and
        // disconnects the client.
        shadowOf(activity).callOnActivityResult(200, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
        shadowOf(activity).callOnActivityResult(100, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals(Arrays.asList(CONNECTED,
                "ZGooglePlayGamesClient ServiceConnectionResolutionFailed true",
                "ZGooglePlayGamesClient ServiceConnectionResolutionFailed false",
                "ZGooglePlayGamesClient ServiceManualSignoutDetected "), unity());
        assertFalse(client.isConnected());
    }
}
