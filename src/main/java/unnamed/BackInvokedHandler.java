package unnamed;

import android.app.Activity;
import android.window.OnBackInvokedCallback;

/** The back gesture does what the activity's back does. */
public final class BackInvokedHandler implements OnBackInvokedCallback {
    public final Activity activity;

    public BackInvokedHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackInvoked() {
        activity.onBackPressed();
    }
}
