package unnamed;

import android.net.Uri;

import java.util.Locale;

/** Which addresses the watch screen may show. */
public final class WatchUrls {
    /** Only https with a host. */
    public static boolean isAllowed(Uri uri) {
        String host = uri.getHost();
        return "https".equals(uri.getScheme()) && host != null && !host.isEmpty();
    }

    /** One spelling per host: lower case, without the default https port. */
    public static String normalizeHost(String authority) {
        String host = authority.toLowerCase(Locale.ROOT);
        return host.endsWith(":443") ? host.substring(0, host.length() - 4) : host;
    }
}
