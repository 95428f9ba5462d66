// Stand-in for the app's native (Rust) core, which is not part of this project: it records and
// logs what reaches it.
package com.rennorel.summit;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Rust {
    /** What reached the core, one line a call, oldest first. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private static void receive(String call) {
        received.add(call);
        Log.i("Rust", call);
    }

    public static void ipc(String webViewId, int clientId, String message) {
        receive("ipc " + webViewId + " " + clientId + " " + message);
    }

    public static void onFirstActivityCreate() {
        receive("onFirstActivityCreate");
    }

    public static void onFirstActivityCreateWry() {
        receive("onFirstActivityCreateWry");
    }
}
