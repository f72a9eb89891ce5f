package unnamed;

import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import net.welvino.app.VoiceService;

/**
 * A headset or media button pressed while no activity takes it: the first press of play/pause,
 * the headset hook, play or pause toggles mute, as MainActivity's keys do.
 */
public final class MediaButtonCallback extends MediaSession.Callback {
    public final VoiceService service;

    public MediaButtonCallback(VoiceService service) {
        this.service = service;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
        KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
        if (event == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode != 85 && keyCode != 79 && keyCode != 126 && keyCode != 127) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            service.handleAction("mute");
        }
        return true;
    }
}
