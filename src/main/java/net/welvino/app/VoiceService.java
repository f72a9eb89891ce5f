/*
 * Keeps a voice call alive as a foreground service. On creation it publishes itself in instance,
 * creates the "voice" notification channel, takes Wi-Fi and wake locks, opens an active
 * MediaSession for button presses, and starts AudioRouteManager with a call-state watcher chosen by SDK
 * level. callTitle and muted are static so they can be set before the service exists;
 * buildNotification reads both. The notification's buttons return through onStartCommand as "mute"
 * or "leave" and go to the page through JsBridge when one is attached, otherwise straight to the
 * VkNative engine. releaseResources undoes the setup once, and forceQuit ends the whole process.
 */
package net.welvino.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import unnamed.Api31Helper;
import unnamed.AudioRouteManager;
import unnamed.CallStateListener;
import unnamed.CommunicationListener;
import unnamed.ForegroundHelper;
import unnamed.JsBridge;
import unnamed.MediaButtonCallback;
import unnamed.ModeChangeListener;
import unnamed.ServiceTask;

/** 前台服务保活，管理通话通知和音频状态。 */
public final class VoiceService
extends Service {
    /**
     * Non-null from onCreate until releaseResources; MainActivity uses it to choose between
     * refreshing the notification and starting the service.
     */
    public static volatile VoiceService instance;
    public static String callTitle = "";
    public static boolean muted;
    public MediaSession mediaSession;
    public WifiManager.WifiLock perfWifiLock;
    public WifiManager.WifiLock voiceWifiLock;
    public PowerManager.WakeLock wakeLock;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Run once directly in onCreate; releaseResources removes any pending posting of it from
     * mainHandler.
     */
    public final ServiceTask stopTask = new ServiceTask(this);

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Published before the rest of setup, so releaseResources sees this as the live instance
        // even if a later step throws.
        VoiceService.instance = this;
        NotificationManager nm = this.getSystemService(NotificationManager.class);
        NotificationChannel ch = new NotificationChannel("voice", "\u8bed\u97f3\u901a\u8bdd", NotificationManager.IMPORTANCE_LOW);
        ch.setShowBadge(false);
        ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nm.createNotificationChannel(ch);
        Context appContext = this.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService("wifi");
        WifiManager.WifiLock perfLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "welvino:perf");
        // Not reference-counted, so the single release in releaseResources drops the lock however
        // many times it was acquired.
        perfLock.setReferenceCounted(false);
        this.perfWifiLock = perfLock;
        // Below SDK 29 voiceWifiLock stays null and releaseResources skips it.
        if (Build.VERSION.SDK_INT >= 29) {
            WifiManager.WifiLock voiceLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "welvino:voice");
            voiceLock.setReferenceCounted(false);
            voiceLock.acquire();
            this.voiceWifiLock = voiceLock;
        }
        this.stopTask.run();
        PowerManager.WakeLock wl = ((PowerManager) this.getSystemService("power"))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "welvino:voice");
        wl.setReferenceCounted(false);
        wl.acquire();
        this.wakeLock = wl;
        MediaSession ms = new MediaSession(this, "welvino");
        // Media button events on the active session are delivered to MediaButtonCallback, which
        // receives this service.
        ms.setCallback(new MediaButtonCallback(this));
        ms.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE)
                .setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build());
        ms.setActive(true);
        this.mediaSession = ms;
        AudioRouteManager.init(this);
        // AudioRouteManager.active is a static flag; if it is already set, the call-state listeners and
        // update are skipped, so they are never registered twice.
        if (AudioRouteManager.active) {
            return;
        }
        AudioRouteManager.active = true;
        AudioRouteManager.applyRoute();
        CommunicationListener stateHolder = AudioRouteManager.communicationListener;
        // 31 起用音频模式变化判断通话，之前只能监听来电状态。
        if (Build.VERSION.SDK_INT >= 31) {
            ModeChangeListener listener = new ModeChangeListener(stateHolder);
            AudioManager am = AudioRouteManager.audioManager;
            // AudioRouteManager.init must have filled audioManager and appContext; otherwise
            // throwUninitializedPropertyAccessException throws UninitializedPropertyAccessException.
            if (am == null) {
                Intrinsics.throwUninitializedPropertyAccessException("am");
                throw null;
            }
            Context ctx = AudioRouteManager.appContext;
            if (ctx == null) {
                Intrinsics.throwUninitializedPropertyAccessException("app");
                throw null;
            }
            am.addOnModeChangedListener(ctx.getMainExecutor(), listener);
            stateHolder.modeListener = listener;
            AudioManager am2 = AudioRouteManager.audioManager;
            if (am2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("am");
                throw null;
            }
            // The listener only reports later mode changes, so the current mode is read once to
            // seed the in-call state.
            stateHolder.setInCall(CommunicationListener.isCallMode(am2.getMode()));
        } else {
            Context ctx = AudioRouteManager.appContext;
            if (ctx == null) {
                Intrinsics.throwUninitializedPropertyAccessException("app");
                throw null;
            }
            TelephonyManager tm = ctx.getSystemService(TelephonyManager.class);
            if (tm != null) {
                CallStateListener listener = new CallStateListener(stateHolder);
                try {
                    tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                    // phoneListener is stored only after listen succeeds; on SecurityException it
                    // stays null and releaseResources has nothing to unregister.
                    stateHolder.phoneListener = listener;
                } catch (SecurityException e) {
                    Log.w("welvino", "\u542c\u4e0d\u5230\u6765\u7535\u72b6\u6001: " + e);
                }
            }
        }
        // Runs last, after in-call state has been seeded where possible.
        AudioRouteManager.refreshRoute();
    }

    @Override
    public final void onDestroy() {
        this.releaseResources();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // Button intents are handled without calling startForeground; every path returns
        // START_NOT_STICKY.
        if (Intrinsics.areEqual(action, "mute") || Intrinsics.areEqual(action, "leave")) {
            this.handleAction(action);
            return START_NOT_STICKY;
        }
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // The pre-29 branch posts under id 1, the same id refreshNotification uses, so
                // refreshing replaces that notification in place.
                ForegroundHelper.startForeground(this, this.buildNotification());
            } else {
                this.startForeground(1, this.buildNotification());
            }
        } catch (Exception e) {
            Log.e("welvino", "startForeground \u5931\u8d25: " + e);
            // If the service cannot go foreground it stops itself; onDestroy then runs
            // releaseResources.
            this.stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task ends the call and the process.
        this.forceQuit();
    }

    // 页面在时交给页面处理；页面不在时直接调引擎。
    public final void handleAction(String action) {
        if (JsBridge.target != null) {
            JsBridge.emit("action", action);
            return;
        }
        try {
            if (Intrinsics.areEqual(action, "mute")) {
                VkNative engine = VkNative.instance;
                // The toggle needs a connected engine; when state reports not connected, nothing
                // is sent and the notification is left as is.
                JSONObject s = new JSONObject(engine.call("state", "{}"));
                if (s.optBoolean("connected")) {
                    // Example: state {"connected":true,"muted":false} sends {"muted":true}; state
                    // is then read again so muted reflects what the engine accepted, not what was
                    // requested.
                    engine.call("set", new JSONObject()
                            .put("muted", !s.optBoolean("muted")).toString());
                    muted = new JSONObject(engine.call("state", "{}")).optBoolean("muted");
                    this.refreshNotification();
                    return;
                }
            } else if (Intrinsics.areEqual(action, "leave")) {
                VkNative engine = VkNative.instance;
                engine.call("leave", "{}");
                // onDestroy later calls releaseResources again, but the instance check makes that
                // second call do nothing.
                this.stopForeground(STOP_FOREGROUND_REMOVE);
                this.releaseResources();
                this.stopSelf();
                return;
            }
        } catch (Throwable e) {
            Log.e("welvino", "\u901a\u77e5\u6309\u94ae\u76f4\u63a5\u8c03\u5f15\u64ce\u5931\u8d25: " + e);
            // A failed leave escalates to forceQuit so the process doesn't linger; a failed mute
            // is only logged.
            if (Intrinsics.areEqual(action, "leave")) {
                this.forceQuit();
            }
        }
    }

    public final void releaseResources() {
        // The instance check makes teardown run once, because both handleAction, forceQuit and
        // onDestroy call it.
        if (instance == this) {
            VoiceService.instance = null;
            this.mainHandler.removeCallbacks(stopTask);
            // Audio teardown mirrors onCreate and runs only while the static active flag is set,
            // clearing it first.
            if (AudioRouteManager.active) {
                AudioRouteManager.active = false;
                CommunicationListener stateHolder = AudioRouteManager.communicationListener;
                if (Build.VERSION.SDK_INT >= 31) {
                    // The mode listener exists only on SDK 31+, but the slot is nulled on every
                    // level.
                    ModeChangeListener old = stateHolder.modeListener;
                    if (old != null) {
                        AudioManager am2 = AudioRouteManager.audioManager;
                        if (am2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("am");
                            throw null;
                        }
                        am2.removeOnModeChangedListener(old);
                    }
                }
                stateHolder.modeListener = null;
                CallStateListener oldTelephony = stateHolder.phoneListener;
                if (oldTelephony != null) {
                    Context ctx = AudioRouteManager.appContext;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("app");
                        throw null;
                    }
                    TelephonyManager tm = ctx.getSystemService(TelephonyManager.class);
                    if (tm != null) {
                        tm.listen(oldTelephony, PhoneStateListener.LISTEN_NONE);
                    }
                }
                stateHolder.phoneListener = null;
                // In-call state is forced back to false before routing stops.
                stateHolder.setInCall(false);
                AudioRouteManager.resetCommunication();
            }
            MediaSession ms = this.mediaSession;
            if (ms != null) {
                ms.setActive(false);
                ms.release();
            }
            // The session is released and nulled; the locks are released in place and their fields
            // keep their references.
            this.mediaSession = null;
            WifiManager.WifiLock voiceLock = this.voiceWifiLock;
            if (voiceLock != null) {
                voiceLock.release();
            }
            WifiManager.WifiLock perfLock = this.perfWifiLock;
            if (perfLock != null) {
                perfLock.release();
            }
            PowerManager.WakeLock wl = this.wakeLock;
            if (wl != null) {
                wl.release();
            }
        }
    }

    public final Notification buildNotification() {
        Intent openIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Text and the first button's label follow the static muted flag; each button sends this
        // service an Intent carrying its own action, which reaches onStartCommand.
        Notification.Builder builder = new Notification.Builder(this, "voice").setSmallIcon(R.drawable.ic_stat_voice).setContentTitle(callTitle).setContentText(muted ? "\u5df2\u95ed\u9ea6" : "\u5df2\u5f00\u9ea6").setContentIntent(pi).setOngoing(true).setOnlyAlertOnce(true).setShowWhen(false).setVisibility(Notification.VISIBILITY_PUBLIC).setCategory("call")
                .addAction(new Notification.Action.Builder(null, muted ? "\u5f00\u9ea6" : "\u95ed\u9ea6", PendingIntent.getService(this, 3363353, new Intent(this, VoiceService.class).setAction("mute"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build())
                .addAction(new Notification.Action.Builder(null, "\u79bb\u5f00", PendingIntent.getService(this, 102846135, new Intent(this, VoiceService.class).setAction("leave"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
        if (Build.VERSION.SDK_INT >= 31) {
            Api31Helper.configure(builder);
        }
        return builder.build();
    }

    public final void forceQuit() {
        try {
            // A failed quit is logged and the service still shuts down.
            VkNative.instance.call("quit", "{}");
        } catch (Throwable e) {
            Log.e("welvino", "\u9000\u51fa\u524d\u79bb\u5f00\u623f\u95f4\u5931\u8d25: " + e);
        }
        this.stopForeground(STOP_FOREGROUND_REMOVE);
        this.stopSelf();
        // Teardown is called directly because the process is killed on the next line.
        this.releaseResources();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public final void refreshNotification() {
        // Posts under id 1, matching the id startForeground uses on the pre-29 path.
        this.getSystemService(NotificationManager.class)
                .notify(1, this.buildNotification());
    }
}
