/*
 * Draws the home-screen focus widget. buildRemoteViews turns elapsed and total seconds, a label
 * and a completed flag into one RemoteViews, and updateWidgets pushes it to every placed instance.
 * onUpdate always draws the idle state with a total of 0, so a system refresh shows "--:--" until
 * FocusService calls updateWidgets again. Tapping the time or the label opens MainActivity.
 */
package com.rennorel.summit;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.math.MathUtils;

import unnamed.StringChecks;

/**
 * 桌面专注挂件。
 */
public final class FocusWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = Companion.buildRemoteViews(context, 0, 0, "", false);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    public static final class Companion {

        /** 构建 RemoteViews 并更新所有已添加的小组件实例。 */
        public static void updateWidgets(Context context, int elapsedSeconds, int totalSeconds,
                                         String label, boolean completed) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, FocusWidgetProvider.class));
            // With no widgets placed, the views are never built.
            if (ids.length == 0) return;
            RemoteViews views = buildRemoteViews(context, elapsedSeconds, totalSeconds, label, completed);
            for (int id : ids) {
                appWidgetManager.updateAppWidget(id, views);
            }
        }

        public static String formatTime(int seconds) {
            // Negative input prints 00:00 and 125 prints 02:05; minutes never wrap into hours, so
            // 3725 prints 62:05.
            if (seconds < 0) seconds = 0;
            int m = seconds / 60;
            int s = seconds % 60;
            return String.format("%02d:%02d", m, s);
        }

        public static RemoteViews buildRemoteViews(Context context, int elapsedSeconds, int totalSeconds,
                                                   String label, boolean completed) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_focus);

            if (totalSeconds <= 0) {
                views.setTextViewText(R.id.widget_label, "拾级 · 专注");
                views.setTextViewText(R.id.widget_title, "");
                views.setTextViewText(R.id.widget_time, "--:--");
                views.setProgressBar(R.id.widget_progress, 100, 0, false);
            } else {
                // Remaining is clamped to 0..total, so elapsed past total yields 0. For example,
                // total 1500 and elapsed 300 give remaining 1200 and progress 1200*100/1500 = 80:
                // the bar shrinks over time while the text counts elapsed time.
                int remaining = MathUtils.clamp(totalSeconds - elapsedSeconds, 0, totalSeconds);
                int progress = totalSeconds > 0 ? (remaining * 100 / totalSeconds) : 0;

                views.setTextViewText(R.id.widget_label, StringChecks.isBlank(label) ? "专注" : label);
                views.setTextViewText(R.id.widget_title, completed ? "已完成" : "专注中");
                views.setTextViewText(R.id.widget_time,
                        completed ? formatTime(totalSeconds) : formatTime(elapsedSeconds));
                views.setProgressBar(R.id.widget_progress, 100,
                        completed ? 100 : MathUtils.clamp(progress, 0, 100), false);
            }

            // 点击挂件打开主 Activity
            Intent launchIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 2 with FLAG_UPDATE_CURRENT reuses and refreshes the same PendingIntent
            // on every rebuild; FLAG_IMMUTABLE is required when targeting API 31 or higher.
            PendingIntent pi = PendingIntent.getActivity(context, 2, launchIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_time, pi);
            views.setOnClickPendingIntent(R.id.widget_label, pi);

            return views;
        }
    }
}
