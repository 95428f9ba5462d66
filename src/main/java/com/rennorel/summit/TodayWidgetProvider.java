/*
 * App widget provider that shows today's progress. Both the system update callback and the refresh
 * button first draw every affected widget with a placeholder and a loading text. They then start
 * one thread per widget that runs TodayDataLoader, and that loader later sends its result back
 * through WidgetUpdateTask. Every redraw goes through buildViews, which also attaches the tap
 * actions for opening the app and refreshing. TodayData carries the five fetched counts.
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

import java.util.Objects;

public final class TodayWidgetProvider extends AppWidgetProvider {
    /**
     * Immutable holder for the five counts, with value equality and hashing over all of them.
     */
    public static final class TodayData {
        public final int done;

        public final int required;

        public final int plansDone;

        public final int plansTotal;

        public final int focusMinutes;

        public TodayData(int done, int required, int plansDone, int plansTotal, int focusMinutes) {
            this.done = done;
            this.required = required;
            this.plansDone = plansDone;
            this.plansTotal = plansTotal;
            this.focusMinutes = focusMinutes;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof TodayData))
                return false;
            TodayData it = (TodayData) other;
            if (this.done != it.done)
                return false;
            if (this.required != it.required)
                return false;
            if (this.plansDone != it.plansDone)
                return false;
            if (this.plansTotal != it.plansTotal)
                return false;
            return (this.focusMinutes == it.focusMinutes);
        }

        @Override
        public final int hashCode() {
            // Combines the fields in declaration order with the usual multiply-by-31 step,
            // consistent with equals.
            int result = Integer.hashCode(this.done);
            result = result * 31 + Integer.hashCode(this.required);
            result = result * 31 + Integer.hashCode(this.plansDone);
            result = result * 31 + Integer.hashCode(this.plansTotal);
            result = result * 31 + Integer.hashCode(this.focusMinutes);
            return result;
        }

        @Override
        public final String toString() {
            return "TodayData(done=" + this.done + ", required=" + this.required + ", plansDone=" + this.plansDone + ", plansTotal=" + this.plansTotal + ", focusMinutes=" + this.focusMinutes + ")";
        }
    }

    public static final int INITIAL_VALUE = 0;

    public static RemoteViews buildViews(Context context, TodayData data, String statusText) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_today);
        // Null data and a zero required count both show "--" and an empty bar. The zero check also
        // prevents division by zero.
        if (data != null && data.required != 0) {
            // rounded to the nearest whole percent
            int percent = (data.done * 100 + data.required / 2) / data.required;
            // Adding half the divisor before the integer division rounds the result. For example,
            // done 2 and required 3 give (200 + 1) / 3 = 67.
            views.setTextViewText(R.id.today_percent, percent + "%");
            // Only the bar is clamped. Done 7 of required 5 shows "140%" as text but a full bar,
            // and a negative value from the server shows an empty bar.
            views.setProgressBar(R.id.today_progress, 100, MathUtils.clamp(percent, 0, 100), false);
        } else {
            views.setTextViewText(R.id.today_percent, "--");
            views.setProgressBar(R.id.today_progress, 100, 0, false);
        }
        views.setTextViewText(R.id.today_status, statusText);
        Intent openApp = (new Intent(context, MainActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android 12 and later require PendingIntents to state their mutability, and
        // FLAG_IMMUTABLE does that. FLAG_UPDATE_CURRENT reuses the same intent on every rebuild.
        PendingIntent openAppPI = PendingIntent.getActivity(context, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.today_percent, openAppPI);
        views.setOnClickPendingIntent(R.id.today_status, openAppPI);
        // This broadcast comes back to this provider with the action that onReceive checks.
        Intent refresh = (new Intent(context, TodayWidgetProvider.class)).setAction("com.rennorel.summit.WIDGET_REFRESH");
        PendingIntent refreshPI = PendingIntent.getBroadcast(context, 1, refresh, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.today_refresh, refreshPI);
        return views;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass still handles the standard widget broadcasts, such as routing updates to
        // onUpdate, before the custom action is checked.
        super.onReceive(context, intent);
        if (Objects.equals(intent.getAction(), "com.rennorel.summit.WIDGET_REFRESH")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // A refresh reloads every placed instance of this widget, not just the one that was
            // tapped. Each instance gets its own thread and its own request.
            for (int widgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, TodayWidgetProvider.class))) {
                RemoteViews views = buildViews(context, null, "刷新中…");
                appWidgetManager.updateAppWidget(widgetId, views);
                (new Thread(new TodayDataLoader(this, context, appWidgetManager, widgetId))).start();
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only the IDs the system passed in are refreshed. The placeholder is drawn right away so
        // the widget never waits blank for the network.
        for (int widgetId : appWidgetIds) {
            RemoteViews views = buildViews(context, null, "刷新中…");
            appWidgetManager.updateAppWidget(widgetId, views);
            (new Thread(new TodayDataLoader(this, context, appWidgetManager, widgetId))).start();
        }
    }
}
