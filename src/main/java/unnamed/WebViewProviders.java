/*
 * Loads the installed WebView's support-library glue once by reflection, and wraps the per-view
 * providers from it in boundary proxies.
 */
package unnamed;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public final class WebViewProviders {
    /** The installed WebView's support-library glue, or null where it ships none. */
    static final WebViewProviderFactoryBoundaryInterface factory = loadFactory();

    private static WebViewProviderFactoryBoundaryInterface loadFactory() {
        try {
            // Looked up through the WebView's own class loader, without running the class's static
            // initializers.
            Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                    WebView.getWebViewClassLoader());
            // The glue's factory method returns an InvocationHandler, and the cast wraps it in a
            // proxy implementing the factory interface.
            return BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderFactoryBoundaryInterface.class,
                    (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null));
        } catch (Throwable e) {
            return null;
        }
    }

    public static ProviderAdapter getAdapter(WebView webView) {
        // Needs a non-null factory. The handler that createWebView returns for this view is
        // wrapped the same way.
        return new ProviderAdapter(BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderBoundaryInterface.class,
                factory.createWebView(webView)));
    }
}
