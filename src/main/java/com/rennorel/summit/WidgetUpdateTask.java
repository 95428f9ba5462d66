/*
 * Main-thread step of a widget refresh. It rebuilds one widget's views from the fetched data and
 * status text through TodayWidgetProvider.buildViews, then pushes them to that widget ID.
 */
package com.rennorel.summit;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

public final class WidgetUpdateTask implements Runnable {
    public final Context context;

    public final TodayWidgetProvider.TodayData todayData;

    public final String statusText;

    public final AppWidgetManager appWidgetManager;

    public final int widgetId;

    public WidgetUpdateTask(TodayWidgetProvider provider, Context context, TodayWidgetProvider.TodayData todayData, String statusText, AppWidgetManager appWidgetManager, int widgetId) {
        this.context = context;
        this.todayData = todayData;
        this.statusText = statusText;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        // A null todayData gives the "--" placeholder, with statusText explaining why.
        RemoteViews views = TodayWidgetProvider.buildViews(this.context, this.todayData, this.statusText);
        this.appWidgetManager.updateAppWidget(this.widgetId, views);
    }
}
