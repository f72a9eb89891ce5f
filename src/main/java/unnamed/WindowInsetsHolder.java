/*
 * A shared single instance that builds a WindowInsetsState from the current window metrics of the
 * context's WindowManager. getCurrentWindowMetrics needs API 30 or later.
 */
package unnamed;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class WindowInsetsHolder {
    public static final WindowInsetsHolder instance = new WindowInsetsHolder();

    public final WindowInsetsState currentInsets(Context context) {
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        return new WindowInsetsState(windowInsets);
    }
}
