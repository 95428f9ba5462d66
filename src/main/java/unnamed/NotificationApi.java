package unnamed;

import android.app.Notification;
import android.content.Context;

public final class NotificationApi {
    public static void prepareChannel() {
        Api26Compat.checkChannelApi();
    }

    /** A builder on the countdown's channel, focus_island. */
    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, "focus_island");
    }
}
