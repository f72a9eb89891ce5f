/*
 * Keeps one process-wide connection type string. watch reads it once from the active network, then
 * registers a default-network callback that rewrites it on capability changes and sets "none" when
 * the network is lost. Every write happens under lock, and a non-null callback field is the
 * once-only guard.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/** The current connection type, kept up to date from the app's start. */
public final class NetworkState {
    public static final Object lock = new Object();
    /** "wifi", "cellular", "ethernet", "vpn", "bluetooth", "other" or "none". */
    public static String type = "none";
    public static Context context;
    private static ConnectivityManager.NetworkCallback callback;

    /** Reads the type now and follows the default network from then on; once per process. */
    public static void watch(Context ctx) {
        ConnectivityManager cm;
        synchronized (lock) {
            // A second call returns here even with a different context, so the first context
            // stays.
            if (callback != null) {
                return;
            }
            context = ctx.getApplicationContext();
            cm = context.getSystemService(ConnectivityManager.class);
            type = typeOf(cm.getNetworkCapabilities(cm.getActiveNetwork()));
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
                    synchronized (lock) {
                        type = typeOf(caps);
                    }
                }

                @Override
                public void onLost(Network network) {
                    synchronized (lock) {
                        type = "none";
                    }
                }
            };
        }
        // Registration runs outside the lock, so the callback's own locked writes never wait on
        // this call.
        cm.registerDefaultNetworkCallback(callback);
    }

    public static String typeOf(NetworkCapabilities caps) {
        if (caps == null) {
            return "none";
        }
        // The order sets precedence: capabilities with both VPN and Wi-Fi transports give "vpn",
        // and Wi-Fi plus cellular gives "wifi".
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "vpn";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return "bluetooth";
        }
        // Capabilities with none of the listed transports land here.
        return "other";
    }
}
