/*
 * Robolectric tests of the focus countdown's service and home-screen widget. One test drives
 * IslandController and FocusService through start, ticks, finish and stop, checking the foreground
 * notification and the widget at each step. The other calls updateWidgets directly and checks the
 * label, title, time and progress, plus the tap that opens MainActivity. Both read the widget
 * through Robolectric's AppWidgetManager shadow.
 */
package com.rennorel.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.FocusCallback;

@RunWith(RobolectricTestRunner.class)
public class FocusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    /**
     * IslandController keeps static state, so after each test the listener and notification flag
     * are cleared and the controller is released, leaving the next test a stopped countdown.
     */
    @After
    public void stopCountdown() {
        IslandController.listener = null;
        IslandController.keepNotification = false;
        IslandController.release();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * The bar shows the time left as a percentage, for example 80 with 1200 of 1500 s left.
     */
    private static int bar(View widget) {
        return ((ProgressBar) widget.findViewById(R.id.widget_progress)).getProgress();
    }

    @Test
    public void serviceStartTicksAndStop() {
        int widget = shadowOf(widgets).createWidget(FocusWidgetProvider.class, R.layout.widget_focus);
        // The controller starts first. FocusService.start then queues the intent that buildService
        // replays below, and startCommand runs the service's handling of it.
        IslandController.INSTANCE.start(app, 1500, "Read", "media");
        FocusService.Companion.start(1500, app, "Read");
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<FocusService> controller = Robolectric.buildService(FocusService.class, start).create().startCommand(0, 1);
        FocusService service = controller.get();
        // The service's start hooks a FocusCallback into the controller so that ticks redraw the
        // widget.
        assertTrue(IslandController.listener instanceof FocusCallback);
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.getForegroundServiceType());
        View view = shadowOf(widgets).getViewFor(widget);
        // 0 s elapsed of 1500 shows 00:00 and a full bar, since all 1500 s are still left.
        assertEquals("00:00", text(view, R.id.widget_time));
        assertEquals(100, bar(view));

        // After 300 simulated seconds, 300 s elapsed shows as 05:00, and 1200 of 1500 s left gives
        // 80.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        view = shadowOf(widgets).getViewFor(widget);
        assertEquals("05:00", text(view, R.id.widget_time));
        assertEquals("专注中", text(view, R.id.widget_title));
        assertEquals(80, bar(view));
        // Another 1200 s reaches the 1500 s total; the finished update shows the done title and a
        // full bar again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1200));
        view = shadowOf(widgets).getViewFor(widget);
        assertEquals("已完成", text(view, R.id.widget_title));
        assertEquals(100, bar(view));

        // stop queues a second intent, which is delivered to the same service instance as start id
        // 2.
        FocusService.Companion.stop(app);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Stopping detaches the listener, leaves the foreground state, ends the countdown, removes
        // notification 1001, resets the widget to --:-- and stops the service.
        assertNull(IslandController.listener);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(IslandController.running);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001));
        assertEquals("--:--", text(shadowOf(widgets).getViewFor(widget), R.id.widget_time));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A start with no action, or a sticky restart's null intent, stops the service.
        FocusService bare = Robolectric.buildService(FocusService.class, new Intent()).create().startCommand(0, 1).get();
        assertTrue(shadowOf(bare).isStoppedBySelf());
        // Built without an intent, so onStartCommand is called directly to pass null.
        FocusService restarted = Robolectric.buildService(FocusService.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void widgetStatesAndTap() {
        // A fresh widget with no countdown shows the default label and --:--.
        int widget = shadowOf(widgets).createWidget(FocusWidgetProvider.class, R.layout.widget_focus);
        View view = shadowOf(widgets).getViewFor(widget);
        assertEquals("拾级 · 专注", text(view, R.id.widget_label));
        assertEquals("--:--", text(view, R.id.widget_time));

        // 300 s elapsed of 1500 draws 05:00 and a bar of (1500 - 300) * 100 / 1500 = 80.
        FocusWidgetProvider.Companion.updateWidgets(app, 300, 1500, "Read", false);
        view = shadowOf(widgets).getViewFor(widget);
        assertEquals("Read", text(view, R.id.widget_label));
        assertEquals("专注中", text(view, R.id.widget_title));
        assertEquals("05:00", text(view, R.id.widget_time));
        assertEquals(80, bar(view));

        // A blank label falls back to 专注, and a finished update shows the full 25:00 and a full
        // bar even with 0 s elapsed.
        FocusWidgetProvider.Companion.updateWidgets(app, 0, 1500, " ", true);
        view = shadowOf(widgets).getViewFor(widget);
        assertEquals("专注", text(view, R.id.widget_label));
        assertEquals("已完成", text(view, R.id.widget_title));
        assertEquals("25:00", text(view, R.id.widget_time));
        assertEquals(100, bar(view));

        // Clicking the time view fires the widget's pending intent, which starts MainActivity.
        view.findViewById(R.id.widget_time).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
