/*
 * Holds the boundary proxy that WebViewProviders.getAdapter builds for one web view.
 */
package unnamed;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * One web view's side of the installed WebView's support-library glue.
 */
public final class ProviderAdapter {
    /**
     * A proxy over the glue's handler for this web view.
     */
    public final WebViewProviderBoundaryInterface boundary;

    public ProviderAdapter(WebViewProviderBoundaryInterface boundary) {
        this.boundary = boundary;
    }
}
