/*
 * Forwards each posted message's text unchanged to its Ipc's postMessage.
 */
package unnamed;

import com.rennorel.summit.Ipc;

public final class IpcListener {
    public final Ipc ipc;

    public IpcListener(Ipc ipc) {
        this.ipc = ipc;
    }

    public void onPostMessage(String data) {
        ipc.postMessage(data);
    }
}
