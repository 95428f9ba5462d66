/*
 * Builds the activity's single screen: a RustWebView named main, with a RustWebViewClient and an
 * Ipc bound to both, set as the content view. Back presses walk the page's history unless the
 * subclass claims the key. The static block registers a process observer before any instance
 * exists.
 */
package com.rennorel.summit;

import android.os.Bundle;

import unnamed.HostActivity;

/**
 * Hosts the app's web view: builds the RustWebView, its client and the ipc bridge, and shows it.
 */
public abstract class WryActivity extends HostActivity {
    static {
        // The native core hears of the process's first activity through this observer.
        HostActivity.observeProcess(WryLifecycleObserver.INSTANCE);
    }

    private RustWebView webView;

    /** True when the subclass handles the back key itself. */
    public abstract boolean isCustomBackHandled();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new RustWebView(this, "main");
        RustWebViewClient client = new RustWebViewClient();
        webView.setWebViewClient(client);
        // Not stored here; tests reach it as the web view's "ipc" JavaScript interface, and its
        // messages carry this client's id.
        new Ipc(webView, client);
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page's history first, then closes the activity.
        if (!isCustomBackHandled() && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
