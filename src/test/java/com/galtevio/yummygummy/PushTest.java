/*
 * Sends ADM and GCM traffic into the game as broadcasts on the Robolectric device. It checks what
 * reaches Unity, what the notification manager posts and what the push SDK logs. A broadcast that
 * starts a service is handled only once UnityConsole.settle builds and starts that service, so
 * each message is followed by settle. Messages bound for Unity are parsed by callback into their
 * JSON body.
 */
package com.galtevio.yummygummy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.evritor.upsighthack.MyGCMBroadcastReceiver;
import com.meldelix.ADM.MeldelixADMManager;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends GameTestBase {
    /**
     * Fails the test unless the message begins with the exact prefix, trailing space included,
     * then parses the remainder as JSON; a message shorter than the prefix makes substring throw.
     */
    private static JSONObject callback(String message) throws Exception {
        String prefix = "MeldelixUnityCallbacks HandleCallbacks ";
        assertEquals(prefix, message.substring(0, prefix.length()));
        return new JSONObject(message.substring(prefix.length()));
    }

    private void admMessage(String payload) throws Exception {
        activity.sendBroadcast(new Intent(ADM.ACTION_RECEIVE).putExtra("payload", payload));
        UnityConsole.settle();
    }

    @Test
    public void admRegistrationReachesUnityWithItsCallbackKey() throws Exception {
        MeldelixADMManager._RegisterForADM(activity, "key1");
        JSONObject registered = callback(unity().get(0));
        String token = new ADM(app).getRegistrationId();
        assertEquals("key1", registered.getString("callbackKey"));
        assertEquals(token, registered.getJSONObject("response").getString("deviceToken"));
        assertEquals("ADM", registered.getJSONObject("response").getString("transport"));
        ShadowLog.clear();

        // A second registration must carry the new key and the same token, so the stored id is
        // reused rather than replaced.
        MeldelixADMManager._RegisterForADM(activity, "key2");
        JSONObject again = callback(sent().get(0));
        assertEquals("key2", again.getString("callbackKey"));
        assertEquals(token, again.getJSONObject("response").getString("deviceToken"));
        ShadowLog.clear();

        // A registration error is answered to the most recent key, key2, with the error text under
        // responseError.
        activity.sendBroadcast(new Intent(ADM.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        JSONObject error = callback(unity().get(0));
        assertEquals("key2", error.getString("callbackKey"));
        assertEquals("SERVICE_NOT_AVAILABLE", error.getString("responseError"));
    }

    @Test
    public void admMessageWithAnAndroidPartPostsANotificationThatOpensTheGame() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A payload that is not JSON and one without an android object must both post nothing.
        admMessage("not json");
        admMessage("{\"title\":\"Hi\"}");
        assertEquals(Collections.emptyList(), shadowOf(manager).getAllNotifications());

        // An android part with no title gets the fallback title.
        admMessage("{\"android\":{\"alert\":\"Lives full\"}}");
        Notification fallback = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("You got a new message!", fallback.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // title sits at the top level while alert and ud sit under android; the notification's
        // intent carries all three, flattened into one gcm JSON extra.
        admMessage("{\"title\":\"Hi\",\"android\":{\"alert\":\"Lives full\",\"ud\":\"x\"}}");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lives full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(notificationIcon(), notification.getSmallIcon().getResId());
        assertOpensTheGame(notification);
        JSONObject gcm = new JSONObject(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("gcm"));
        assertEquals(Arrays.asList("Hi", "Lives full", "x"), Arrays.asList(gcm.get("title"), gcm.get("alert"), gcm.get("ud")));
    }

    @Test
    public void gcmReceiveBroadcastsAloneReachThePushSdk() throws Exception {
        // An explicit broadcast to the receiver class, with no action, must not reach the push
        // SDK. Only the c2dm action does, so exactly one PushReceiver line is logged.
        activity.sendBroadcast(new Intent(activity, MyGCMBroadcastReceiver.class).putExtra("message", "ignored"));
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello"));
        UnityConsole.settle();
        assertEquals(1, ShadowLog.getLogsForTag("PushReceiver").size());
        assertEquals("interpretPush Bundle[{message=hello}]", ShadowLog.getLogsForTag("PushReceiver").get(0).msg);
    }
}
