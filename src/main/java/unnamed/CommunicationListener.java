package unnamed;

import android.media.AudioManager;

/** Whether a phone call has taken the audio, and the listener that tells it. */
public final class CommunicationListener {
    public volatile boolean value;
    /** The registered ModeChangeListener (API 31+), or null. */
    public ModeChangeListener modeListener;
    /** The registered CallStateListener (before API 31), or null. */
    public CallStateListener phoneListener;

    public void setInCall(boolean inCall) {
        this.value = inCall;
    }

    /** Ringing, in a phone call or screening one; the app's own communication mode is not. */
    public static boolean isCallMode(int mode) {
        return mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_CALL_SCREENING;
    }
}
