/*
 * Ends the activity it was built with on any click; the clicked view is ignored.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/** The close button ends the screen. */
public final class CloseClickListener implements View.OnClickListener {
    public final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This only marks the screen finishing; its teardown follows later.
        activity.finish();
    }
}
