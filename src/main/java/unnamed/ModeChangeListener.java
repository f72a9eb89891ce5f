/*
 * Sets the shared in-call flag on each audio mode change, true only for ringing, phone-call or
 * screening modes.
 */
package unnamed;

import android.media.AudioManager;

public final class ModeChangeListener implements AudioManager.OnModeChangedListener {
    public final CommunicationListener state;

    public ModeChangeListener(CommunicationListener state) {
        this.state = state;
    }

    @Override
    public void onModeChanged(int mode) {
        state.setInCall(CommunicationListener.isCallMode(mode));
    }
}
