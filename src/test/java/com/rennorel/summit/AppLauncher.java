/*
 * Launches whatever activity the app's launcher intent names, under Robolectric, then loads two
 * plugins. It prints the window title, the web view's id and JavaScript setting, the loaded
 * plugins, what the native core was sent and the island plugin's status reply. It asserts nothing;
 * the output is for reading.
 */
package com.rennorel.summit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import app.tauri.plugin.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android's launcher does and prints what it shows; not part of
 * the test run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the intent's component, so a different launcher activity is
        // followed without edits.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the web view exists before it is looked up
        // below.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Tauri's core loads the app's plugins for the activity.
        PluginManager.a.load("island", IslandPlugin.class);
        PluginManager.a.load("updater", UpdaterPlugin.class);

        // Expects the RustWebView to be the first child of the activity's content view.
        RustWebView webView = (RustWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("on screen: " + activity.getTitle() + " (" + type.getSimpleName() + ") showing web view '"
                + webView.getWebViewId() + "', JavaScript " + webView.getSettings().getJavaScriptEnabled());
        System.out.println("plugins loaded: " + PluginManager.d.keySet());
        System.out.println("native core received: " + Rust.received);
        System.out.println("island status: " + PluginManager.a.run("island", "status", "{}").resolved);
    }
}
