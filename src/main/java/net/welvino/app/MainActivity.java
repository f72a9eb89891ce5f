/*
 * Runs the app's native shell activity: while the voice service runs, it turns the listed media
 * keys into a mute toggle for the page, and it starts the foreground voice service or refreshes
 * its notification. It also carries a deferred APK update install. A request sits in pendingApk,
 * survives recreation through the saved-instance bundle, and is consumed on the next resume. That
 * resume checks install permission and confirms the file lies under the updates directory before
 * the installer opens, and installStatus records the outcome. A permission result resolves one
 * stored callback, and a stored MicRequest supplies the title and mute flag for starting the
 * service.
 */
package net.welvino.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import unnamed.ActivityState;
import unnamed.Api33Helper;
import unnamed.AudioRouteManager;
import unnamed.BackInvokedHandler;
import unnamed.BaseActivity;
import unnamed.ChannelMessenger;
import unnamed.JsBridge;
import unnamed.LinkStore;
import unnamed.MessageBus;
import unnamed.MicRequest;
import unnamed.NetworkState;
import unnamed.ResultCallback;
import unnamed.VoiceMethodHandler;

/** 轻原生外壳。 */
public final class MainActivity
extends BaseActivity {
    public static final int INITIAL_STATE = 0;
    /**
     * APK path waiting to be installed; restored in onCreate and cleared in onResume as soon as it
     * is read, so each request is attempted at most once.
     */
    public String pendingApk;
    /**
     * Reset to null on every resume; becomes "denied" when installs from this app aren't allowed,
     * "installer" once the installer is launched, and stays null otherwise.
     */
    public String installStatus;
    public MicRequest pendingMicRequest;
    /**
     * One-shot: onRequestPermissionsResult nulls it before resolving, so a later result with no
     * new callback does nothing.
     */
    public ResultCallback permissionCallback;
    public final ActivityState stateHolder = new ActivityState();

    /** The page's channel: its calls go to VoiceMethodHandler, and JsBridge sends over it. */
    @Override
    public final void configureEngine(MessageBus bus) {
        ChannelMessenger channel = new ChannelMessenger(bus, "welvino/native");
        channel.setHandler(new VoiceMethodHandler(this));
        JsBridge.target = channel;
        NetworkState.watch(this);
        AudioRouteManager.init(this);
    }

    @Override
    public final void cleanUpEngine(MessageBus bus) {
        JsBridge.target = null;
    }

    // 语音服务在跑时，耳机/媒体键都当作闭麦切换，按住重复的不算。
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // With no running service instance, every key takes the default dispatch.
        if (VoiceService.instance != null) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                // Only the first event of a press, with repeat count zero, emits the toggle;
                // holding the key does not toggle repeatedly.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    JsBridge.emit("action", "mute");
                }
                // Every event of these keys is consumed while the service runs, including releases
                // and repeats, so none reach the default handling.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final void installApk(File apk) {
        // The content URI uses authority package name plus ".files"; FileProvider.getUriForFile
        // throws if no provider path under that authority covers the file, and onResume catches
        // that.
        Intent intent = new Intent("android.intent.action.VIEW")
                .setDataAndType(FileProvider.getUriForFile(
                        this, this.getPackageName() + ".files", apk),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivity(intent);
    }

    public final boolean startVoiceService(boolean muted, String title) {
        try {
            // The statics are written before either branch, because the service's notification is
            // built from them whether it is refreshed now or created later.
            VoiceService.callTitle = title;
            VoiceService.muted = muted;
            VoiceService svc = VoiceService.instance;
            if (svc != null) {
                svc.refreshNotification();
            } else {
                this.startForegroundService(new Intent(this, VoiceService.class));
            }
            return true;
        } catch (Exception e) {
            Log.e("welvino", "前台服务起不来: " + e);
            return false;
        }
    }

    // 只接受 updates 目录里真实存在的文件，规范化路径后再比前缀，防目录穿越。
    public final File resolveUpdateFile(String requested) {
        try {
            File root = new File(this.getFilesDir(), "welvino/updates")
                    .getCanonicalFile();
            // Canonical paths resolve ".." and symlinks, so ".../updates/../x.apk" becomes
            // ".../x.apk" and fails the prefix test.
            File apk = new File(requested).getCanonicalFile();
            String path = apk.getPath();
            // Appending the separator keeps a sibling such as "updates2" from matching and
            // excludes the updates directory itself; isFile then rejects directories and missing
            // files.
            String prefix = root.getPath() + File.separator;
            if (path.startsWith(prefix) && apk.isFile()) {
                return apk;
            }
            return null;
        } catch (Throwable e) {
            // An IOException from canonicalisation propagates unchanged, not wrapped.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int smallestWidthDp = this.getResources().getConfiguration().smallestScreenWidthDp;
        // Smallest width 600dp or more passes -1 (e.g. 800dp); 411dp passes 1.
        this.setRequestedOrientation(smallestWidthDp >= 600 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= 33) {
            Api33Helper.registerBackCallback(this.getOnBackInvokedDispatcher(), new BackInvokedHandler(this));
        }
        super.onCreate(savedInstanceState);
        this.pendingApk = savedInstanceState != null
                ? savedInstanceState.getString("pendingApk")
                : null;
        // A weak reference, so the global never keeps a finished activity alive.
        LinkStore.mainRef = new WeakReference<MainActivity>(this);
    }

    @Override
    public final void onDestroy() {
        Reference<?> reference = LinkStore.mainRef;
        // Cleared only if it still points here, so a newer instance that already registered itself
        // stays registered.
        if ((reference != null ? reference.get() : null) == this) {
            LinkStore.mainRef = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResultCallback cb = this.permissionCallback;
        if (cb == null) {
            return;
        }
        this.permissionCallback = null;
        boolean ok = false;
        MicRequest req = this.pendingMicRequest;
        // Success is judged from a fresh permission check, not from grantResults; a denied
        // permission, a missing request or a failed service start all resolve false.
        if (this.checkSelfPermission("android.permission.RECORD_AUDIO") == 0 && req != null) {
            String title = req.title;
            boolean muted = req.muted;
            if (this.startVoiceService(muted, title)) {
                ok = true;
            } else {
                ok = false;
            }
        }
        cb.success(ok);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.installStatus = null;
        String apk = this.pendingApk;
        if (apk == null) {
            return;
        }
        this.pendingApk = null;
        // The saved path has already been cleared, so a denied install is not retried on the next
        // resume.
        if (!this.getPackageManager().canRequestPackageInstalls()) {
            this.installStatus = "denied";
            return;
        }
        File f = this.resolveUpdateFile(apk);
        // A path outside the updates directory is dropped silently and installStatus stays null.
        if (f == null) {
            return;
        }
        try {
            this.installApk(f);
            this.installStatus = "installer";
        } catch (Exception e) {
            Log.w("welvino", "安装器没拉起来: " + e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String pending = this.pendingApk;
        if (pending != null) {
            outState.putString("pendingApk", pending);
        }
    }

    // 原样抛出受检异常，不包装。
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original Throwable is thrown as-is; the return
        // type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
