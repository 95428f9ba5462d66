/*
 * Robolectric tests of MainActivity as launched. They check its window flags, the web view wiring
 * and the process observers' first-create messages to the native core. They also check how a new
 * intent reaches registered plugins and how destroying activities changes PluginManager's static
 * fields. Finally, they check that page messages reach the native core through both the ipc
 * JavaScript interface and the web-message listener bridge.
 */
package com.rennorel.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.IpcListener;
import unnamed.MessageListenerBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void clearHost() {
        // The static PluginManager and Rust.received state is reset so each test's assertions see
        // only its own entries.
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

        // The window must show over the lock screen and turn the screen on.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        RustWebView webView = (RustWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("main", webView.getWebViewId());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof RustWebViewClient);
        assertTrue(shadowOf(webView).getJavascriptInterface("ipc") instanceof Ipc);
        assertSame(activity, PluginManager.c);
        assertTrue(PluginManager.b.containsKey(activity));
        // Exactly these two first-create messages are expected, in this order.
        assertEquals(List.of("onFirstActivityCreate", "onFirstActivityCreateWry"), Rust.received);
    }

    @Test
    public void newIntentReachesEveryPluginAndDestroyMovesTheCurrentActivity() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> seen = new ArrayList<>();
        for (String name : new String[]{"one", "two"}) {
            // Both anonymous plugins are created on the first activity, and their c override
            // records each intent it gets.
            PluginManager.d.put(name, new PluginHandle(new Plugin(first.get()) {
                @Override
                public void c(Intent intent) {
                    seen.add(name + " " + intent.getAction());
                }
            }));
        }
        // The intent is delivered to the second activity, and both plugins are expected to see it,
        // one before two.
        second.newIntent(new Intent("com.rennorel.summit.OPEN"));
        assertEquals(List.of("one com.rennorel.summit.OPEN", "two com.rennorel.summit.OPEN"), seen);

        assertSame(second.get(), PluginManager.c);
        // After each destroy, the assertions compare PluginManager.c and b with the activities
        // still alive.
        second.destroy();
        assertSame(first.get(), PluginManager.c);
        assertEquals(1, PluginManager.b.size());
        first.destroy();
        assertNull(PluginManager.c);
    }

    @Test
    public void pageMessagesReachTheNativeCore() throws Throwable {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RustWebView webView = (RustWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The client's id is read back so the expected message text can include it.
        int clientId = ((RustWebViewClient) shadowOf(webView).getWebViewClient()).clientId;
        Ipc ipc = (Ipc) shadowOf(webView).getJavascriptInterface("ipc");
        Rust.received.clear();
        ipc.postMessage("{\"cmd\":\"ping\"}");
        // A null message adds nothing to Rust.received.
        ipc.postMessage(null);
        // Each message reaches the core as ipc, then the web view id, the client id and the text.
        assertEquals(List.of("ipc main " + clientId + " {\"cmd\":\"ping\"}"), Rust.received);

        // A device's WebView delivers through the web-message listener instead.
        InvocationHandler message = (proxy, method, args) -> "from listener";
        // The bridge is wrapped in an InvocationHandler and cast back to the listener interface,
        // so the call passes through the same reflection proxy a WebView would use.
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageListenerBoundaryInterface.class,
                BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new MessageListenerBridge(new IpcListener(ipc))))
                .onPostMessage(webView, message, null, true, null);
        // Index 1, after the ping recorded first.
        assertEquals("ipc main " + clientId + " from listener", Rust.received.get(1));
    }
}
