/*
 * Answers whether the installed WebView supports a named feature by asking the provider factory.
 * Feature wraps a name so a check reads as messageListener.isSupportedByWebView().
 */
package unnamed;

import java.util.Arrays;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/**
 * WebView features, as the installed WebView's support-library glue reports them.
 */
public final class WebFeatures {
    public static final Feature messageListener = new Feature("WEB_MESSAGE_LISTENER");

    public static boolean isSupported(String feature) {
        WebViewProviderFactoryBoundaryInterface factory = WebViewProviders.factory;
        // A missing factory means no support. Otherwise the name must match an entry exactly, and
        // the list is fetched again on each call.
        return factory != null && Arrays.asList(factory.getSupportedFeatures()).contains(feature);
    }

    public static final class Feature {
        public final String name;

        public Feature(String name) {
            this.name = name;
        }

        public boolean isSupportedByWebView() {
            return isSupported(name);
        }
    }
}
