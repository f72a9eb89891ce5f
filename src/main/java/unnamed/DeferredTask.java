package unnamed;

import net.welvino.app.WatchActivity;

/** Hides the system bars of the watch screen again. */
public final class DeferredTask implements Runnable {
    public final WatchActivity activity;

    public DeferredTask(WatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getWindow().getDecorView().setSystemUiVisibility(5382);
    }
}
