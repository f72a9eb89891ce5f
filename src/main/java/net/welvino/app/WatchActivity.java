/*
 * Shows one allowed URL full-screen in a WebView, with a close button overlaid at the top-left.
 * onCreate refuses restored launches and any URL WatchUrls.isAllowed rejects, stores the URL's
 * authority in allowedHost, registers the activity in the static instance and loads the page.
 * After the first resume, whenever queryAllowed is false, it runs a script that reads the page's
 * vkWatchState and vkWatchInfo functions and hands the result to WatchStateCallback. onDestroy
 * detaches and destroys the WebView, clears the static reference, resets watchOpen and emits
 * "watchClosed" through JsBridge.
 */
package net.welvino.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.CloseClickListener;
import unnamed.DeferredTask;
import unnamed.JsBridge;
import unnamed.WatchChromeClient;
import unnamed.WatchStateCallback;
import unnamed.WatchUrls;
import unnamed.WatchWebViewClient;

/** 全屏 WebView 观看页。 */
public final class WatchActivity
extends Activity {
    public static WatchActivity instance;
    public static volatile boolean watchOpen;
    public Long startTime;
    /**
     * False until the first onResume, which follows the initial load and is skipped.
     */
    public boolean resumedOnce;
    public String allowedHost;
    /**
     * Cleared on every pause; onResume queries the page only while it is false.
     */
    public boolean queryAllowed;
    public WebView webView;
    public FrameLayout rootLayout;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Removed from handler in onDestroy so it cannot run after teardown.
     */
    public final DeferredTask hideTask = new DeferredTask(this);

    public final WebView createWebView() {
        WebView view = new WebView(this);
        // JavaScript and DOM storage are on and autoplay needs no gesture, while file and content
        // access are off.
        view.setBackgroundColor(Color.BLACK);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportMultipleWindows(false);
        view.setWebViewClient(new WatchWebViewClient(this));
        view.setWebChromeClient(new WatchChromeClient());
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any restored launch finishes at once; the url extra is also removed after loading, so a
        // restored instance would have nothing to load anyway.
        if (savedInstanceState != null) {
            this.finish();
            return;
        }
        String url = this.getIntent().getStringExtra("url");
        // A missing extra parses as an empty Uri, which WatchUrls.isAllowed then decides on.
        Uri u = Uri.parse(url != null ? url : "");
        if (!WatchUrls.isAllowed(u)) {
            this.finish();
            return;
        }
        this.allowedHost = u.getAuthority();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().getDecorView().setSystemUiVisibility(DeferredTask.HIDDEN_BARS);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        this.rootLayout = root;
        WebView view = this.createWebView();
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = this.getResources().getDisplayMetrics().density;
        TextView closeButton = new TextView(this);
        closeButton.setText("✕");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(20.0f);
        closeButton.setTypeface(Typeface.DEFAULT_BOLD);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setBackgroundColor(1711276032);
        closeButton.setContentDescription(null);
        closeButton.setOnClickListener(new CloseClickListener(this));
        // Sizes scale by density: at density 2.0 the button is 88px square with 24px top and left
        // margins.
        int size = (int)(44.0f * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        int margin = (int)(12.0f * density);
        params.setMargins(margin, margin, 0, 0);
        root.addView(closeButton, params);
        this.setContentView(root);
        this.webView = view;
        // Set only after the view hierarchy exists, so holders of instance always see a WebView in
        // place.
        WatchActivity.instance = this;
        view.loadUrl(u.toString());
        this.getIntent().removeExtra("url");
    }

    @Override
    public final void onDestroy() {
        this.handler.removeCallbacks(this.hideTask);
        WebView webView = this.webView;
        if (webView != null) {
            ViewParent parent = webView.getParent();
            // The WebView is detached from its parent before being blanked and destroyed.
            ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (group != null) {
                group.removeView(webView);
            }
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        this.webView = null;
        if (WatchActivity.instance == this) {
            WatchActivity.instance = null;
        }
        // Reset on every destroy, including instances that finished early in onCreate.
        watchOpen = false;
        JsBridge.emit("watchClosed", null);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.queryAllowed = false;
        WebView wv = this.webView;
        if (wv != null) {
            wv.onPause();
        }
    }

    // 首次恢复跳过；之后每次回前台读一次页面暴露的观看状态。
    @Override
    public final void onResume() {
        super.onResume();
        WebView wv = this.webView;
        if (wv == null) {
            return;
        }
        wv.onResume();
        // The first resume only resumes the WebView; later ones may query the page.
        if (!this.resumedOnce) {
            this.resumedOnce = true;
            return;
        }
        if (!this.queryAllowed) {
            // The script returns "state|info", with each part empty when its function is missing,
            // and "" if either call throws; a page whose state function returns "paused" and which
            // has no info function yields "paused|".
            wv.evaluateJavascript("(function(){try{var f=window.vkWatchState,g=window.vkWatchInfo;return (typeof f==='function'?String(f()):'')+'|'+(typeof g==='function'?String(g()||''):'')}catch(e){return ''}})()", new WatchStateCallback(this, wv));
            return;
        }
    }
}
