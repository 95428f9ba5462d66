// Stand-in: the WebView support-library boundary that an installed WebView's glue implements
// (only the members the app's web-message path calls).
package org.chromium.support_lib_boundary;

public interface WebMessageBoundaryInterface {
    String getData();
}
