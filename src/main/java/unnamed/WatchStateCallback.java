package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import net.welvino.app.WatchActivity;

/**
 * Takes the page's "state|info" after the watch screen comes back: the page is asked once until
 * the next pause, the system bars are hidden again, and the UI gets the answer as "watchState".
 */
public final class WatchStateCallback implements ValueCallback<String> {
    public final WatchActivity activity;
    public final WebView webView;

    public WatchStateCallback(WatchActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onReceiveValue(String value) {
        activity.queryAllowed = true;
        activity.handler.post(activity.hideTask);
        // evaluateJavascript hands back the script's string as a JSON literal.
        String state = value == null || value.length() < 2 ? "" : value.substring(1, value.length() - 1);
        JsBridge.emit("watchState", state);
    }
}
