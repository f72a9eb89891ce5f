package unnamed;

import android.os.PowerManager;

public final class PowerCompat {
    /** The thermal headroom now (API 30+); NaN when the device cannot tell. */
    public static float thermalHeadroom(PowerManager power) {
        return power.getThermalHeadroom(0);
    }
}
