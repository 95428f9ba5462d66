/*
 * Calls UpdaterPlugin's installApk through the stub PluginManager and checks the installer intent
 * it starts, or the rejection it gives. It also feeds ChannelManager JSON Invoke payloads and
 * reads back the notification channels that result. The activity is built in setup before load
 * runs, because load constructs the plugin for the current activity.
 */
package com.rennorel.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;

import app.tauri.notification.ChannelManager;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.PluginManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdaterAndChannelTest {
    private MainActivity activity;

    @Before
    public void openApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Invoke install(File apk) throws Throwable {
        // Returns the Invoke so a test can read what the command resolved or rejected. A command
        // that throws makes this throw instead.
        return PluginManager.a.run("updater", "installApk", new JSONObject().put("path", apk.getPath()).toString());
    }

    @Test
    public void installApkStartsTheInstaller() throws Throwable {
        PluginManager.a.load("updater", UpdaterPlugin.class);
        File apk = new File(activity.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        assertNotNull(install(apk).resolved);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The APK is handed out through the app's FileProvider as a content URI under the "cache"
        // root, not as a file path.
        assertEquals("content://com.rennorel.summit.fileprovider/cache/update.apk", installer.getData().toString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The flags must be exactly these two: the new task and read access to the URI.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags());

        File empty = new File(activity.getFilesDir(), "empty.apk");
        empty.createNewFile();
        // A file that does not exist and a file of zero length are rejected alike, with
        // FILE_NOT_FOUND and a message ending in the path.
        for (File bad : new File[]{new File(activity.getCacheDir(), "missing.apk"), empty}) {
            Invoke rejected = install(bad);
            assertEquals("FILE_NOT_FOUND", rejected.rejectCode);
            assertEquals("APK 文件不存在或为空：" + bad.getPath(), rejected.rejected);
        }
        // The data dir itself is outside the provider's configured roots. The rejection then
        // carries no code, and its message comes from FileProvider's own "Failed to find
        // configured root" error.
        File outside = new File(activity.getDataDir(), "outside.apk");
        Files.write(outside.toPath(), new byte[]{1});
        Invoke rejected = install(outside);
        assertNull(rejected.rejectCode);
        assertTrue(rejected.rejected.startsWith("Failed to find configured root"));
        // None of the rejected calls started an activity; the first call's intent was already
        // taken above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void channelFromInvokePayload() {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        ChannelManager channels = new ChannelManager();
        // The test fills the fields a and b itself, with the activity and the notification
        // manager.
        channels.a = activity;
        channels.b = notifications;
        // Importance 4 and visibility 1 are Android's IMPORTANCE_HIGH and VISIBILITY_PUBLIC. The
        // sound keeps the name up to its last dot and becomes a raw-resource URI: alert.tone.wav
        // gives .../raw/alert.tone. The colour #FF0000 equals Color.RED.
        Invoke invoke = new Invoke("{\"id\":\"alerts\",\"name\":\"Alerts\",\"description\":\"Due tasks\","
                + "\"sound\":\"alert.tone.wav\",\"lights\":true,\"lightsColor\":\"#FF0000\",\"vibration\":true,"
                + "\"importance\":4,\"visibility\":1}");
        channels.a(invoke);
        assertNotNull(invoke.resolved);
        NotificationChannel alerts = notifications.getNotificationChannel("alerts");
        assertEquals("Alerts", alerts.getName());
        assertEquals("Due tasks", alerts.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, alerts.getImportance());
        assertEquals(Notification.VISIBILITY_PUBLIC, alerts.getLockscreenVisibility());
        assertEquals("android.resource://com.rennorel.summit/raw/alert.tone", alerts.getSound().toString());
        assertTrue(alerts.shouldVibrate() && alerts.shouldShowLights());
        assertEquals(Color.RED, alerts.getLightColor());

        // Only id and name are given. Importance falls back to default, visibility to private, and
        // there are no lights or vibration. A colour that cannot be parsed leaves 0 and does not
        // make the call throw.
        channels.a(new Invoke("{\"id\":\"plain\",\"name\":\"Plain\",\"lightsColor\":\"not a colour\"}"));
        NotificationChannel plain = notifications.getNotificationChannel("plain");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, plain.getImportance());
        assertEquals(Notification.VISIBILITY_PRIVATE, plain.getLockscreenVisibility());
        assertFalse(plain.shouldVibrate() || plain.shouldShowLights());
        assertEquals(0, plain.getLightColor());

        // With b null the call still resolves, but no channel is created.
        channels.b = null;
        Invoke unmanaged = new Invoke("{\"id\":\"none\",\"name\":\"None\"}");
        channels.a(unmanaged);
        assertNotNull(unmanaged.resolved);
        assertNull(notifications.getNotificationChannel("none"));
    }
}
