/*
 * A WebViewClient whose only addition is a number for each instance.
 */
package com.rennorel.summit;

import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
    /**
     * Counts instances in this process, so the first client gets 1 and the next gets 2.
     */
    private static int created;

    /** Tells the native core which client a message came through. */
    public final int clientId = ++created;
}
