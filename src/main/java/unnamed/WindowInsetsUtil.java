/*
 * Wraps a view's root window insets in a WindowInsetsState, then has its impl record those insets,
 * the root view's bounds and the root view before finishing setup. Returns null when the view has
 * no root insets, for example when it is not attached.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsUtil {
    public static WindowInsetsState getRootInsets(View view) {
        WindowInsetsState insets;
        WindowInsets rootWindowInsets = view.getRootWindowInsets();
        if (rootWindowInsets == null) {
            insets = null;
        } else {
            insets = new WindowInsetsState(rootWindowInsets);
        }
        if (insets == null) {
            return null;
        }
        InsetsImpl impl = insets.impl;
        impl.setRootInsets(insets);
        View rootView = view.getRootView();
        impl.copyRootBounds(rootView);
        impl.setRootView(rootView);
        impl.finishRootSetup();
        return insets;
    }
}
