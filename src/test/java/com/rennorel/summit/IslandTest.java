/*
 * Robolectric tests of the island countdown through the island plugin. They cover start in focus
 * and media modes with clamping and pre-8.0 behaviour, the status output, stop, per-second ticks
 * with the delayed wrap-up, the media session's transport controls, and the demo broadcast that
 * starts a countdown on a background thread. Each test opens MainActivity and loads the plugin
 * first; time advances by idling the main looper.
 */
package com.rennorel.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.session.MediaSession;
import android.content.BroadcastReceiver;
import android.os.Build;
import android.os.Looper;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.PluginManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IslandTest {
    private MainActivity activity;
    private NotificationManager notifications;
    private ShadowApplication app;

    @Before
    public void openApp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        notifications = activity.getSystemService(NotificationManager.class);
        app = shadowOf(activity.getApplication());
        PluginManager.a.load("island", IslandPlugin.class);
    }

    @After
    public void stopCountdown() {
        // Clears IslandController's static listener and notification flag, then releases it, so no
        // countdown or notification carries into the next test.
        IslandController.listener = null;
        IslandController.keepNotification = false;
        IslandController.release();
    }

    private JSONObject run(String command, String args) throws Throwable {
        // The invoke must not be rejected; only its resolved JSON is returned.
        Invoke invoke = PluginManager.a.run("island", command, args);
        assertNull(invoke.rejected);
        return invoke.resolved;
    }

    private Notification shown() {
        // Looks up the notification with id 1001, the countdown's id in these tests.
        return shadowOf(notifications).getNotification(1001);
    }

    @Test
    public void startInFocusAndMediaModes() throws Throwable {
        // A 30 s focus start already reports 29 s remaining in its reply.
        JSONObject focus = run("start", "{\"seconds\":30,\"label\":\"Read\",\"mode\":\"focus\"}");
        assertEquals("focus", focus.getString("mode"));
        assertTrue(focus.getBoolean("started") && focus.getBoolean("running"));
        assertEquals(30, focus.getInt("totalSec"));
        assertEquals(29, focus.getInt("remainingSec"));
        assertEquals("focus_island", shown().getChannelId());
        assertEquals("Read倒计时", shown().extras.getString(Notification.EXTRA_TITLE));
        // The focus extras carry a JSON param whose param_v2 ticker joins the label and the total
        // as mm:ss, here Read 00:30.
        JSONObject param = new JSONObject(shown().extras.getString("miui.focus.param")).getJSONObject("param_v2");
        assertEquals("Read 00:30", param.getString("ticker"));
        assertNotNull(shown().extras.getBundle("miui.focus.pics").getParcelable("miui.focus.pic_focus"));
        // Focus mode starts no service.
        assertNull(app.getNextStartedService());

        // With no arguments the countdown runs 1500 s in media mode, with a media session on the
        // notification and FOCUS_START sent to the service with seconds 1500.
        JSONObject media = run("start", "{}");
        assertEquals("media", media.getString("mode"));
        assertEquals(1500, media.getInt("totalSec"));
        assertNotNull(IslandController.session);
        assertNotNull(shown().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertEquals("专注 · 专注倒计时", shown().extras.getString(Notification.EXTRA_TEXT));
        Intent service = app.getNextStartedService();
        assertEquals("com.rennorel.summit.action.FOCUS_START", service.getAction());
        assertEquals(1500, service.getIntExtra("seconds", 0));

        // Out-of-range seconds are clamped to 5..86400; a blank label becomes 专注.
        assertEquals(5, run("start", "{\"seconds\":1,\"label\":\"  \"}").getInt("totalSec"));
        assertEquals("专注 · 专注倒计时", shown().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(86400, run("start", "{\"seconds\":999999}").getInt("totalSec"));

        // Below Android 8.0 there are no channels: the countdown starts and nothing is posted.
        IslandController.release();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 25 by reflection and restored in finally, so later tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            assertTrue(run("start", "{\"seconds\":30,\"mode\":\"focus\"}").getBoolean("running"));
            assertNull(shown());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void statusReportsTheCountdown() throws Throwable {
        // Idle status has seven keys; running, supportIsland and canShowFocus are false, protocol
        // is 0 and notifications are enabled.
        JSONObject idle = run("status", "{}");
        assertEquals(7, idle.length());
        assertFalse(idle.getBoolean("running"));
        assertFalse(idle.getBoolean("supportIsland"));
        assertFalse(idle.getBoolean("canShowFocus"));
        assertEquals(0, idle.getInt("protocol"));
        assertTrue(idle.getBoolean("notificationsEnabled"));

        run("start", "{\"seconds\":60,\"mode\":\"focus\"}");
        // A 60 s start gives 59 at once, and three simulated seconds later 56 remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        JSONObject running = run("status", "{}");
        assertTrue(running.getBoolean("running"));
        assertEquals(56, running.getInt("remainingSec"));
        assertEquals(60, running.getInt("totalSec"));
    }

    @Test
    public void stopEndsTheCountdownAndTheService() throws Throwable {
        run("start", "{}");
        // Drains the FOCUS_START intent so the next one read is the one stop sends.
        app.getNextStartedService();
        run("stop", "{}");
        assertFalse(IslandController.running);
        assertNull(shown());
        assertNull(IslandController.session);
        assertEquals("com.rennorel.summit.action.FOCUS_STOP", app.getNextStartedService().getAction());
        // Three more seconds pass, yet remaining stays at 1499, the value right after start, so
        // stop halted the ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1499, IslandController.remainingSeconds);
    }

    @Test
    public void ticksFinishAndWrapUp() throws Throwable {
        List<String> updates = new ArrayList<>();
        // Records each update as the remaining seconds, with " done" appended when finished.
        IslandController.listener = (remaining, total, label, finished) -> updates.add(remaining + (finished ? " done" : ""));
        run("start", "{\"seconds\":5,\"label\":\"Read\",\"mode\":\"focus\"}");
        // After one second, the text shows 00:04 left of 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余 00:04", shown().extras.getString(Notification.EXTRA_TEXT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Five updates in five seconds, one per tick, the last at 0 and finished.
        assertEquals(List.of("4", "3", "2", "1", "0 done"), updates);
        assertEquals("专注完成", shown().extras.getString(Notification.EXTRA_TITLE));
        assertFalse(IslandController.running);
        // Five more seconds let the wrap-up run, which removes the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shown());

        // A countdown started before the wrap-up is left running.
        IslandController.listener = null;
        // The 5 s countdown finishes, then a 60 s one starts before its wrap-up; when the wrap-up
        // runs five seconds later it finds running set and does nothing.
        run("start", "{\"seconds\":5,\"mode\":\"focus\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        run("start", "{\"seconds\":60,\"mode\":\"focus\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(IslandController.running);
        assertNotNull(shown());
    }

    @Test
    public void mediaSessionStopPausePlay() throws Throwable {
        run("start", "{\"seconds\":60}");
        // The callback as the system's media controls reach it.
        MediaSession.Callback controls = ReflectionHelpers.getField(
                ReflectionHelpers.getField(IslandController.session, "mCallback"), "mCallback");
        // Pausing stops the ticks: a 60 s countdown starts at 59 and holds there for three
        // seconds.
        controls.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(IslandController.running);
        assertEquals(59, IslandController.remainingSeconds);
        // Play resumes from 59, and two seconds take it to 57.
        controls.onPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(IslandController.running);
        assertEquals(57, IslandController.remainingSeconds);
        // Stop ends the countdown, releases the session and removes the notification within one
        // idle.
        controls.onStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(IslandController.running);
        assertNull(IslandController.session);
        assertNull(shown());
    }

    @Test
    public void demoBroadcastStartsTheCountdownOffTheMainThread() throws Exception {
        // An explicit intent with 90 s and focus mode but no label, so the label defaults to 专注.
        Intent intent = new Intent(activity, IslandDemoReceiver.class).putExtra("seconds", 90).putExtra("mode", "focus");
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver instance is found among the registered receivers to reach its pending
        // result.
        BroadcastReceiver receiver = app.getRegisteredReceivers().stream().map(w -> w.getBroadcastReceiver())
                .filter(r -> r instanceof IslandDemoReceiver).findFirst().get();
        // The pending result's future completes when ReceiverTask calls finish; waiting up to 5 s
        // lets the asserts see the started countdown.
        shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().get(5, TimeUnit.SECONDS);
        assertTrue(IslandController.running);
        assertEquals(90, IslandController.totalSeconds);
        assertEquals("专注", IslandController.label);
        assertFalse(IslandController.mediaMode);
    }
}
