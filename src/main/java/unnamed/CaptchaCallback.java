/*
 * Forwards each received value, cast to String, to one of two static receivers. Mode 0 picks the
 * first, and any other mode picks the second.
 */
package unnamed;

import android.webkit.ValueCallback;

import com.geetest.captcha.views.a$b$a;

public final class CaptchaCallback implements ValueCallback {
    public final int mode;

    public CaptchaCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        switch (mode) {
            case 0:
                a$b$a.a((String) obj);
                return;
            default:
                com.geetest.captcha.e.a((String) obj);
                return;
        }
    }
}
