package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;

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
        listener.onPostMessage(BoundaryInvocationHandler.as(WebMessageBoundaryInterface.class, message).getData());
    }
}
