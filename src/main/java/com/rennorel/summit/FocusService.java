/*
 * Runs a focus session as a foreground service: a FOCUS_START intent shows a notification built by
 * IslandController and refreshes the home-screen widget, and FOCUS_STOP tears both down. Shared
 * state lives in IslandController's static fields (appContext, listener, keepNotification), so
 * start sets them before building the notification and stop clears them before calling the
 * controller's stop. Companion.start and Companion.stop build these intents. When the stop intent
 * cannot be delivered, stop instead halts the service and clears the same state itself.
 */
package com.rennorel.summit;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import unnamed.FocusCallback;
import unnamed.StringChecks;

/**
 * 专注前台服务：托管灵动岛通知（复用 IslandController），
 * 并更新桌面专注挂件。
 */
public final class FocusService extends Service {

    private static final int NOTIFICATION_ID = 1001;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent or action, or any action besides the two handled, stops the service; every
     * branch returns START_STICKY.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            stopSelf();
            return START_STICKY;
        }
        switch (action) {
            case "com.rennorel.summit.action.FOCUS_START": {
                // A missing seconds extra defaults to 25 minutes (1500 s), and a null or blank
                // label becomes "专注".
                int seconds = intent.getIntExtra("seconds", 25 * 60);
                String label = intent.getStringExtra("label");
                if (label == null || StringChecks.isBlank(label)) label = "专注";

                // Static controller state, including a FocusCallback wrapping this service, is set
                // before the notification is built.
                IslandController.appContext = getApplicationContext();
                IslandController.listener = new FocusCallback(this);
                IslandController.createChannel(this);
                if (IslandController.mediaMode) IslandController.ensureMediaSession(this);
                // A negative remaining count is clamped to 0, so the first notification never
                // shows a negative time.
                int startRemaining = IslandController.remainingSeconds;
                if (startRemaining < 0) startRemaining = 0;
                Notification notification = IslandController.buildNotification(this, IslandController.formatTime(startRemaining), false);
                IslandController.keepNotification = true;

                // On API 29 and later the media-playback foreground type is passed; if that call
                // throws, the service retries without a type so it still enters the foreground.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(NOTIFICATION_ID, notification);
                    }
                } catch (Exception e) {
                    Log.w("FocusService", "startForeground with type failed: " + e);
                    startForeground(NOTIFICATION_ID, notification);
                }

                // Nothing has elapsed yet, so 1500 draws "00:00" with a full bar.
                FocusWidgetProvider.Companion.updateWidgets(this, 0, seconds, label, false);
                Log.i("FocusService", "start seconds=" + seconds + " label=" + label);
                return START_STICKY;
            }

            case "com.rennorel.summit.action.FOCUS_STOP":
                stopFocus();
                Log.i("FocusService", "stop");
                return START_STICKY;

            default:
                stopSelf();
                return START_STICKY;
        }
    }

    /**
     * The listener is cleared first, then the foreground notification is removed and
     * keepNotification reset before IslandController stops. Passing a total of 0 puts the widget
     * back into its idle "--:--" face.
     */
    public final void stopFocus() {
        IslandController.listener = null;
        stopForeground(STOP_FOREGROUND_REMOVE);
        IslandController.keepNotification = false;
        IslandController.INSTANCE.stop(this);
        FocusWidgetProvider.Companion.updateWidgets(this, 0, 0, "", false);
        stopSelf();
    }

    public static final class Companion {

        public static void start(int seconds, Context context, String label) {
            Intent intent = new Intent(context, FocusService.class).setAction("com.rennorel.summit.action.FOCUS_START")
                    .putExtra("seconds", seconds).putExtra("label", label);
            // On API 26 and later startForegroundService requires the service to call
            // startForeground promptly, which the FOCUS_START branch does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
                return;
            }
            context.startService(intent);
        }

        public static void stop(Context context) {
            Intent intent = new Intent(context, FocusService.class).setAction("com.rennorel.summit.action.FOCUS_STOP");
            // startService can throw, e.g. when a background app is barred from starting services
            // on newer Android versions; the catch then repeats stopFocus's cleanup here.
            try {
                context.startService(intent);
            } catch (Exception e) {
                // 无法投递停止指令时，直接停止服务并在本地清理状态
                try {
                    context.stopService(new Intent(context, FocusService.class));
                } catch (Exception ignored) {
                }
                IslandController.listener = null;
                IslandController.keepNotification = false;
                IslandController.INSTANCE.stop(context);
                FocusWidgetProvider.Companion.updateWidgets(context, 0, 0, "", false);
            }
        }
    }
}
