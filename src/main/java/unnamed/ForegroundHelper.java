package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.os.Build;

/** API 29+: the voice service goes foreground as a microphone service (API 30+) under id 1. */
public final class ForegroundHelper {
    public static void startForeground(Service service, Notification notification) {
        int type = Build.VERSION.SDK_INT >= 30 ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0;
        service.startForeground(1, notification, type);
    }
}
