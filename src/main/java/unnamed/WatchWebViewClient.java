package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.welvino.app.WatchActivity;

/** Keeps the watch page on allowed addresses: any other navigation is refused. */
public final class WatchWebViewClient extends WebViewClient {
    public final WatchActivity activity;

    public WatchWebViewClient(WatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return !WatchUrls.isAllowed(request.getUrl());
    }
}
