/*
 * Frame callback that, when it runs, does not install the profile during the frame but schedules a
 * ProfileInstallTask for the given context on the main looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;

public final class DelayedProfileInstaller implements Choreographer.FrameCallback {
    public final Context context;

    public DelayedProfileInstaller(ProfileInstallerInitializer initializer, Context context) {
        this.context = context;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // Messages from an asynchronous handler are not held back by sync barriers on the main
        // queue.
        Handler handler = Handler.createAsync(Looper.getMainLooper());
        Runnable task = new ProfileInstallTask(this.context, 0);
        // Post the task after 5 seconds plus a random jitter of up to one second
        int jitterBound = 1000;
        Random random = new Random();
        int bound = Math.max(jitterBound, 1);
        // nextInt(1000) returns 0 to 999, so the task runs 5000 to 5999 ms after the frame.
        int jitter = random.nextInt(bound);
        int baseDelay = 5000;
        handler.postDelayed(task, (long) (jitter + baseDelay));
    }
}
