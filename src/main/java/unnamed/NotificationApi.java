/*
 * Creates notification builders that work on both sides of Android 8.0's channel requirement.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public final class NotificationApi {
    /** A builder on the countdown's channel, focus_island; below Android 8.0 one without a channel. */
    public static Notification.Builder newBuilder(Context context) {
        // SDK_INT below 26 has no channel constructor, so the older constructor is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return new Notification.Builder(context);
        return new Notification.Builder(context, "focus_island");
    }
}
