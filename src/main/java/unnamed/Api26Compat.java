package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class Api26Compat {
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /** Notification channels exist from Android 8.0 (API 26). */
    public static void checkChannelApi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new UnsupportedOperationException("notification channels need API 26");
        }
    }
}
