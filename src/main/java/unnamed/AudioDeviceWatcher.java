package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/** Refreshes the route whenever an audio device comes or goes. */
public final class AudioDeviceWatcher extends AudioDeviceCallback {
    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        AudioRouteManager.refreshRoute();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        AudioRouteManager.refreshRoute();
    }
}
