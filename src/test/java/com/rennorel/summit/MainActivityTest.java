package com.rennorel.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void clearHost() {
        PluginManager.b.clear();
        PluginManager.c = null;
        PluginManager.d.clear();
        Rust.received.clear();
    }

    @Test
    public void launcherOpensTheWebViewAndRegistersWithThePluginManager() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rennorel.summit");
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        RustWebView webView = (RustWebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("main", webView.getWebViewId());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof RustWebViewClient);
        assertTrue(shadowOf(webView).getJavascriptInterface("ipc") instanceof Ipc);
        assertSame(activity, PluginManager.c);
        assertTrue(PluginManager.b.containsKey(activity));
        assertEquals(List.of("onFirstActivityCreate", "onFirstActivityCreateWry"), Rust.received);
    }
}
