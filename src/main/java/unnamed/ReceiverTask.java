/*
 * Carries a broadcast's context, intent and pending result to a background thread, then starts the
 * island countdown from the intent. Failures are only logged, and the pending result is finished
 * in every case so the broadcast does not stay open.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rennorel.summit.IslandController;

/**
 * IslandDemoReceiver's background work: starts the island countdown from the intent's extras
 * (seconds, label, mode, with the plugin's defaults) and always finishes the broadcast.
 */
public final class ReceiverTask implements Runnable {
    public final Context context;
    public final Intent intent;
    public final BroadcastReceiver.PendingResult pending;

    public ReceiverTask(Context context, Intent intent, BroadcastReceiver.PendingResult pending) {
        this.context = context;
        this.intent = intent;
        this.pending = pending;
    }

    @Override
    public void run() {
        try {
            // seconds defaults to 1500 and label may be absent; a null or blank mode becomes
            // media.
            String mode = intent.getStringExtra("mode");
            // The application context is stored for the controller, not the receiver's own
            // context.
            IslandController.appContext = context.getApplicationContext();
            // start itself turns a missing or blank label into "专注"; the mode must not be null.
            IslandController.INSTANCE.start(context, intent.getIntExtra("seconds", 1500),
                    intent.getStringExtra("label"), StringChecks.isBlank(mode) ? "media" : mode);
        } catch (Exception e) {
            Log.w("IslandDemoReceiver", "start failed: " + e);
        } finally {
            // Runs after success or failure; finishing the pending result ends the asynchronous
            // broadcast.
            pending.finish();
        }
    }
}
