/*
 * A WebView that carries a fixed string id and has JavaScript turned on as it is built.
 */
package com.rennorel.summit;

import android.content.Context;
import android.webkit.WebView;

public class RustWebView extends WebView {
    /**
     * Set once; WryActivity passes "main", and the ipc path reports it with each message.
     */
    private final String webViewId;

    public RustWebView(Context context, String webViewId) {
        super(context);
        this.webViewId = webViewId;
        getSettings().setJavaScriptEnabled(true);
    }

    public String getWebViewId() {
        return webViewId;
    }
}
