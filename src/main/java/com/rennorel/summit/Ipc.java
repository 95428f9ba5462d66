/*
 * Connects a RustWebView's page to native code under the name "ipc": strings posted from
 * JavaScript reach Rust.ipc together with the view id and client id. When the WebView supports the
 * web message listener feature, a listener is registered for every origin ("*"). Otherwise this
 * object is exposed as a JavaScript interface, and postMessage becomes the entry point.
 */
package com.rennorel.summit;

import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import unnamed.IpcListener;
import unnamed.MessageListenerBridge;
import unnamed.ProviderAdapter;
import unnamed.WebFeatures;
import unnamed.WebViewProviders;

public final class Ipc {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final RustWebView webView;
    public final RustWebViewClient webViewClient;

    public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
        this.webView = webView;
        this.webViewClient = webViewClient;

        if (WebFeatures.isSupported("WEB_MESSAGE_LISTENER")) {
            Set<String> allowedOrigins = Collections.singleton("*");
            IpcListener listener = new IpcListener(this);

            // If the feature is reported as supported but the WebView provider lacks it,
            // construction throws rather than falling back to the JavaScript interface.
            if (WebFeatures.messageListener.isSupportedByWebView()) {
                ProviderAdapter provider = WebViewProviders.getAdapter(webView);
                WebViewProviderBoundaryInterface boundary = provider.boundary;
                String[] origins = allowedOrigins.toArray(new String[0]);
                MessageListenerBridge bridge = new MessageListenerBridge(listener);
                boundary.addWebMessageListener("ipc", origins, BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(bridge));
            } else {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
        } else {
            webView.addJavascriptInterface(this, "ipc");
        }
    }

    @JavascriptInterface
    public final void postMessage(String str) {
        // Null messages are dropped; every other string is forwarded tagged with the view id and
        // client id.
        if (str != null) {
            Rust.ipc(webView.getWebViewId(), webViewClient.clientId, str);
        }
    }
}
