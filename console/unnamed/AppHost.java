/*
 * The README's console and the tests run the app through this class under Robolectric. It stands
 * in for the UI (calls on the page's channel, events that the app sends to it) and for the
 * device: it starts the services and activities that the app asks for, delivers permission
 * results, media keys, notification buttons, invite links and resumes, and plugs audio devices.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.window.WindowOnBackInvokedDispatcher;

import androidx.core.content.FileProvider;

import net.welvino.app.LinkActivity;
import net.welvino.app.MainActivity;
import net.welvino.app.VkNative;
import net.welvino.app.VoiceService;
import net.welvino.app.WatchActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppHost {
    public static final String CHANNEL = "welvino/native";

    /** One answer of the app to a channel call, as the UI sees it. */
    public static final class Answer {
        public String kind;
        public Object value;
        public String code;
        public String message;

        @Override
        public String toString() {
            if (kind.equals("success")) {
                return "success " + json(value);
            }
            return kind.equals("error") ? "error " + code + " " + message + " " + json(value) : kind;
        }
    }

    public final PrintStream out;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Events that the app sent to the UI, as "name json". */
    public final List<String> events = new ArrayList<>();
    public ActivityController<MainActivity> main;
    public ActivityController<WatchActivity> watch;
    public ServiceController<VoiceService> service;
    /** Activity intents that no screen here takes (chooser, browser, settings, installer). */
    public final List<Intent> outside = new ArrayList<>();

    public AppHost(PrintStream out) {
        this.out = out;
        MessageBus.ui = (channel, message, reply) -> {
            CallMessage call = DefaultCodec.INSTANCE.decodeCall(message);
            String event = call.method + " " + json(call.arguments);
            events.add(event);
            print("event " + event);
            reply.reply(null);
        };
        newProcess();
        VkNative.instance.init(app);
        // The device has predictive back, and the app is taken as opted in, as on API 33+ phones.
        ReflectionHelpers.setStaticField(WindowOnBackInvokedDispatcher.class, "ENABLE_PREDICTIVE_BACK", true);
        app.getApplicationInfo().setEnableOnBackInvokedCallback(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        pump();
    }

    /** The app's statics as a new process has them (the tests start many apps in one JVM). */
    private static void newProcess() {
        AudioRouteManager.audioManager = null;
        AudioRouteManager.appContext = null;
        AudioRouteManager.preferredRouteId = "";
        AudioRouteManager.autoSelect = false;
        AudioRouteManager.active = false;
        AudioRouteManager.suppressed = false;
        AudioRouteManager.communicationActive = false;
        AudioRouteManager.lastRoute = null;
        AudioRouteManager.communicationListener.setInCall(false);
        ReflectionHelpers.setStaticField(NetworkState.class, "callback", null);
        VoiceService.instance = null;
        VoiceService.callTitle = "";
        VoiceService.muted = false;
        WatchActivity.instance = null;
        WatchActivity.watchOpen = false;
        LinkStore.instance.storePending(null);
        LinkStore.mainRef = null;
        JsBridge.target = null;
        ((Map) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }

    /** A call from the UI; a parked answer is printed when it comes and the answer is then set. */
    public Answer call(String method, Object args) {
        Answer answer = new Answer();
        CallEncoder codec = DefaultCodec.INSTANCE;
        main.get().messageBus.fromUi(CHANNEL, codec.encode(new CallMessage(method, args)), reply ->
                codec.decodeAnswer(reply, new ResultCallback() {
                    @Override
                    public void success(Object result) {
                        answer.kind = "success";
                        answer.value = result;
                        print(method + " -> " + answer);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        answer.kind = "error";
                        answer.code = code;
                        answer.message = message;
                        answer.value = details;
                        print(method + " -> " + answer);
                    }

                    @Override
                    public void notImplemented() {
                        answer.kind = "not implemented";
                        print(method + " -> " + answer);
                    }
                }));
        pump();
        return answer;
    }

    /** Runs what is due on the main thread and does what the system would do for the app. */
    public void pump() {
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean more = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                endService();
                more = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null || VoiceService.instance == null) {
                    service = Robolectric.buildService(VoiceService.class, intent).create();
                }
                service.get().onStartCommand(intent, 0, 1);
                more = true;
            }
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                endService();
                more = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(intent);
                more = true;
            }
            if (watch != null && watch.get().isFinishing()) {
                watch.pause().stop().destroy();
                watch = null;
                more = true;
            }
            if (!more) {
                return;
            }
        }
    }

    private void endService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        String name = component != null ? component.getClassName() : "";
        if (name.equals(WatchActivity.class.getName())) {
            watch = Robolectric.buildActivity(WatchActivity.class, intent).setup();
            print("watch screen " + (watch.get().isFinishing() ? "refused" : "open"));
        } else if (name.equals(MainActivity.class.getName())) {
            if (main == null || main.get().isDestroyed()) {
                main = Robolectric.buildActivity(MainActivity.class, intent).setup();
            }
            print("main screen in front");
        } else {
            outside.add(intent);
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            Intent shown = inner != null ? inner : intent;
            print("started activity " + shown.getAction() + (shown.getData() != null ? " " + shown.getData() : "")
                    + (shown.getType() != null ? " " + shown.getType() : "") + (inner != null ? " (chooser)" : ""));
        }
    }

    /** A media key pressed and released on the main screen; true when the app consumed it. */
    public boolean key(int keyCode) {
        boolean down = main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean up = main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pump();
        return down && up;
    }

    /** The notification's "mute" or "leave" button. */
    public void notificationButton(String action) {
        app.startService(new Intent(app, VoiceService.class).setAction(action));
        pump();
    }

    /** An invite link opened from outside the app. */
    public void openLink(String link) {
        ActivityController<LinkActivity> link_ = Robolectric.buildActivity(LinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        pump();
        link_.pause().stop().destroy();
    }

    /** The app goes to the background and comes back, with the watch screen in front if it is open. */
    public void resume() {
        if (watch != null) {
            watch.pause().stop();
            print("watch page " + (shadowOf(watch.get().webView).wasOnPauseCalled() ? "paused" : "still playing") + " in the background");
            watch.restart().start().resume();
        } else {
            main.pause().stop().restart().start().resume();
        }
        pump();
    }

    /** The user answers the permission dialog for what the app asked. */
    public void permissions(boolean grant) {
        MainActivity activity = main.get();
        String[] asked = shadowOf(activity).getLastRequestedPermission() != null
                ? shadowOf(activity).getLastRequestedPermission().requestedPermissions : new String[0];
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = grant ? 0 : -1;
        }
        if (grant) {
            shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.POST_NOTIFICATIONS);
        }
        // Through the activity's own dispatch, which also ends the request that it waits for.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 7, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        pump();
    }

    /** The back gesture on the main screen: the callback that the app registered takes it. */
    public void back() {
        // The activity's dispatcher is a proxy for the window's, which keeps the callbacks.
        WindowOnBackInvokedDispatcher dispatcher = ReflectionHelpers.getField(main.get().getOnBackInvokedDispatcher(), "mActualDispatcher");
        dispatcher.getTopCallback().onBackInvoked();
        pump();
        if (main.get().isFinishing()) {
            main.pause().stop().destroy();
            print("main screen closed");
        }
    }

    /** Touches the watch screen's close button. */
    public void closeWatch() {
        FrameLayout root = watch.get().rootLayout;
        root.getChildAt(root.getChildCount() - 1).performClick();
        pump();
    }

    /** The user swipes the app away from the recent tasks. */
    public void removeTask() {
        service.get().onTaskRemoved(null);
        pump();
    }

    /** An audio output device of the given AudioDeviceInfo type comes (or goes). */
    public void plug(int type, boolean in) {
        AudioManager am = app.getSystemService(AudioManager.class);
        if (in) {
            shadowOf(am).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(type).build(), true);
        } else {
            for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                shadowOf(am).removeOutputDevice(device, true);
            }
        }
        pump();
    }

    /** A file that the UI downloaded into files/welvino/updates. */
    public File download(String name) throws IOException {
        File file = new File(app.getFilesDir(), "welvino/updates/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** One console line: a channel call "METHOD {json}" or one of the device's lines. */
    public void line(String line) throws Exception {
        String text = line.trim();
        int space = text.indexOf(' ');
        String word = space < 0 ? text : text.substring(0, space);
        String rest = space < 0 ? "" : text.substring(space + 1).trim();
        switch (word) {
            case "":
                return;
            case "key":
                print("key " + rest + (key(Integer.parseInt(rest)) ? " consumed" : " default"));
                return;
            case "button":
                notificationButton(rest);
                return;
            case "link":
                openLink(rest);
                return;
            case "resume":
                resume();
                return;
            case "grant":
            case "deny":
                permissions(word.equals("grant"));
                return;
            case "back":
                back();
                return;
            case "close":
                closeWatch();
                return;
            case "swipe":
                removeTask();
                return;
            case "plug":
            case "unplug":
                plug(rest.isEmpty() ? 0 : Integer.parseInt(rest), word.equals("plug"));
                return;
            case "download":
                print("downloaded " + download(rest).getPath());
                return;
            case "allowInstall":
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                return;
            case "engine": {
                int at = rest.indexOf(' ');
                print("engine " + VkNative.instance.call(at < 0 ? rest : rest.substring(0, at), at < 0 ? "{}" : rest.substring(at + 1)));
                pump();
                return;
            }
            default:
                call(word, rest.isEmpty() ? null : fromJson(new JSONObject(rest)));
        }
    }

    /** JSON to the channel's values; a string "b64:…" is the bytes it encodes. */
    public static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        if (value instanceof String && ((String) value).startsWith("b64:")) {
            return Base64.getDecoder().decode(((String) value).substring(4));
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static String json(Object value) {
        if (value instanceof byte[]) {
            return "\"b64:" + Base64.getEncoder().encodeToString((byte[]) value) + "\"";
        }
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null || wrapped == JSONObject.NULL ? "null" : wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
    }
}
