/*
 * Runs TodayWidgetProvider end to end against a real TodayService on a loopback port. Each test
 * gets a fresh records file and server, and summit.today.url points the widget's fetch at that
 * server. The login state comes from a widget-token.json written into the app's data dir. Because
 * the widget shows a loading status until its fetch finishes, the tests poll the status text until
 * it changes. They then check the counts, the percent, the progress bar, the click targets, and
 * the texts for a missing token and a failed fetch.
 */
package com.rennorel.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import widgetservice.TodayService;

@RunWith(RobolectricTestRunner.class)
public class TodayWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private Path records;
    private HttpServer server;

    @Before
    public void startService() throws Exception {
        // The service rereads this file on every request, so rewriting it mid-test changes the
        // next refresh's result.
        records = Files.createTempFile("today", ".txt");
        // For token tok this gives done 3 (two required and one optional done habit) and required
        // 3, plans 1 of 2 done, and 25 focus minutes. The 50-minute session is not dated today, so
        // it is left out.
        Files.write(records, ("tok habit required done\ntok habit required done\ntok habit required open\n"
                + "tok habit optional done\ntok plan done\ntok plan open\ntok focus 25 " + LocalDate.now()
                + "\ntok focus 50 2020-01-01\n").getBytes());
        // Port 0 lets the system pick a free port, which is read back below.
        server = TodayService.start(0, records);
        System.setProperty("summit.today.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/today");
    }

    @After
    public void stopService() {
        server.stop(0);
        // The property is cleared so later tests do not reach a stopped server.
        System.clearProperty("summit.today.url");
    }

    private void saveToken(String json) throws Exception {
        Files.write(new File(app.getDataDir(), "widget-token.json").toPath(), json.getBytes());
    }

    private View widget(int id) {
        return shadowOf(widgets).getViewFor(id);
    }

    /**
     * The fetch finishes asynchronously. Each pass drains the main looper so posted view updates
     * apply, then waits 20 ms. This allows up to about 5 s (250 passes) before failing.
     */
    private String statusWhenLoaded(int id) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String status = ((TextView) widget(id).findViewById(R.id.today_status)).getText().toString();
            if (!status.equals("刷新中…")) return status;
            Thread.sleep(20);
        }
        fail("the widget never loaded");
        return null;
    }

    private String refresh(int id) throws InterruptedException {
        // Sends the same refresh action the ↻ button uses, then waits for the new result.
        app.sendBroadcast(new Intent(app, TodayWidgetProvider.class).setAction("com.rennorel.summit.WIDGET_REFRESH"));
        return statusWhenLoaded(id);
    }

    @Test
    public void updateFetchesRendersAndRefreshes() throws Exception {
        saveToken("{\"token\":\"tok\"}");
        int id = shadowOf(widgets).createWidget(TodayWidgetProvider.class, R.layout.widget_today);
        // Right after creation, before any fetch has answered, the loading text is shown.
        assertEquals("刷新中…", ((TextView) widget(id).findViewById(R.id.today_status)).getText().toString());
        assertEquals("达标 3/3 · 计划 1/2 · 专注 25 分钟", statusWhenLoaded(id));
        // 3 done of 3 required gives 100%.
        assertEquals("100%", ((TextView) widget(id).findViewById(R.id.today_percent)).getText().toString());

        // Now done is 5 (1 required and 4 optional) against 4 required, with no plans and no focus
        // records.
        Files.write(records, ("tok habit required done\ntok habit required open\ntok habit required open\n"
                + "tok habit required open\ntok habit optional done\ntok habit optional done\ntok habit optional done\n"
                + "tok habit optional done\n").getBytes());
        widget(id).findViewById(R.id.today_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 5/4 shows as 125% in the text, while the progress bar is expected to stop at 100.
        assertEquals("达标 5/4 · 计划 0/0 · 专注 0 分钟", statusWhenLoaded(id));
        assertEquals("125%", ((TextView) widget(id).findViewById(R.id.today_percent)).getText().toString());
        assertEquals(100, ((ProgressBar) widget(id).findViewById(R.id.today_progress)).getProgress());

        // Tapping the percent opens the app's MainActivity.
        widget(id).findViewById(R.id.today_percent).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginPromptAndRetryText() throws Exception {
        int id = shadowOf(widgets).createWidget(TodayWidgetProvider.class, R.layout.widget_today);
        // With no token file, no counts are shown; the percent reads "--".
        assertEquals("打开应用登录后自动同步", statusWhenLoaded(id));
        assertEquals("--", ((TextView) widget(id).findViewById(R.id.today_percent)).getText().toString());
        // A token of only spaces gets the same prompt as no token at all.
        saveToken("{\"token\":\"  \"}");
        assertEquals("打开应用登录后自动同步", refresh(id));

        // An unknown token gets a 401 from the service, which shows the retry text.
        saveToken("{\"token\":\"stranger\"}");
        assertEquals("数据拉取失败，点 ↻ 重试", refresh(id));
        saveToken("{\"token\":\"tok\"}");
        // With the server gone, the connection fails and shows the same retry text as a 401.
        server.stop(0);
        assertEquals("数据拉取失败，点 ↻ 重试", refresh(id));
    }
}
