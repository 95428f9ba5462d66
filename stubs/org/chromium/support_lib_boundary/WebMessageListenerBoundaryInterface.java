// Stand-in: the WebView support-library boundary that an installed WebView's glue implements
// (only the members the app's web-message path calls).
package org.chromium.support_lib_boundary;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebMessageListenerBoundaryInterface {
    /** message: a handler for WebMessageBoundaryInterface. */
    void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxy);
}
