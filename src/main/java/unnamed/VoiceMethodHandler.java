/*
 * Answers method calls from the app's UI channel and also unpacks key-event replies, depending on
 * which interface the caller uses. For a method call, target is the MainActivity. onMethodCall
 * switches on the method name and drives audio routing through AudioRouteManager's static state, the
 * VoiceService and WatchActivity singletons, share and browser intents, APK installation, and
 * device, network and hardware reports. For a key reply, target is a second handler of this class,
 * and that handler's own target is the KeyResponseHandler that gets the handled flag. Most
 * branches answer the result at once with success, error or notImplemented, but "start" may park
 * it on the activity while permissions are requested.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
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

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.ExceptionsKt;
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

public final class VoiceMethodHandler implements ReplyCallback, MethodCallHandler {
    /**
     * Left untyped so one class can serve both roles. onMethodCall and reply each cast it to the
     * type their role needs, and a ClassCastException follows if the other kind was given.
     */
    public final Object target;

    public VoiceMethodHandler(Object target) {
        this.target = target;
    }

    @Override
    public void reply(Object object) {
        // Defaults to false, so a null reply reports the key event as not handled. So does a
        // JSONException from a missing or non-boolean "handled" key, which is also logged. A
        // non-null reply must be a JSONObject.
        boolean handled = false;
        if (object != null) {
            try {
                handled = ((JSONObject) object).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        // The target here is another handler that wraps the key response handler.
        VoiceMethodHandler outer = (VoiceMethodHandler) this.target;
        ((KeyResponseHandler) outer.target).onHandled(handled);
    }

    @Override
    public void onMethodCall(CallMessage call, ResultCallback result) {
        MainActivity activity = (MainActivity) this.target;
        String method = call.method;
        // Cases key on the name's hashCode and then confirm with equals. An unknown name, or one
        // that shares a case's hash but is spelled differently, gets notImplemented.
        switch (method.hashCode()) {
            case -1947652542:
                if (method.equals("interrupted")) {
                    result.success(AudioRouteManager.communicationListener.value);
                    return;
                }
                result.notImplemented();
                return;
            case -1808499524:
                if (method.equals("shareImage")) {
                    // The png argument must be a byte array. If it is absent, write throws inside
                    // the try below and the call answers false.
                    byte[] pngBytes = (byte[]) call.argument("png");
                    String shareText = (String) call.argument("text");
                    if (shareText == null) {
                        shareText = "";
                    }
                    try {
                        // Before writing, every file left in cache/share by earlier shares is
                        // deleted, so the folder keeps only the newest image. listFiles returns
                        // null when the folder is missing or unreadable, and cleanup is then
                        // skipped.
                        File shareDir = new File(activity.getCacheDir(), "share");
                        shareDir.mkdirs();
                        File[] oldFiles = shareDir.listFiles();
                        if (oldFiles != null) {
                            for (File oldFile : oldFiles) {
                                oldFile.delete();
                            }
                        }
                        // createTempFile inserts a unique part between the prefix and the suffix,
                        // so consecutive shares never reuse a file name.
                        File tempFile = File.createTempFile("welvino-invite-", ".png", shareDir);
                        FileOutputStream outputStream = new FileOutputStream(tempFile);
                        // If write fails, the stream is still closed. A failure while closing is
                        // attached to the write error as suppressed, so the write error is what
                        // reaches the outer catch. On success the stream is closed exactly once,
                        // below.
                        try {
                            outputStream.write(pngBytes);
                        } catch (Throwable writeError) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                ExceptionsKt.addSuppressed(writeError, closeError);
                            }
                            throw writeError;
                        }
                        outputStream.close();
                        // FileProvider only serves files under the roots configured for the
                        // authority package name + ".files". A file outside them makes
                        // getUriForFile throw IllegalArgumentException, which ends as a false
                        // answer.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", tempFile);
                        // Putting the same URI in
                        // ClipData lets that read grant reach whichever app is picked from the
                        // untitled chooser, since the receiver has no access of its own to this
                        // app's cache.
                        Intent intent = new Intent("android.intent.action.SEND").setType("image/png").putExtra("android.intent.extra.STREAM", uri).putExtra("android.intent.extra.TEXT", shareText).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setClipData(ClipData.newRawUri(null, uri));
                        activity.startActivity(Intent.createChooser(intent, null));
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        Log.w("welvino", "\u5206\u4eab\u56fe\u6ca1\u62c9\u8d77\u6765: " + e);
                        result.success(Boolean.FALSE);
                        return;
                    }
                } else {
                    result.notImplemented();
                    return;
                }
            case -1335157162:
                if (method.equals("device")) {
                    String deviceName = "";
                    String manufacturer = Build.MANUFACTURER;
                    if (manufacturer == null) {
                        manufacturer = "";
                    }
                    // The manufacturer is trimmed and its first letter uppercased, so "abc"
                    // becomes "Abc"; an empty value stays empty.
                    String brand = StringsKt.trim(manufacturer).toString();
                    if (brand.length() > 0) {
                        brand = Character.toUpperCase(brand.charAt(0)) + brand.substring(1);
                    }
                    String modelName = Build.MODEL;
                    if (modelName == null) {
                        modelName = "";
                    }
                    String model = StringsKt.trim(modelName).toString();
                    // The brand is put in front of the model unless the brand is empty or
                    // "unknown" in any case, or the model already starts with it ignoring case.
                    // Example: brand "Abc" with model "X1" gives "Abc X1", while model "ABC 5"
                    // stays "ABC 5".
                    if (brand.length() != 0 && !brand.equalsIgnoreCase("unknown")) {
                        if (!model.regionMatches(true, 0, brand, 0, brand.length())) {
                            model = StringsKt.trim(brand + " " + model).toString();
                        }
                    }
                    try {
                        // The user-set device name comes from global settings. If it is absent, or
                        // reading it throws, name stays "".
                        String userName = Settings.Global.getString(activity.getContentResolver(), "device_name");
                        if (userName != null) {
                            deviceName = userName;
                        }
                    } catch (Exception ignored) {
                    }
                    // The reply is a map with the keys model, name and os. os is "Android", then
                    // the release string, then the SDK level written as "(API n)".
                    result.success(MapsKt.mapOf(new Pair("model", model), new Pair("name", deviceName), new Pair("os", "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")")));
                    return;
                }
                result.notImplemented();
                return;
            case -1263203643:
                if (method.equals("openUrl")) {
                    String url = (String) call.argument("url");
                    if (url == null) {
                        url = "";
                    }
                    Uri uri = Uri.parse(url);
                    // Only URLs whose scheme is exactly http or https are opened. Anything else,
                    // such as a mailto link, answers error "bad_url" with the url as its detail.
                    if (!Intrinsics.areEqual(uri.getScheme(), "http") && !Intrinsics.areEqual(uri.getScheme(), "https")) {
                        result.error("bad_url", "\u53ea\u80fd\u6253\u5f00 http/https \u5730\u5740", url);
                        return;
                    }
                    try {
                        // BROWSABLE limits the match to activities that accept links opened from a
                        // browser. If none matches, startActivity throws ActivityNotFoundException
                        // and the call answers "no_browser".
                        activity.startActivity(new Intent("android.intent.action.VIEW", uri).addCategory("android.intent.category.BROWSABLE"));
                        result.success(null);
                        return;
                    } catch (ActivityNotFoundException e) {
                        result.error("no_browser", "\u6ca1\u6709\u80fd\u6253\u5f00\u7f51\u9875\u7684 App", url);
                        return;
                    }
                } else {
                    result.notImplemented();
                    return;
                }
            case -1107461254:
                if (method.equals("outComm")) {
                    result.success(Boolean.valueOf(AudioRouteManager.autoSelect));
                    return;
                }
                result.notImplemented();
                return;
            case -925132982:
                if (method.equals("routes")) {
                    Iterable routes = AudioRouteManager.listRoutes();
                    // Holds one map per route from AudioRouteManager.listRoutes(), in the iterable's order,
                    // each produced by AudioRoute.toMap.
                    ArrayList routeList = new ArrayList(CollectionsKt.collectionSizeOrDefault(routes, 10));
                    for (Object route : routes) {
                        routeList.add(((AudioRoute) route).toMap());
                    }
                    result.success(routeList);
                    return;
                }
                result.notImplemented();
                return;
            case -838846263:
                if (method.equals("update")) {
                    // A missing room becomes "" and a missing muted flag becomes false.
                    String room = (String) call.argument("room");
                    if (room == null) {
                        room = "";
                    }
                    Boolean mutedArg = (Boolean) call.argument("muted");
                    boolean muted = false;
                    if (mutedArg != null) {
                        muted = mutedArg.booleanValue();
                    }
                    // Both values are written to VoiceService's static fields even when no
                    // instance exists, so they are kept either way. Only a running instance is
                    // asked to refresh.
                    VoiceService.callTitle = room;
                    VoiceService.muted = muted;
                    VoiceService runningService = VoiceService.instance;
                    if (runningService != null) {
                        runningService.refreshNotification();
                    }
                    result.success(null);
                    return;
                }
                result.notImplemented();
                return;
            case -644956895:
                if (method.equals("takeLink")) {
                    String link = null;
                    // The link is read and cleared in one step under LinkStore.lock, so two
                    // callers cannot both receive the same link. With nothing waiting, the answer
                    // is null.
                    synchronized (LinkStore.lock) {
                        link = LinkStore.pendingLink;
                        LinkStore.pendingLink = null;
                    }
                    result.success(link);
                    return;
                }
                result.notImplemented();
                return;
            case -372024179:
                if (method.equals("openSettings")) {
                    // Opens the system's app details screen for this package and answers null
                    // without waiting for the user.
                    activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null)));
                    result.success(null);
                    return;
                }
                result.notImplemented();
                return;
            case -280797255:
                if (method.equals("watchOpen")) {
                    result.success(Boolean.valueOf(WatchActivity.watchOpen));
                    return;
                }
                result.notImplemented();
                return;
            case 3540994:
                if (method.equals("stop")) {
                    // A recorded service instance is shut down before stopService is sent.
                    // stopService goes out even when no instance is recorded, and the answer is
                    // null either way.
                    VoiceService runningService = VoiceService.instance;
                    if (runningService != null) {
                        runningService.releaseResources();
                    }
                    activity.stopService(new Intent(activity, VoiceService.class));
                    result.success(null);
                    return;
                }
                result.notImplemented();
                return;
            case 19622582:
                if (method.equals("reloadWatch")) {
                    // The page is reloaded only under all of these conditions: a WatchActivity
                    // instance with a WebView and a recorded allowedHost exists, the new url
                    // passes WatchUrls.isAllowed, and its authority normalizes to the same host as
                    // allowedHost. Any other case answers false and loads nothing.
                    String url = (String) call.argument("url");
                    if (url == null) {
                        url = "";
                    }
                    boolean reloaded = true;
                    WatchActivity openActivity = WatchActivity.instance;
                    if (openActivity != null) {
                        WebView webView = openActivity.webView;
                        if (webView != null) {
                            Uri uri = Uri.parse(url);
                            String allowedHost = openActivity.allowedHost;
                            if (allowedHost != null) {
                                String authority = uri.getAuthority();
                                if (authority == null || !WatchUrls.isAllowed(uri) || !WatchUrls.normalizeHost(authority).equals(WatchUrls.normalizeHost(allowedHost))) {
                                    reloaded = false;
                                } else {
                                    // The new authority replaces the stored one, so allowedHost
                                    // keeps the spelling that was last loaded. The pending
                                    // hideTask callback is cancelled before the load starts.
                                    openActivity.allowedHost = authority;
                                    openActivity.handler.removeCallbacks(openActivity.hideTask);
                                    webView.loadUrl(uri.buildUpon().appendQueryParameter("r", String.valueOf(System.currentTimeMillis())).build().toString());
                                }
                            } else {
                                reloaded = false;
                            }
                        } else {
                            reloaded = false;
                        }
                    } else {
                        reloaded = false;
                    }
                    result.success(Boolean.valueOf(reloaded));
                    return;
                }
                result.notImplemented();
                return;
            case 108704329:
                if (method.equals("route")) {
                    result.success(AudioRouteManager.currentRouteMap());
                    return;
                }
                result.notImplemented();
                return;
            case 109400031:
                if (method.equals("share")) {
                    String shareText = (String) call.argument("text");
                    if (shareText == null) {
                        shareText = "";
                    }
                    try {
                        Intent intent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", shareText);
                        activity.startActivity(Intent.createChooser(intent, null));
                        result.success(Boolean.TRUE);
                        return;
                    } catch (ActivityNotFoundException e) {
                        result.success(Boolean.FALSE);
                        return;
                    }
                }
                result.notImplemented();
                return;
            case 109757538:
                if (method.equals("start")) {
                    String room = (String) call.argument("room");
                    if (room == null) {
                        room = "";
                    }
                    Boolean mutedArg = (Boolean) call.argument("muted");
                    boolean muted = mutedArg != null ? mutedArg.booleanValue() : false;
                    ArrayList missingPermissions = new ArrayList();
                    // checkSelfPermission returns 0 for PERMISSION_GRANTED. Each permission not
                    // granted is collected so that a single request covers them all.
                    if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                        missingPermissions.add("android.permission.RECORD_AUDIO");
                    }
                    // Notification permission is only checked on API 33 and later, where it is a
                    // runtime permission.
                    if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                        missingPermissions.add("android.permission.POST_NOTIFICATIONS");
                    }
                    // With nothing missing, the voice session starts now and its return value is
                    // the answer.
                    if (missingPermissions.isEmpty()) {
                        result.success(activity.startVoiceService(muted, room));
                        return;
                    }
                    // A previous request still waiting for permissions is answered with false.
                    ResultCallback previousResult = activity.permissionCallback;
                    if (previousResult != null) {
                        previousResult.success(Boolean.FALSE);
                    }
                    // The room and muted flag are kept in pendingMicRequest next to the
                    // parked result, and the missing permissions are requested with code 7. This
                    // branch leaves the result unanswered.
                    activity.permissionCallback = result;
                    activity.pendingMicRequest = new MicRequest(room, Boolean.valueOf(muted));
                    activity.requestPermissions((String[]) missingPermissions.toArray(new String[0]), 7);
                    return;
                }
                result.notImplemented();
                return;
            case 900412033:
                if (method.equals("installApk")) {
                    String path = (String) call.argument("path");
                    if (path == null) {
                        path = "";
                    }
                    // resolveUpdateFile returns null for a path it will not accept, and the call
                    // then answers "bad_path" with the path as its detail.
                    File updateFile = activity.resolveUpdateFile(path);
                    if (updateFile == null) {
                        result.error("bad_path", "\u4e0d\u662f\u4e0b\u8f7d\u76ee\u5f55\u91cc\u7684\u5b89\u88c5\u5305", path);
                        return;
                    }
                    try {
                        // Without permission to install packages, the unknown-sources settings
                        // page for this app is opened, the file path is kept in pendingApk and the
                        // answer is "settings". With permission, the installer starts at once and
                        // the answer is "installer". Any exception answers "install_failed" with
                        // the exception's text.
                        if (!activity.getPackageManager().canRequestPackageInstalls()) {
                            activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())));
                            activity.pendingApk = updateFile.getPath();
                            result.success("settings");
                            return;
                        }
                        activity.installApk(updateFile);
                        result.success("installer");
                        return;
                    } catch (Exception e) {
                        result.error("install_failed", e.toString(), path);
                        return;
                    }
                } else {
                    result.notImplemented();
                    return;
                }
            case 965142845:
                if (method.equals("setSpeaker")) {
                    // A missing "on" flag counts as true, so true or absent selects "speaker" and
                    // false selects "earpiece". The answer is whatever setPreferredRoute returns.
                    Boolean on = (Boolean) call.argument("on");
                    result.success(AudioRouteManager.setPreferredRoute((on != null ? on.booleanValue() : true) ? "speaker" : "earpiece"));
                    return;
                }
                result.notImplemented();
                return;
            case 1403417351:
                if (method.equals("setRoute")) {
                    String routeId = (String) call.argument("id");
                    // A missing id becomes "" and is still passed to setPreferredRoute, whose result is
                    // the answer.
                    if (routeId == null) {
                        routeId = "";
                    }
                    result.success(AudioRouteManager.setPreferredRoute(routeId));
                    return;
                }
                result.notImplemented();
                return;
            case 1443169411:
                if (method.equals("dataDir")) {
                    // Creates files/welvino in internal storage if needed. The absolute path is
                    // returned whether or not mkdirs succeeds.
                    File dataDir = new File(activity.getFilesDir(), "welvino");
                    dataDir.mkdirs();
                    result.success(dataDir.getAbsolutePath());
                    return;
                }
                result.notImplemented();
                return;
            case 1538395301:
                if (method.equals("openWatch")) {
                    String url = (String) call.argument("url");
                    if (url == null) {
                        url = "";
                    }
                    // errorCode starts as "bad_url" and ends in one of three states. It is null
                    // after a successful launch and "busy" when a watch is already open. It stays
                    // "bad_url" for a non-https url, an empty host or a failed launch.
                    String errorCode = "bad_url";
                    Uri uri = Uri.parse(url);
                    if (Intrinsics.areEqual(uri.getScheme(), "https")) {
                        String host = uri.getHost();
                        if (host != null && host.length() != 0) {
                            if (WatchActivity.watchOpen) {
                                errorCode = "busy";
                            } else {
                                // The flag is set before the launch, so a second call in the
                                // meantime gets "busy". It is cleared again if startActivity
                                // throws, so a failed launch does not leave the watch marked open.
                                WatchActivity.watchOpen = true;
                                try {
                                    activity.startActivity(new Intent(activity, WatchActivity.class).putExtra("url", url));
                                    errorCode = null;
                                } catch (Exception e) {
                                    WatchActivity.watchOpen = false;
                                }
                            }
                        }
                    }
                    if (errorCode == null) {
                        result.success(null);
                        return;
                    } else if (errorCode.equals("busy")) {
                        result.error("busy", "\u5df2\u7ecf\u5728\u770b\u4e86", null);
                        return;
                    } else {
                        result.error(errorCode, "\u53ea\u80fd\u6253\u5f00 https \u5730\u5740", null);
                        return;
                    }
                } else {
                    result.notImplemented();
                    return;
                }
            case 1842113515:
                if (method.equals("netInfo")) {
                    LinkedHashMap netInfo;
                    // The type, and the context used for the Wi-Fi query, are read under
                    // NetworkState.lock, so both come from the same state. The Wi-Fi lookup also
                    // runs while the lock is held.
                    synchronized (NetworkState.lock) {
                        Pair[] pairs = new Pair[1];
                        String type = NetworkState.type;
                        pairs[0] = new Pair("type", type);
                        netInfo = new LinkedHashMap(MapsKt.mapCapacity(1));
                        MapsKt.putAll(netInfo, pairs);
                        if (NetworkState.type.equals("wifi")) {
                            try {
                                Context context = NetworkState.context;
                                Object wifiService = context != null ? context.getSystemService("wifi") : null;
                                WifiManager wifiManager = wifiService instanceof WifiManager ? (WifiManager) wifiService : null;
                                Integer rssi;
                                WifiInfo connectionInfo;
                                if (wifiManager != null && (connectionInfo = wifiManager.getConnectionInfo()) != null) {
                                    rssi = connectionInfo.getRssi();
                                } else {
                                    rssi = null;
                                }
                                if (rssi != null) {
                                    int rssiValue = rssi;
                                    // Only readings from -126 up to -1 are stored: -55 is kept,
                                    // while 0 and -127 are dropped. Any exception in this lookup
                                    // is ignored and leaves wifiRssi out.
                                    if (-126 <= rssiValue && rssiValue < 0) {
                                        netInfo.put("wifiRssi", rssi);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    LinkedHashMap hardware = new LinkedHashMap();
                    // SOC fields exist only from API 31. Blank parts and the literal "unknown" are
                    // dropped, so manufacturer "Abc" with model "unknown" leaves only "Abc". "soc"
                    // is written only if some part remains.
                    if (Build.VERSION.SDK_INT >= 31) {
                        Iterable socParts = CollectionsKt.listOf(new String[]{Build.SOC_MANUFACTURER, Build.SOC_MODEL});
                        ArrayList knownParts = new ArrayList();
                        for (Object next : socParts) {
                            String part = (String) next;
                            if (!StringsKt.isBlank(part) && !part.equals("unknown")) {
                                knownParts.add(next);
                            }
                        }
                        if (!knownParts.isEmpty()) {
                            hardware.put("soc", CollectionsKt.joinToString(knownParts, " ", "", "", -1, "...", null));
                        }
                    }
                    // SUPPORTED_ABIS lists ABIs in order of preference, so the first entry is the
                    // preferred one; an empty array leaves "abi" out.
                    String abi = Build.SUPPORTED_ABIS.length == 0 ? null : Build.SUPPORTED_ABIS[0];
                    if (abi != null) {
                        hardware.put("abi", abi);
                    }
                    hardware.put("cores", Integer.valueOf(Runtime.getRuntime().availableProcessors()));
                    // Each system-service probe below has its own try, so a failing probe only
                    // drops its own keys and the rest of the report is still sent.
                    try {
                        Object systemService = activity.getSystemService("power");
                        PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                        if (powerManager != null) {
                            hardware.put("powerSave", Boolean.valueOf(powerManager.isPowerSaveMode()));
                            if (Build.VERSION.SDK_INT >= 29) {
                                // Thermal status codes 0 to 6 map to "none" through "shutdown",
                                // and any other code becomes "unknown"; this needs API 29.
                                int currentThermalStatus = powerManager.getCurrentThermalStatus();
                                String thermal;
                                if (currentThermalStatus == 0) {
                                    thermal = "none";
                                } else if (currentThermalStatus == 1) {
                                    thermal = "light";
                                } else if (currentThermalStatus == 2) {
                                    thermal = "moderate";
                                } else if (currentThermalStatus == 3) {
                                    thermal = "severe";
                                } else if (currentThermalStatus == 4) {
                                    thermal = "critical";
                                } else if (currentThermalStatus == 5) {
                                    thermal = "emergency";
                                } else if (currentThermalStatus == 6) {
                                    thermal = "shutdown";
                                } else {
                                    thermal = "unknown";
                                }
                                hardware.put("thermal", thermal);
                            }
                            if (Build.VERSION.SDK_INT >= 30) {
                                float headroom = PowerCompat.thermalHeadroom(powerManager);
                                // A NaN headroom is left out of the report.
                                if (!Float.isNaN(headroom)) {
                                    hardware.put("thermalHeadroom", Double.valueOf(headroom));
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        Object systemService = activity.getSystemService("power");
                        PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                        if (powerManager != null) {
                            hardware.put("batteryOptExempt", Boolean.valueOf(powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())));
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        Object systemService = activity.getSystemService("activity");
                        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
                        if (activityManager != null) {
                            hardware.put("bgRestricted", Boolean.valueOf(activityManager.isBackgroundRestricted()));
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        Object systemService = activity.getSystemService("usagestats");
                        UsageStatsManager usageStatsManager = systemService instanceof UsageStatsManager ? (UsageStatsManager) systemService : null;
                        if (usageStatsManager != null) {
                            // Standby bucket codes 10, 20, 30, 40 and 45 map to active,
                            // working_set, frequent, rare and restricted. Any other code is
                            // reported as "other".
                            int appStandbyBucket = usageStatsManager.getAppStandbyBucket();
                            String bucket = "other";
                            if (appStandbyBucket != 10) {
                                if (appStandbyBucket != 20) {
                                    if (appStandbyBucket != 30) {
                                        if (appStandbyBucket != 40) {
                                            if (appStandbyBucket == 45) {
                                                bucket = "restricted";
                                            }
                                            hardware.put("standbyBucket", bucket);
                                        } else {
                                            bucket = "rare";
                                        }
                                    } else {
                                        bucket = "frequent";
                                    }
                                } else {
                                    bucket = "working_set";
                                }
                            } else {
                                bucket = "active";
                            }
                            hardware.put("standbyBucket", bucket);
                        }
                    } catch (Exception ignored) {
                    }
                    Map response;
                    // The reply lists the network keys first and ends with "hw", the hardware map.
                    if (netInfo.isEmpty()) {
                        response = Collections.singletonMap("hw", hardware);
                    } else {
                        Map merged = new LinkedHashMap(netInfo);
                        merged.put("hw", hardware);
                        response = merged;
                    }
                    result.success(response);
                    return;
                }
                result.notImplemented();
                return;
            case 1866204344:
                if (method.equals("setOutComm")) {
                    Boolean on = (Boolean) call.argument("on");
                    // A missing flag counts as false. The route is reapplied only when the flag
                    // actually changes while AudioRouteManager.active is set. Either way, the current
                    // route is stored in lastRoute and returned.
                    boolean enabled = on != null ? on.booleanValue() : false;
                    if (AudioRouteManager.autoSelect != enabled) {
                        AudioRouteManager.autoSelect = enabled;
                        if (AudioRouteManager.active) {
                            AudioRouteManager.applyRoute();
                        }
                    }
                    Map route = AudioRouteManager.lastRoute = AudioRouteManager.currentRouteMap();
                    result.success(route);
                    return;
                }
                result.notImplemented();
                return;
            case 2142984482:
                // Answers the activity's installStatus as it stands, without starting anything.
                if (method.equals("installBack")) {
                    result.success(activity.installStatus);
                    return;
                }
                result.notImplemented();
                return;
            default:
                result.notImplemented();
                return;
        }
    }
}
