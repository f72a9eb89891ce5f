/*
 * Keeps accessibility state in step when touch exploration is switched on or off. Nothing happens
 * while the bridge's t_2 flag is set. When exploration turns off, it calls j(false) and, if the
 * bridge holds a node in o, sends event 256 for that node's id and clears o. Then, if a listener
 * is set, it decides whether the host view may skip drawing.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final io.flutter.view.b bridge;
    public final AccessibilityManager accessibilityManager;

    public TouchExplorationListener(io.flutter.view.b bridge, AccessibilityManager accessibilityManager) {
        this.bridge = bridge;
        this.accessibilityManager = accessibilityManager;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean touchExplorationEnabled) {
        io.flutter.view.b bridge = this.bridge;
        if (bridge.t_2) {
            return;
        }
        if (!touchExplorationEnabled) {
            bridge.j(false);
            AccessibilityNode node = bridge.o;
            if (node != null) {
                // AccessibilityEvent.TYPE_VIEW_HOVER_EXIT
                bridge.g(node.id, 256);
                bridge.o = null;
            }
        }
        AccessibilityStateListener listener = bridge.r_2;
        if (listener != null) {
            boolean isEnabled = this.accessibilityManager.isEnabled();
            FlutterHostView view = (FlutterHostView) listener.view;
            // With software rendering the view always draws, whatever the accessibility state.
            if (view.engine.b.a.getIsSoftwareRenderingEnabled()) {
                view.setWillNotDraw(false);
                return;
            }
            boolean willNotDraw = false;
            // willNotDraw is true only when both accessibility and touch exploration are off. For
            // example, with exploration off but accessibility on, the view keeps drawing.
            if (!isEnabled && !touchExplorationEnabled) {
                willNotDraw = true;
            }
            view.setWillNotDraw(willNotDraw);
        }
    }
}
