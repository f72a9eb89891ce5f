package unnamed;

import android.net.wifi.WifiManager;

import net.welvino.app.VoiceService;

/** Takes the service's high-performance Wi-Fi lock, which onCreate creates but does not take. */
public final class ServiceTask implements Runnable {
    public final VoiceService service;

    public ServiceTask(VoiceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        WifiManager.WifiLock lock = service.perfWifiLock;
        if (lock != null) {
            lock.acquire();
        }
    }
}
