package unnamed;

import android.webkit.WebChromeClient;

/** The watch page's chrome client: the WebView's defaults. */
public final class WatchChromeClient extends WebChromeClient {
}
