/*
 * Answers method-channel calls by name with Android actions: audio routing through
 * AudioRouteManager, starting, updating and stopping VoiceService, browser, share and settings
 * intents, the WatchActivity WebView, APK installs, and device, network and hardware info. Most
 * branches reply at once through the ResultCallback and return. "start" with missing permissions
 * instead parks the callback on the MainActivity until the permission result arrives. Names that
 * match no branch reach notImplemented. The reply method separately unpacks a JSON key-event
 * answer and forwards its "handled" flag.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.welvino.app.MainActivity;
import net.welvino.app.VoiceService;
import net.welvino.app.WatchActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceChannelHandler implements MethodCallHandler, ReplyCallback {

    /**
     * Cast to MainActivity when a method call arrives, and to a VoiceChannelHandler when reply
     * runs.
     */
    public final Object target;

    public VoiceChannelHandler(Object target) {
        this.target = target;
    }

    @Override
    public void reply(Object r) {
        // The boolean goes to the KeyResponseHandler held as the target of the VoiceChannelHandler
        // stored here.
        VoiceChannelHandler owner = (VoiceChannelHandler) target;

        // A null reply or a JSON error leaves the flag false, so the key is reported as unhandled.
        boolean b = false;
        if (r != null) {
            try {
                b = ((JSONObject) r).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }

        KeyResponseHandler callback = (KeyResponseHandler) owner.target;
        callback.onHandled(b);
    }

    @Override
    public void onMethodCall(CallMessage call, ResultCallback replyHandle) {
        MainActivity activity = (MainActivity) this.target;
        String method = call.method;
        // Dispatch goes on the name's String.hashCode first; each case then checks equals, so a
        // name with a colliding hash breaks out to notImplemented.
        switch (method.hashCode()) {
            case -1947652542:
                if (!method.equals("interrupted")) {
                    break;
                }
                ((ResultCallback) replyHandle).success(AudioRouteManager.communicationListener.value);
                return;
            case -1335157162: {
                if (!method.equals("device")) {
                    break;
                }
                // name stays empty when the global device_name setting is missing or cannot be
                // read; the catch swallows any failure.
                String name = "";
                String manufacturerRaw = Build.MANUFACTURER;
                String manufacturer = StringsKt.trim(manufacturerRaw == null ? "" : manufacturerRaw).toString();
                // Only the first letter is capitalized: "samsung" becomes "Samsung", while an
                // empty manufacturer stays empty and skips the prefix step below.
                String brand = manufacturer.length() > 0
                        ? Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1)
                        : manufacturer;
                String modelRaw = Build.MODEL;
                String model = StringsKt.trim(modelRaw == null ? "" : modelRaw).toString();
                // Prefix the brand unless the model name already starts with it
                if (brand.length() != 0 && !brand.equalsIgnoreCase("unknown")) {
                    // Case-insensitive prefix test: brand "Samsung" with model "SM-G991B" gives
                    // "Samsung SM-G991B", while model "samsung A52" is kept as is.
                    if (!model.regionMatches(true, 0, brand, 0, brand.length())) {
                        model = StringsKt.trim(brand + " " + model).toString();
                    }
                }
                try {
                    String deviceName = Settings.Global.getString(activity.getContentResolver(), "device_name");
                    if (deviceName != null) {
                        name = deviceName;
                    }
                } catch (Exception e) {
                }
                Pair[] info = new Pair[3];
                info[0] = new Pair("model", model);
                info[1] = new Pair("name", name);
                // For example, release 14 on SDK 34 gives "Android 14 (API 34)".
                String os = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
                info[2] = new Pair("os", os);
                // The reply map has exactly the keys model, name and os.
                Map map = MapsKt.mapOf(info);
                ((ResultCallback) replyHandle).success(map);
                return;
            }
            case -1263203643: {
                if (!method.equals("openUrl")) {
                    break;
                }
                String url = (String) call.argument("url");
                if (url == null) {
                    url = "";
                }
                // A missing url becomes "", whose parsed scheme is null, so it fails the
                // http/https test and gets bad_url with the url as details.
                Uri uri = Uri.parse(url);
                if (!Intrinsics.areEqual(uri.getScheme(), "http") && !Intrinsics.areEqual(uri.getScheme(), "https")) {
                    ((ResultCallback) replyHandle).error("bad_url", "只能打开 http/https 地址", url);
                    return;
                }
                try {
                    // BROWSABLE restricts the VIEW intent to activities that accept browser links;
                    // when none exists, no_browser is returned instead of the exception escaping.
                    activity.startActivity(new Intent("android.intent.action.VIEW", uri)
                            .addCategory("android.intent.category.BROWSABLE"));
                    ((ResultCallback) replyHandle).success(null);
                    return;
                } catch (ActivityNotFoundException e) {
                    ((ResultCallback) replyHandle).error("no_browser", "没有能打开网页的 App", url);
                    return;
                }
            }
            case -1107461254:
                if (!method.equals("outComm")) {
                    break;
                }
                ((ResultCallback) replyHandle).success(AudioRouteManager.autoSelect);
                return;
            case -925132982: {
                if (!method.equals("routes")) {
                    break;
                }
                Iterable routes = AudioRouteManager.listRoutes();
                // Each AudioRoute is converted with toMap; collectionSizeOrDefault only presizes
                // the list, using 10 when routes is not a Collection.
                ArrayList<Object> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(routes, 10));
                for (AudioRoute route : (Iterable<AudioRoute>) routes) {
                    list.add(route.toMap());
                }
                ((ResultCallback) replyHandle).success(list);
                return;
            }
            case -838846263: {
                if (!method.equals("update")) {
                    break;
                }
                // Missing room becomes an empty title and missing muted becomes false. Both are
                // written to static VoiceService fields, so they are kept even with no running
                // instance, and refreshNotification runs only when an instance exists.
                String room = (String) call.argument("room");
                String title = room == null ? "" : room;
                Boolean mutedArg = (Boolean) call.argument("muted");
                boolean muted = mutedArg != null ? mutedArg.booleanValue() : false;
                VoiceService.callTitle = title;
                VoiceService.muted = muted;
                VoiceService service = VoiceService.instance;
                if (service != null) {
                    service.refreshNotification();
                }
                ((ResultCallback) replyHandle).success(null);
                return;
            }
            case -644956895: {
                if (!method.equals("takeLink")) {
                    break;
                }
                String link;
                // pendingLink is read and cleared under LinkStore.lock, so a stored link is handed
                // to only one takeLink call; later calls get null until a new link is stored.
                synchronized (LinkStore.lock) {
                    link = LinkStore.pendingLink;
                    LinkStore.pendingLink = null;
                }
                ((ResultCallback) replyHandle).success(link);
                return;
            }
            case -372024179:
                if (!method.equals("openSettings")) {
                    break;
                }
                // Opens this package's details page in system settings; a failure to start it is
                // not caught here.
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", activity.getPackageName(), null)));
                ((ResultCallback) replyHandle).success(null);
                return;
            case -280797255:
                if (!method.equals("watchOpen")) {
                    break;
                }
                ((ResultCallback) replyHandle).success(WatchActivity.watchOpen);
                return;
            case 3540994: {
                if (!method.equals("stop")) {
                    break;
                }
                // A running instance has its resources released directly before stopService is
                // requested; with no instance, only stopService runs.
                VoiceService service = VoiceService.instance;
                if (service != null) {
                    service.releaseResources();
                }
                activity.stopService(new Intent(activity, VoiceService.class));
                ((ResultCallback) replyHandle).success(null);
                return;
            }
            case 19622582: {
                if (!method.equals("reloadWatch")) {
                    break;
                }
                String url = (String) call.argument("url");
                if (url == null) {
                    url = "";
                }
                // reloaded stays false when there is no watch activity, WebView or allowedHost, or
                // when the new url fails WatchUrls.isAllowed or names a different normalized host.
                boolean reloaded = false;
                WatchActivity watch = WatchActivity.instance;
                if (watch != null) {
                    WebView webView = watch.webView;
                    if (webView != null) {
                        Uri uri = Uri.parse(url);
                        String current = watch.allowedHost;
                        if (current != null) {
                            String authority = uri.getAuthority();
                            // Only reload when the new address stays on the same host
                            if (authority != null && WatchUrls.isAllowed(uri)
                                    && WatchUrls.normalizeHost(authority).equals(WatchUrls.normalizeHost(current))) {
                                // allowedHost takes the new authority, and the pending hideTask is
                                // removed from the watch handler before loading.
                                watch.allowedHost = authority;
                                watch.handler.removeCallbacks(watch.hideTask);
                                // The "r" parameter carries the current time in milliseconds,
                                // making each reload URL distinct, so page?x=1 becomes page?x=1
                                // followed by &r and the millisecond count.
                                webView.loadUrl(uri.buildUpon()
                                        .appendQueryParameter("r", String.valueOf(System.currentTimeMillis()))
                                        .build().toString());
                                reloaded = true;
                            }
                        }
                    }
                }
                ((ResultCallback) replyHandle).success(reloaded);
                return;
            }
            case 108704329:
                if (!method.equals("route")) {
                    break;
                }
                ((ResultCallback) replyHandle).success(AudioRouteManager.currentRouteMap());
                return;
            case 109400031: {
                if (!method.equals("share")) {
                    break;
                }
                String text = (String) call.argument("text");
                if (text == null) {
                    text = "";
                }
                // Missing text shares an empty string. The reply is true once the chooser starts
                // and false, not an error, when no activity can handle it.
                try {
                    Intent intent = new Intent("android.intent.action.SEND").setType("text/plain")
                            .putExtra("android.intent.extra.TEXT", text);
                    activity.startActivity(Intent.createChooser(intent, null));
                    ((ResultCallback) replyHandle).success(Boolean.TRUE);
                    return;
                } catch (ActivityNotFoundException e) {
                    ((ResultCallback) replyHandle).success(Boolean.FALSE);
                    return;
                }
            }
            case 109757538: {
                if (!method.equals("start")) {
                    break;
                }
                // Missing room becomes "" and missing muted becomes false; both are used either
                // now or after the permission result.
                String room = (String) call.argument("room");
                if (room == null) {
                    room = "";
                }
                Boolean mutedArg = (Boolean) call.argument("muted");
                boolean muted;
                if (mutedArg != null) {
                    muted = mutedArg;
                } else {
                    muted = false;
                }
                ArrayList<String> missing = new ArrayList<>();
                // 0 is PackageManager.PERMISSION_GRANTED, so any other result marks the permission
                // as missing; the notification permission is checked only from API 33, where it
                // became a runtime permission.
                if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    missing.add("android.permission.RECORD_AUDIO");
                }
                if (Build.VERSION.SDK_INT >= 33
                        && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    missing.add("android.permission.POST_NOTIFICATIONS");
                }
                if (missing.isEmpty()) {
                    // With nothing missing, the reply is the Boolean returned by
                    // startVoiceService.
                    Boolean started = activity.startVoiceService(muted, room);
                    ((ResultCallback) replyHandle).success(started);
                    return;
                }
                // A previous request still waiting for permissions is answered with false
                ResultCallback pending = activity.permissionCallback;
                if (pending != null) {
                    pending.success(Boolean.FALSE);
                }
                // This reply is not sent here; it waits in permissionCallback along with
                // room and muted until the permission result arrives for request code 7.
                activity.permissionCallback = (ResultCallback) replyHandle;
                activity.pendingMicRequest = new MicRequest(room, muted);
                // Only the missing permissions are requested, for example just POST_NOTIFICATIONS
                // when the microphone is already granted.
                activity.requestPermissions(missing.toArray(new String[0]), 7);
                return;
            }
            case 900412033: {
                if (!method.equals("installApk")) {
                    break;
                }
                String path = (String) call.argument("path");
                if (path == null) {
                    path = "";
                }
                // A missing path argument arrives here as "" and goes through the same check.
                File apk = activity.resolveUpdateFile(path);
                // A null from resolveUpdateFile means the path is not accepted as an update
                // package.
                if (apk == null) {
                    ((ResultCallback) replyHandle).error("bad_path", "不是下载目录里的安装包", path);
                    return;
                }
                try {
                    // When the app may not yet request installs, the unknown-sources page for this
                    // package opens and the APK path is parked in pendingApk; the reply "settings"
                    // means the install has not started, while "installer" means installApk was
                    // called.
                    if (!activity.getPackageManager().canRequestPackageInstalls()) {
                        activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                Uri.parse("package:" + activity.getPackageName())));
                        activity.pendingApk = apk.getPath();
                        ((ResultCallback) replyHandle).success("settings");
                        return;
                    }
                    // Any exception from either path, including startActivity, becomes
                    // install_failed with the exception text and the original path.
                    activity.installApk(apk);
                    ((ResultCallback) replyHandle).success("installer");
                    return;
                } catch (Exception e) {
                    ((ResultCallback) replyHandle).error("install_failed", e.toString(), path);
                    return;
                }
            }
            case 965142845: {
                if (!method.equals("setSpeaker")) {
                    break;
                }
                // A missing on argument selects the speaker and false selects the earpiece; the
                // reply is the map setPreferredRoute returns.
                Boolean on = (Boolean) call.argument("on");
                Map map = AudioRouteManager.setPreferredRoute((on != null ? on.booleanValue() : true) ? "speaker" : "earpiece");
                ((ResultCallback) replyHandle).success(map);
                return;
            }
            case 1403417351: {
                if (!method.equals("setRoute")) {
                    break;
                }
                String id = (String) call.argument("id");
                // A missing id is passed to setPreferredRoute as an empty string.
                Map map = AudioRouteManager.setPreferredRoute(id == null ? "" : id);
                ((ResultCallback) replyHandle).success(map);
                return;
            }
            case 1443169411: {
                if (!method.equals("dataDir")) {
                    break;
                }
                File dir = new File(activity.getFilesDir(), "welvino");
                // The mkdirs result is ignored, so the absolute path is returned whether the
                // folder was created, already existed or could not be made.
                dir.mkdirs();
                ((ResultCallback) replyHandle).success(dir.getAbsolutePath());
                return;
            }
            case 1538395301: {
                if (!method.equals("openWatch")) {
                    break;
                }
                String url = (String) call.argument("url");
                if (url == null) {
                    url = "";
                }
                // errorCode starts as bad_url and becomes null only after a launch succeeds: an
                // http url or an https url with an empty host keeps bad_url, and an already open
                // watch sets busy.
                String errorCode = "bad_url";
                Uri uri = Uri.parse(url);
                // Unlike openUrl, only https is accepted here.
                if (Intrinsics.areEqual(uri.getScheme(), "https")) {
                    String host = uri.getHost();
                    if (host != null && host.length() != 0) {
                        if (WatchActivity.watchOpen) {
                            errorCode = "busy";
                        } else {
                            // watchOpen is set before launching so a second call in the meantime gets
                            // "busy"; it is reset, and the launch's error returned, when the launch
                            // throws.
                            WatchActivity.watchOpen = true;
                            try {
                                activity.startActivity(new Intent(activity, WatchActivity.class).putExtra("url", url));
                                errorCode = null;
                            } catch (Exception e) {
                                WatchActivity.watchOpen = false;
                                ((ResultCallback) replyHandle).error("launch_failed", e.toString(), null);
                                return;
                            }
                        }
                    }
                }
                // A null errorCode means success; busy and bad_url become errors with fixed
                // messages and no details.
                if (errorCode == null) {
                    ((ResultCallback) replyHandle).success(null);
                    return;
                }
                if (errorCode.equals("busy")) {
                    ((ResultCallback) replyHandle).error("busy", "已经在看了", null);
                    return;
                }
                ((ResultCallback) replyHandle).error(errorCode, "只能打开 https 地址", null);
                return;
            }
            case 1842113515: {
                if (!method.equals("netInfo")) {
                    break;
                }
                LinkedHashMap<String, Object> network;
                // The network map always starts with type, read with context while
                // NetworkState.lock is held.
                synchronized (NetworkState.lock) {
                    Pair[] pairs = new Pair[1];
                    String type = NetworkState.type;
                    pairs[0] = new Pair("type", type);
                    network = new LinkedHashMap<>(MapsKt.mapCapacity(1));
                    MapsKt.putAll(network, pairs);
                    if (NetworkState.type.equals("wifi")) {
                        // wifiRssi is added only for the wifi type; a missing context, a service
                        // that is not a WifiManager, missing connection info or any exception just
                        // leaves it out.
                        try {
                            Context context = NetworkState.context;
                            Object service;
                            if (context != null) {
                                service = context.getSystemService("wifi");
                            } else {
                                service = null;
                            }
                            WifiManager wifi;
                            if (service instanceof WifiManager) {
                                wifi = (WifiManager) service;
                            } else {
                                wifi = null;
                            }
                            Integer rssi;
                            WifiInfo connectionInfo;
                            if (wifi != null && (connectionInfo = wifi.getConnectionInfo()) != null) {
                                rssi = connectionInfo.getRssi();
                            } else {
                                rssi = null;
                            }
                            // Ignore placeholder values outside the plausible signal range
                            if (rssi != null) {
                                int value = rssi;
                                // Values from -126 up to -1 dBm are kept: -60 is stored, while 0
                                // or -127 is dropped.
                                if (-126 <= value && value < 0) {
                                    network.put("wifiRssi", rssi);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // thermal stays "unknown" only when a status outside 0..6 comes back, and it is
                // put only from API 29.
                String thermal = "unknown";
                Map<String, Object> hardware = new LinkedHashMap<>();
                if (Build.VERSION.SDK_INT >= 31) {
                    // From API 31, SoC manufacturer and model are joined with a space after blank
                    // or "unknown" parts are dropped: "Qualcomm" and "SM8350" give "Qualcomm
                    // SM8350", and soc is left out when both are dropped.
                    Iterable socParts = CollectionsKt.listOf(new String[]{Build.SOC_MANUFACTURER, Build.SOC_MODEL});
                    ArrayList<Object> parts = new ArrayList<>();
                    for (Object part : socParts) {
                        String text = (String) part;
                        if (!StringsKt.isBlank(text) && !text.equals("unknown")) {
                            parts.add(part);
                        }
                    }
                    if (!parts.isEmpty()) {
                        hardware.put("soc", CollectionsKt.joinToString(parts, " ", "", "", -1, "...", null));
                    }
                }
                // The first entry of SUPPORTED_ABIS is the preferred ABI; abi is left out when the
                // array is empty.
                String[] abis = Build.SUPPORTED_ABIS;
                String abi;
                if (abis.length == 0) {
                    abi = null;
                } else {
                    abi = abis[0];
                }
                if (abi != null) {
                    hardware.put("abi", abi);
                }
                hardware.put("cores", Runtime.getRuntime().availableProcessors());
                // Power details are best effort: an exception stops filling the hardware map but
                // keeps the entries already added.
                try {
                    Object service = activity.getSystemService("power");
                    PowerManager power = null;
                    if (service instanceof PowerManager) {
                        power = (PowerManager) service;
                    }
                    if (power != null) {
                        hardware.put("powerSave", power.isPowerSaveMode());
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= 29) {
                            // Maps the PowerManager thermal status codes 0..6 to their names.
                            switch (power.getCurrentThermalStatus()) {
                                case 0:
                                    thermal = "none";
                                    break;
                                case 1:
                                    thermal = "light";
                                    break;
                                case 2:
                                    thermal = "moderate";
                                    break;
                                case 3:
                                    thermal = "severe";
                                    break;
                                case 4:
                                    thermal = "critical";
                                    break;
                                case 5:
                                    thermal = "emergency";
                                    break;
                                case 6:
                                    thermal = "shutdown";
                                    break;
                                default:
                                    break;
                            }
                            hardware.put("thermal", thermal);
                        }
                        if (sdk >= 30) {
                            // Headroom is read through PowerCompat from API 30; a NaN result
                            // counts as unavailable and is left out, other values are stored as
                            // double.
                            float headroom = PowerCompat.thermalHeadroom(power);
                            if (!Float.isNaN(headroom)) {
                                hardware.put("thermalHeadroom", (double) headroom);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The reply holds the network entries followed by hw with the hardware map.
                Map result;
                if (network.isEmpty()) {
                    result = Collections.singletonMap("hw", hardware);
                } else {
                    LinkedHashMap<String, Object> combined = new LinkedHashMap<>(network);
                    combined.put("hw", hardware);
                    result = combined;
                }
                ((ResultCallback) replyHandle).success(result);
                return;
            }
            case 1866204344: {
                if (!method.equals("setOutComm")) {
                    break;
                }
                Boolean onArg = (Boolean) call.argument("on");
                boolean on = false;
                if (onArg != null) {
                    on = onArg;
                }
                // The route is reapplied only when autoSelect actually changes while
                // AudioRouteManager is active; either way the current route map is cached in
                // lastRoute and returned.
                if (AudioRouteManager.autoSelect != on) {
                    AudioRouteManager.autoSelect = on;
                    if (AudioRouteManager.active) {
                        AudioRouteManager.applyRoute();
                    }
                }
                Map map = AudioRouteManager.lastRoute = AudioRouteManager.currentRouteMap();
                ((ResultCallback) replyHandle).success(map);
                return;
            }
            // Unknown names, and names whose hash matched but whose equals check failed, end here
            // and get notImplemented.
            default:
                break;
        }

        ((ResultCallback) replyHandle).notImplemented();
    }
}
