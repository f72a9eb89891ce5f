/*
 * FrameLayout base built with a null Context; subclasses define layoutChild.
 */
package unnamed;

import android.widget.FrameLayout;

public abstract class ResizableFrame extends FrameLayout {

    protected ResizableFrame() {
        super(null);
    }

    public abstract void layoutChild(FrameLayout.LayoutParams params);
}
