/*
 * Background job for one widget instance that loads today's figures and hands the result back to
 * the main thread. It reads a bearer token from widget-token.json in the app's data directory,
 * then requests the today endpoint with that token. From the outcome it picks one of three status
 * texts: a login prompt when there is no token, a retry hint when the request fails, or a summary
 * of the counts. Finally it posts a WidgetUpdateTask to the main looper, which redraws that
 * widget.
 */
package com.rennorel.summit;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import unnamed.CloseHelpers;
import unnamed.CoreHelpers;
import unnamed.StringChecks;

public final class TodayDataLoader implements Runnable {
    public final TodayWidgetProvider provider;

    public final Context context;

    public final AppWidgetManager appWidgetManager;

    public final int widgetId;

    public TodayDataLoader(TodayWidgetProvider provider, Context context, AppWidgetManager appWidgetManager, int widgetId) {
        this.provider = provider;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        TodayWidgetProvider.TodayData data = null;
        String token;
        try {
            // A missing file, a read error or malformed JSON all land in the catch below and leave
            // the token null, which is treated the same as not being logged in.
            File file = new File(context.getDataDir(), "widget-token.json");
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            String content;
            try {
                content = CoreHelpers.readText(inputStreamReader);
            } catch (Throwable throwable) {
                // On failure the reader and the error go to CloseHelpers.closeFinally and the
                // error is rethrown to the outer catch. On success the reader is closed just
                // below.
                CloseHelpers.closeFinally(inputStreamReader, throwable);
                throw throwable;
            }
            inputStreamReader.close();
            token = new JSONObject(content).optString("token");
            // optString gives an empty string for a missing key, so both a missing and a blank
            // token become null here.
            if (StringChecks.isBlank(token))
                token = null;
        } catch (Exception exception) {
            token = null;
        }
        String statusText;
        if (token == null || token.length() == 0) {
            statusText = "打开应用登录后自动同步";
        } else {
            try {
                // The system property summit.today.url points the widget at another service.
                URL url = new URL(System.getProperty("summit.today.url", "https://widget-service.example/api/v1/today"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Each timeout is 10 seconds, so a stalled connect or read ends in the exception
                // path instead of holding the thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Authorization", "Bearer " + token);
                String json = null;
                // The connection is released on every path, including a timeout or a failed read.
                try {
                    int responseCode = connection.getResponseCode();
                    // Only 2xx responses are read. Any other status leaves json null, which
                    // produces the retry message just like an exception.
                    if (200 <= responseCode && responseCode < 300) {
                        InputStream inputStream = connection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                        try {
                            json = CoreHelpers.readText(bufferedReader);
                        } catch (Throwable throwable) {
                            CloseHelpers.closeFinally(bufferedReader, throwable);
                            throw throwable;
                        }
                        bufferedReader.close();
                    }
                } finally {
                    connection.disconnect();
                }
                if (json != null) {
                    JSONObject root = new JSONObject(json);
                    // Any missing field defaults to 0. A required_count of 0 later makes the
                    // percentage show as a placeholder.
                    data = new TodayWidgetProvider.TodayData(
                        root.optInt("done_count", 0),
                        root.optInt("required_count", 0),
                        root.optInt("plans_done_count", 0),
                        root.optInt("plans_total_count", 0),
                        root.optInt("focus_today_minutes", 0)
                    );
                }
            } catch (Exception exception) {
                // a failed request leaves data null, which shows the retry message
            }
            if (data == null) {
                statusText = "数据拉取失败，点 ↻ 重试";
            } else {
                // For example, done 3, required 5, plans 1 of 2 and 40 focus minutes give "达标 3/5
                // · 计划 1/2 · 专注 40 分钟".
                statusText = "达标 " + data.done + '/' + data.required + " · 计划 " + data.plansDone + '/' + data.plansTotal + " · 专注 " + data.focusMinutes + " 分钟";
            }
        }
        (new Handler(Looper.getMainLooper())).post(new WidgetUpdateTask(this.provider, context, data, statusText, this.appWidgetManager, this.widgetId));
    }
}
