/*
 * Adapts the WebView's web-message listener callback to the app's IpcListener, so messages on this
 * path reach Ipc.postMessage just as JavaScript-interface calls do.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * The web-message listener as the WebView side calls it; hands each message's text to the IpcListener.
 */
public final class MessageListenerBridge implements WebMessageListenerBoundaryInterface {
    public final IpcListener listener;

    public MessageListenerBridge(IpcListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxy) {
        // The message arrives as a raw InvocationHandler. castToSuppLibClass wraps it in a
        // WebMessageBoundaryInterface proxy so that getData can be called. Only that text is
        // passed on; the other arguments go unused.
        listener.onPostMessage(BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageBoundaryInterface.class, message).getData());
    }

    /** Only a message's text is read, so no optional message features are asked for. */
    @Override
    public String[] getSupportedFeatures() {
        return new String[0];
    }
}
