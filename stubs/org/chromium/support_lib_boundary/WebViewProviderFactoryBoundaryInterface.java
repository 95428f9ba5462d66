// Stand-in: the WebView support-library boundary that an installed WebView's glue implements
// (only the members the app's web-message path calls).
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    /** A handler for the WebViewProviderBoundaryInterface of this web view. */
    InvocationHandler createWebView(WebView webView);

    String[] getSupportedFeatures();
}
