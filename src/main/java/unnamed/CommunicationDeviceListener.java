package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/** Tells the UI when the communication device changes (API 31+). */
public final class CommunicationDeviceListener implements AudioManager.OnCommunicationDeviceChangedListener {
    @Override
    public void onCommunicationDeviceChanged(AudioDeviceInfo device) {
        AudioRouteManager.notifyRouteChanged();
    }
}
