package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Before API 31: a ringing or active phone call counts as in call. */
public final class CallStateListener extends PhoneStateListener {
    public final CommunicationListener state;

    public CallStateListener(CommunicationListener state) {
        this.state = state;
    }

    @Override
    public void onCallStateChanged(int callState, String phoneNumber) {
        state.setInCall(callState != TelephonyManager.CALL_STATE_IDLE);
    }
}
