/*
 * Every test class here extends this base, which resets process-wide state and launches the game
 * activity before each test. It also offers helpers that read what Unity was sent. Unity messages
 * are read from the UnityPlayer log tag, so that log is the channel the tests assert on.
 */
package com.galtevio.yummygummy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.evritor.Bridge;
import com.evritor.gpg.core.ClientManager;
import com.meldelix.ADM.MeldelixADMManager;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.payments.GooglePlayBillingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the game's activity on a fresh device. Robolectric keeps static fields from test to
 * test, so the ones that a process starts with are set back first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Application app;
    protected MeldelixUnityActivity activity;

    @Before
    public void launch() throws Exception {
        set(ClientManager.class, "instance", null);
        set(ClientManager.class, "ms_bIsStarted", false);
        set(Bridge.class, "mKeepAliveServiceIntent", null);
        set(GooglePlayBillingService.class, "serviceConnected", false);
        set(MeldelixADMManager.class, "adm", null);
        ((List<?>) field(MeldelixUnityActivity.class, "ms_pListeners").get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MeldelixUnityActivity.class).setup().get();
    }

    /** Puts Google Play services on the device. */
    protected void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    protected int notificationIcon() {
        return app.getResources().getIdentifier("notification_icon", "drawable", app.getPackageName());
    }

    protected static void assertOpensTheGame(Notification notification) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MeldelixUnityActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** What Unity was sent, one "object method message" a message, after the device settles. */
    protected static List<String> unity() throws Exception {
        // Settling first lets queued work run so its messages get logged. The log is not cleared
        // here, so repeated calls also return earlier messages.
        UnityConsole.settle();
        return sent();
    }

    /** What Unity was sent so far, without letting the device run. */
    protected static List<String> sent() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Assumes every UnityPlayer entry starts with that prefix; the substring only removes
            // that many characters.
            messages.add(item.msg.substring("UnitySendMessage ".length()));
        }
        return messages;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // The target is null because every field reset here is static.
        field(type, name).set(null, value);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField needs the exact name of a field declared on that class, and
        // setAccessible opens private fields; a rename makes every test's setup fail.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
