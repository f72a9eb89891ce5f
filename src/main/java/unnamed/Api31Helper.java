package unnamed;

import android.app.Notification;

/** API 31+: the call notification shows at once, without the foreground delay. */
public final class Api31Helper {
    public static void configure(Notification.Builder builder) {
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
