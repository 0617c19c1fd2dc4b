/*
 * Exercises the static Bridge and PermissionsManager entry points that Unity calls and checks
 * their effects on the emulated device: services started and stopped, broadcasts sent,
 * notifications posted, files rewritten and messages sent to Unity. Several calls take effect only
 * after UnityConsole.settle() lets queued work run, so the tests settle before asserting.
 */
package com.galtevio.yummygummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;

import com.evritor.Bridge;
import com.evritor.KeepAliveService;
import com.evritor.NotificationBroadcastReceiver;
import com.evritor.PermissionsManager;
import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class BridgeTest extends GameTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepAliveServiceRunsInTheForegroundUntilStopped() {
        // Stopping before any start must not stop anything, since no keep-alive intent is held
        // yet.
        Bridge.StopKeepAliveService();
        assertNull(shadowOf(app).getNextStoppedService());

        Bridge.StartKeepAliveService("Playing", "Tap to return", "notification_icon", "notification_icon");
        Intent started = shadowOf(app).getNextStartedService();
        // Runs the service by hand with the exact intent Bridge started, because a started service
        // is recorded here rather than run.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Playing", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tap to return", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(notificationIcon(), notification.getSmallIcon().getResId());
        // The large icon is present because the named drawable exists; an unknown name would leave
        // it out.
        assertTrue(notification.extras.containsKey(Notification.EXTRA_LARGE_ICON));
        assertOpensTheGame(notification);

        Bridge.StopKeepAliveService();
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void deviceAndManifestValues() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", Bridge.GetAndroidID());
        // Version code and version name come back as strings.
        assertEquals("1", Bridge.GetVersionNumberCode());
        assertEquals("1", Bridge.GetBundleVersionCode());
        assertEquals("1.0", Bridge.GetBundleVersion());
        assertEquals(activity.getExternalCacheDir().getPath(), Bridge.GetExternalCacheDir());
        Locale.setDefault(Locale.FRANCE);
        // GetLocale gives Locale's toString form, with language and country joined by an
        // underscore.
        assertEquals("fr_FR", Bridge.GetLocale());
        Bridge.Log("Game", "level 3");
        assertEquals("level 3", ShadowLog.getLogsForTag("Game").get(0).msg);
    }

    @Test
    public void metaDataIsTheManifestsAndNullWhenAbsent() {
        // A key that is present with an empty value comes back as it is, while a missing key gives
        // null rather than a default.
        assertEquals("", Bridge.GetAppMetaDataString("GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY"));
        assertNull(Bridge.GetAppMetaDataString("NO_SUCH_KEY"));
    }

    @Test
    public void mediaScannerIsAskedToScanTheFile() {
        // Returns null and only broadcasts; the scan request carries a file Uri of the given path.
        assertNull(Bridge.RunDummyMediaScannerIntent("/sdcard/shot.jpg"));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/shot.jpg")), scan.getData());
    }

    @Test
    public void playServicesStatusFollowsTheirPackage() {
        // Availability follows whether the Play services package is installed on the device.
        assertEquals(ConnectionResult.SERVICE_MISSING, Bridge.GetGooglePlayServicesAvailableStatus());
        installPlayServices();
        assertEquals(ConnectionResult.SUCCESS, Bridge.GetGooglePlayServicesAvailableStatus());
    }

    @Test
    public void audioListenerFollowsHeadsetUntilStopped() throws Exception {
        Bridge.StartAudioListener();
        // Settling before each broadcast lets the listener's registration run, and then lets the
        // broadcast be delivered.
        UnityConsole.settle();
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        UnityConsole.settle();
        assertEquals(1, Bridge.GetCurrentAudioState());
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        UnityConsole.settle();
        assertEquals(0, Bridge.GetCurrentAudioState());

        Bridge.StopAudioListener();
        UnityConsole.settle();
        // After stopping, a plugged broadcast leaves the reading at its last value 0, so the
        // receiver is gone rather than reset.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        UnityConsole.settle();
        assertEquals(0, Bridge.GetCurrentAudioState());
    }

    @Test
    public void imageIsResizedByTheSmallerRatioAtTheTopLeft() throws Exception {
        File picture = folder.newFile("picture.png");
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 400x300 into 800x800 gives a width ratio of 2 and a height ratio of about 2.67. The
        // smaller ratio, 2, gives an 800x600 image placed at the top-left of an 800x800 canvas.
        Bridge.ResizeImageMaintainAspectRatio(picture.getPath(), 800, 800);
        Bitmap resized = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(800, resized.getWidth());
        assertEquals(800, resized.getHeight());
        // (790,590) lies inside the 800x600 image and stays red; (400,610) lies below it in the
        // unfilled strip.
        assertTrue(Color.red(resized.getPixel(790, 590)) > 200);
        assertTrue(Color.red(resized.getPixel(400, 610)) < 50);

        File text = folder.newFile("note.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A file that does not decode is left untouched, and the failure is logged instead of
        // thrown.
        Bridge.ResizeImageMaintainAspectRatio(text.getPath(), 800, 800);
        assertEquals("not a picture", new String(Files.readAllBytes(text.toPath())));
        // Index 2 counts the earlier entries under this tag in the same test, so logging more or
        // less in those steps moves the expected entry.
        assertEquals("Unable to decode file: " + text.getPath(), ShadowLog.getLogsForTag("EvriTor").get(2).msg);
    }

    @Test
    public void permissionsAreCheckedRequestedAndTheAnswerReachesUnity() throws Exception {
        assertFalse(PermissionsManager.CheckAndroidPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionsManager.CheckAndroidPermission(Manifest.permission.CAMERA));
        assertFalse(PermissionsManager.ShouldShowAndroidRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(PermissionsManager.ShouldShowAndroidRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));

        PermissionsManager.RequestAndroidPermission(Manifest.permission.RECORD_AUDIO, 7);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Requesting sends nothing to Unity; the answer only comes with the permission result.
        assertEquals(Collections.emptyList(), unity());
        // Delivering the result to the activity passes it on to PermissionsManager, which tells
        // Unity with an empty message.
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        assertEquals(Arrays.asList("ZAndroidPermissionsManager OnPermissionResult "), unity());
    }

    @Test
    public void localNotificationIsPostedThroughNotificationService() throws Exception {
        // An explicit broadcast to the receiver, which leads to NotificationService posting a
        // notification with the KeepAliveService builder.
        activity.sendBroadcast(new Intent(activity, NotificationBroadcastReceiver.class)
                .putExtra(KeepAliveService.NOTIFICATION_TITLE_KEY, "Lives")
                .putExtra(KeepAliveService.NOTIFICATION_TEXT_KEY, "Your lives are full"));
        UnityConsole.settle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Lives", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your lives are full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // No icon extras were given, so the default notification_icon is used and no large icon is
        // set.
        assertEquals(notificationIcon(), notification.getSmallIcon().getResId());
        assertOpensTheGame(notification);
    }
}
