package unnamed;

import android.view.View;

import net.welvino.app.WatchActivity;

/** Hides the system bars of the watch screen again. */
public final class DeferredTask implements Runnable {
    /** Full screen: status and navigation bars hidden until a swipe shows them for a while. */
    public static final int HIDDEN_BARS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    public final WatchActivity activity;

    public DeferredTask(WatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getWindow().getDecorView().setSystemUiVisibility(HIDDEN_BARS);
    }
}
