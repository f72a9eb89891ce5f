/*
 * Keeps process-wide audio routing state, lists the outputs the app can switch between, applies
 * the chosen one through AudioManager and reports changes to JsBridge. init must run once before
 * anything else. listRoutes turns each output device into routes via routesFor, drops duplicate
 * ids and sorts them. applyRoute picks the route whose id equals preferredRouteId, or a
 * pickFallbackRoute result when auto-selection is on, then either enters communication mode on
 * that device or calls resetCommunication. setPreferredRoute and refreshRoute re-apply while
 * active, then call notifyRouteChanged, which sends currentRouteMap only when it differs from the
 * last map sent.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Lists the available audio output routes and applies the selected one. */
public final class AudioRouteManager {
    /**
     * Process-wide state; init must run first, or every access to am or app throws through
     * throwUninitializedPropertyAccessException.
     */
    public static AudioManager audioManager;
    public static Context appContext;
    /**
     * Main-thread handler on which the registered audio device callback is delivered.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Empty means no manual choice. setPreferredRoute stores "auto" as empty, and refreshRoute
     * empties it when no listed route still has this id.
     */
    public static String preferredRouteId = "";
    /**
     * Enables fallback selection in applyRoute when no manual id is set. It also feeds the fifth
     * AudioRoute argument that routesFor builds for speaker and headphones routes.
     */
    public static boolean autoSelect = false;
    /**
     * refreshRoute and setPreferredRoute call applyRoute only while this is true; otherwise they
     * only notify.
     */
    public static boolean active = false;
    /**
     * Set when setting the communication device fails for a speaker or headphones route, and
     * cleared at the start of each applyRoute. While it is set, routesFor builds those routes with
     * false instead of autoSelect.
     */
    public static boolean suppressed = false;
    /**
     * True after applyRoute has entered communication mode. resetCommunication does nothing unless
     * it is set and clears it, so the mode changes are undone at most once per entry.
     */
    public static boolean communicationActive = false;
    /**
     * Last map sent to JsBridge. Because it starts null, the first notifyRouteChanged always
     * sends, since equals(null) is false.
     */
    public static Map lastRoute;
    public static final AudioDeviceWatcher deviceCallback = new AudioDeviceWatcher();
    public static final CommunicationListener communicationListener = new CommunicationListener();

    /**
     * Returns at once after the first successful call, so repeated calls register no extra
     * callbacks. The application context is kept rather than the caller's context.
     */
    public static void init(Context context) {
        AudioManager am = audioManager;
        if (am != null) {
            return;
        }
        appContext = context.getApplicationContext();
        Context ctx = appContext;
        // requireNonNull makes a missing audio service fail here instead of at a later access.
        am = Objects.requireNonNull(ctx.getSystemService(AudioManager.class));
        audioManager = am;
        am.registerAudioDeviceCallback(deviceCallback, mainHandler);
        // The communication-device change listener exists only from API 31. It runs on the main
        // executor, the same thread as the device callback.
        if (Build.VERSION.SDK_INT >= 31) {
            AudioManager audioManager2 = audioManager;
            if (audioManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("am");
                throw null;
            }
            Context ctx2 = appContext;
            if (ctx2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("app");
                throw null;
            }
            Executor executor = ctx2.getMainExecutor();
            audioManager2.addOnCommunicationDeviceChangedListener(executor, new CommunicationDeviceListener());
            return;
        }
    }

    /**
     * Re-checks the manual choice against the current device list, for example after a headset
     * disappears. If no listed route carries preferredRouteId, the choice falls back to automatic
     * before re-applying and notifying.
     */
    public static final void refreshRoute() {
        String preferredId = preferredRouteId;
        // An empty id is already automatic, so the listing is skipped.
        if (preferredId.length() > 0) {
            boolean isBound = false;
            List routes = listRoutes();
            if (!routes.isEmpty()) {
                Iterator iterator = routes.iterator();

                while (iterator.hasNext()) {
                    if (Intrinsics.areEqual(((AudioRoute) iterator.next()).id, preferredId)) {
                        isBound = true;
                        break;
                    }
                }
            }
            if (!isBound) {
                preferredRouteId = "";
            }
        }

        if (active) {
            applyRoute();
        }
        notifyRouteChanged();
    }

    public static void applyRoute() {
        // Cleared before listing, so routesFor rebuilds speaker and headphones routes with
        // autoSelect as their flag and a route that failed earlier gets another try.
        suppressed = false;
        List routes = listRoutes();
        AudioRoute route = null;
        Iterator iterator = routes.iterator();
        while (iterator.hasNext()) {
            AudioRoute candidate = (AudioRoute) iterator.next();
            if (Intrinsics.areEqual(candidate.id, preferredRouteId)) {
                route = candidate;
                break;
            }
        }
        // A manual id that matches no listed route leaves route null, so communication is reset
        // and no fallback is chosen.
        if (route == null) {
            if (autoSelect && (preferredRouteId.length() == 0)) {
                route = pickFallbackRoute(routes);
            } else {
                route = null;
            }
        }
        // Only communication routes are set up here. A null or non-communication route, such as a
        // "bt:" route, falls through to resetCommunication.
        if (route != null) {
            String mode = route.kind;
            if (route.communication) {
                // Marked before the mode changes so resetCommunication can undo them later.
                communicationActive = true;
                AudioManager am = audioManager;
                if (am == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("am");
                    throw null;
                }
                if (am.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    am = audioManager;
                    if (am == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("am");
                        throw null;
                    }
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }

                // API 31+ selects the device with setCommunicationDevice; older versions use the
                // SCO and speakerphone switches below.
                if (Build.VERSION.SDK_INT >= 31) {
                    String targetId = route.id;
                    // Speaker and headphones share the failure handling below, where they are
                    // suppressed and communication is reset.
                    boolean isSpeaker = Intrinsics.areEqual(mode, "speaker") || Intrinsics.areEqual(mode, "headphones");
                    am = audioManager;
                    if (am == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("am");
                        throw null;
                    }

                    List devices = am.getAvailableCommunicationDevices();
                    AudioDeviceInfo matchingDevice = null;
                    Iterator deviceIterator = devices.iterator();
                    while (deviceIterator.hasNext()) {
                        AudioDeviceInfo candidateDevice = (AudioDeviceInfo) deviceIterator.next();
                        // Matches the route's own device against the available communication
                        // devices by id.
                        if (candidateDevice.getId() == route.device.getId()) {
                            matchingDevice = candidateDevice;
                            break;
                        }
                    }

                    // Speaker and headphones skip this second search. Other kinds look for a
                    // communication device whose routesFor output contains the same route id.
                    // Example: a "btmic:" route built from an output with id 7 can match a
                    // communication device with id 9 that has the same address and so yields the
                    // same id.
                    if (matchingDevice == null && !isSpeaker) {
                        am = audioManager;
                        if (am == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("am");
                            throw null;
                        }

                        List communicationDevices = am.getAvailableCommunicationDevices();
                        Iterator fallbackIterator = communicationDevices.iterator();
                        // Look for a device that offers a route with the wanted id
                        searchLoop:
                        while (fallbackIterator.hasNext()) {
                            AudioDeviceInfo candidateDevice = (AudioDeviceInfo) fallbackIterator.next();
                            List candidateRoutes = routesFor(candidateDevice);
                            Iterator routeIterator = candidateRoutes.iterator();
                            while (routeIterator.hasNext()) {
                                AudioRoute routeMatch = (AudioRoute) routeIterator.next();
                                if (Intrinsics.areEqual(routeMatch.id, targetId)) {
                                    matchingDevice = candidateDevice;
                                    break searchLoop;
                                }
                            }
                        }
                    }

                    if (matchingDevice != null) {
                        am = audioManager;
                        if (am == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("am");
                            throw null;
                        }

                        // On success communication mode stays in place and the speakerphone is
                        // left untouched.
                        if (am.setCommunicationDevice(matchingDevice)) {
                            return;
                        }
                    }

                    // Reached when no device matched or setCommunicationDevice returned false.
                    Log.w("welvino", "setCommunicationDevice 失败: " + targetId);
                    // For speaker or headphones, suppressed makes the next listing build those
                    // routes with false, and communication mode is undone now. Other kinds keep
                    // the mode already set.
                    if (isSpeaker) {
                        suppressed = true;
                        resetCommunication();
                    }
                    return;
                } else if (Intrinsics.areEqual(mode, "bluetooth")) {
                    am = audioManager;
                    if (am == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("am");
                        throw null;
                    }

                    am.startBluetoothSco();
                    am = audioManager;
                    if (am == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("am");
                        throw null;
                    }

                    am.setBluetoothScoOn(true);
                } else {
                    am = audioManager;
                    if (am == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("am");
                        throw null;
                    }

                    am.setBluetoothScoOn(false);
                    am = audioManager;
                    if (am == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("am");
                        throw null;
                    }

                    am.stopBluetoothSco();
                }

                am = audioManager;
                if (am == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("am");
                    throw null;
                }

                // The speakerphone is on only for the speaker kind and off for every other kind.
                am.setSpeakerphoneOn(Intrinsics.areEqual(mode, "speaker"));
                return;
            }
        }

        // Reached when no route was chosen or the chosen route is not a communication route.
        resetCommunication();
    }

    /**
     * Order: on API 33+, the system's first device for media playback if its first route is
     * listed; then the first non-communication Bluetooth route, headphones, speaker. Earpiece is
     * never picked; null if nothing matches.
     */
    public static AudioRoute pickFallbackRoute(List routes) {
        AudioDeviceInfo preferred = null;
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                // Asks the system which devices it uses for media playback; only the first
                // returned device is considered.
                AudioAttributes attributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_MEDIA).build();
                AudioManager am = audioManager;
                if (am == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("am");
                    throw null;
                }

                List mediaDevices = am.getAudioDevicesForAttributes(attributes);
                preferred = (AudioDeviceInfo) (mediaDevices.isEmpty() ? null : mediaDevices.get(0));
            } catch (Exception e) {
                preferred = null;
            }
        }

        AudioRoute route = null;
        if (preferred != null) {
            List preferredRoutes = routesFor(preferred);
            AudioRoute firstRouteForPreferred = (AudioRoute) (preferredRoutes.isEmpty() ? null : preferredRoutes.get(0));
            // The preferred device's first route is used only if a route with the same id is in
            // the list. The object returned is the one just built by routesFor, not the listed
            // one.
            if (firstRouteForPreferred != null && !routes.isEmpty()) {
                Iterator iterator = routes.iterator();
                while (iterator.hasNext()) {
                    AudioRoute routeCandidate = (AudioRoute) iterator.next();
                    if (Intrinsics.areEqual(routeCandidate.id, firstRouteForPreferred.id)) {
                        route = firstRouteForPreferred;
                        break;
                    }
                }
            }
        }

        if (route == null) {
            Iterator bluetoothIterator = routes.iterator();
            while (bluetoothIterator.hasNext()) {
                AudioRoute candidate = (AudioRoute) bluetoothIterator.next();
                // Communication Bluetooth routes ("btmic:") are skipped, so a Bluetooth fallback
                // is always a non-communication route.
                if (Intrinsics.areEqual(candidate.kind, "bluetooth") && !candidate.communication) {
                    route = candidate;
                    break;
                }
            }
            if (route == null) {
                Iterator headphonesIterator = routes.iterator();
                while (headphonesIterator.hasNext()) {
                    AudioRoute candidate = (AudioRoute) headphonesIterator.next();
                    if (Intrinsics.areEqual(candidate.kind, "headphones")) {
                        route = candidate;
                        break;
                    }
                }
                if (route == null) {
                    Iterator speakerIterator = routes.iterator();
                    while (speakerIterator.hasNext()) {
                        AudioRoute candidate = (AudioRoute) speakerIterator.next();
                        if (Intrinsics.areEqual(candidate.kind, "speaker")) {
                            route = candidate;
                            break;
                        }
                    }
                }
            }
        }

        return route;
    }

    /**
     * Describes the route in effect. When preferredRouteId names a listed route, it gives that
     * route's map with manual true. Otherwise it gives the fallback route's map, or a fixed
     * speaker map when there is no fallback, with manual false. The fallback is reported whether
     * or not autoSelect is on.
     */
    public static Map currentRouteMap() {
        List routes = listRoutes();
        AudioRoute route = null;
        Iterator iterator = routes.iterator();
        while (iterator.hasNext()) {
            AudioRoute candidate = (AudioRoute) iterator.next();
            if (Intrinsics.areEqual(candidate.id, preferredRouteId)) {
                route = candidate;
                break;
            }
        }

        Map preferredRouteMap;
        if (route != null) {
            Map m = route.toMap();
            Boolean manual = Boolean.TRUE;
            if (m.isEmpty()) {
                preferredRouteMap = Collections.singletonMap("manual", manual);
            } else {
                // Copied into a LinkedHashMap so "manual" can be added without modifying toMap's
                // result, and the existing key order is kept.
                AbstractMap copy = new LinkedHashMap<>(m);
                copy.put("manual", manual);
                preferredRouteMap = copy;
            }
        } else {
            AudioRoute fallback = pickFallbackRoute(routes);
            Map fallbackMap;
            if (fallback != null) {
                fallbackMap = fallback.toMap();
            } else {
                fallbackMap = MapsKt.mapOf(new Pair("kind", "speaker"), new Pair("name", "外放"), new Pair("id", "speaker"));
            }

            Boolean manual = Boolean.FALSE;
            if (fallbackMap.isEmpty()) {
                preferredRouteMap = Collections.singletonMap("manual", manual);
            } else {
                AbstractMap copy = new LinkedHashMap<>(fallbackMap);
                copy.put("manual", manual);
                preferredRouteMap = copy;
            }
        }

        return preferredRouteMap;
    }

    /**
     * Compared by map equality, so a refresh with no visible change sends nothing.
     */
    public static void notifyRouteChanged() {
        Map route = currentRouteMap();
        if (!route.equals(lastRoute)) {
            lastRoute = route;
            JsBridge.emit("route", route);
        }
    }

    /**
     * Undo path for applyRoute. API 31+ clears the communication device, and older versions turn
     * the speakerphone and SCO off. Both paths end in MODE_NORMAL.
     */
    public static void resetCommunication() {
        if (!communicationActive) {
            return;
        }

        communicationActive = false;
        AudioManager am;

        if (Build.VERSION.SDK_INT >= 31) {
            am = audioManager;
            if (am == null) {
                Intrinsics.throwUninitializedPropertyAccessException("am");
                throw null;
            }

            am.clearCommunicationDevice();
        } else {
            am = audioManager;
            if (am == null) {
                Intrinsics.throwUninitializedPropertyAccessException("am");
                throw null;
            }

            am.setSpeakerphoneOn(false);
            am = audioManager;
            if (am == null) {
                Intrinsics.throwUninitializedPropertyAccessException("am");
                throw null;
            }

            am.setBluetoothScoOn(false);

            am = audioManager;
            if (am == null) {
                Intrinsics.throwUninitializedPropertyAccessException("am");
                throw null;
            }

            am.stopBluetoothSco();
        }

        am = audioManager;
        if (am == null) {
            Intrinsics.throwUninitializedPropertyAccessException("am");
            throw null;
        }

        am.setMode(AudioManager.MODE_NORMAL);
    }

    public static boolean isBluetoothType(int type) {
        // BLE headset and BLE speaker types count as Bluetooth only from API 31.
        boolean isBle = Build.VERSION.SDK_INT >= 31 && (type == AudioDeviceInfo.TYPE_BLE_HEADSET || type == AudioDeviceInfo.TYPE_BLE_SPEAKER);
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || type == AudioDeviceInfo.TYPE_HEARING_AID
                || isBle;
    }

    /**
     * Maps one device to zero, one or two routes. An earpiece gives a route with true. Speakers
     * and wired or USB headsets give one route whose flag is autoSelect && !suppressed. Bluetooth
     * gives a "bt:" route with false and/or a "btmic:" route with true. Every other type gives an
     * empty list.
     */
    public static List routesFor(AudioDeviceInfo device) {
        int type = device.getType();
        if (type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
            return CollectionsKt.listOf(new AudioRoute("earpiece", "听筒", "earpiece", device, true, 0));
        } else {
            boolean preferred = autoSelect && !suppressed;
            if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                return CollectionsKt.listOf(new AudioRoute("speaker", "外放", "speaker", device, preferred, 0));
            } else {
                boolean wired = type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_WIRED_HEADSET;
                if (wired || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    String name = type == AudioDeviceInfo.TYPE_USB_HEADSET ? "USB 耳机" : "有线耳机";
                    return CollectionsKt.listOf(new AudioRoute("headphones", name, "headphones", device, preferred, 0));
                } else if (isBluetoothType(type)) {
                    // Ids are keyed by address, or by product name when the address is empty, so
                    // the same headset reached through different device types yields the same ids.
                    String address = device.getAddress();
                    if (address.length() == 0) {
                        address = device.getProductName().toString();
                    }

                    String name = device.getProductName().toString();
                    name = (name.length() == 0) ? "蓝牙耳机" : name;

                    String a2dpId = "bt:".concat(address);
                    AudioRoute a2dp = new AudioRoute("bluetooth", name, a2dpId, device, false, 0);
                    String micName = name.concat("（用耳机麦克风）");
                    String micId = "btmic:".concat(address);
                    AudioManager am = audioManager;
                    if (am == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("am");
                        throw null;
                    }

                    // Find the input device with the same address that carries the headset microphone
                    AudioDeviceInfo micDevice = null;
                    // Searches the inputs for a SCO device, or from API 31 a BLE headset, whose
                    // address (or product name when the address is empty) equals this one.
                    AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_INPUTS);
                    for (int i = 0; i < devices.length; ++i) {
                        AudioDeviceInfo input = devices[i];
                        if (isBluetoothType(input.getType()) && ((input.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) || (Build.VERSION.SDK_INT >= 31 && input.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET))) {
                            String inputAddress = input.getAddress();
                            if (inputAddress.length() == 0) {
                                inputAddress = input.getProductName().toString();
                            }

                            if (inputAddress.equals(address)) {
                                micDevice = input;
                                break;
                            }
                        }
                    }

                    // 0 when no such input was found.
                    int micDeviceId = (micDevice != null) ? micDevice.getId() : 0;
                    AudioRoute mic = new AudioRoute("bluetooth", micName, micId, device, true, micDeviceId);
                    // A SCO output gives only the microphone route and a BLE headset gives both.
                    // The remaining Bluetooth types (A2DP, BLE speaker, hearing aid) give only the
                    // "bt:" route.
                    if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        return CollectionsKt.listOf(mic);
                    } else if (type == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                        return CollectionsKt.listOf(new AudioRoute[]{a2dp, mic});
                    } else {
                        return CollectionsKt.listOf(a2dp);
                    }
                } else {
                    return CollectionsKt.emptyList();
                }
            }
        }
    }

    /**
     * Keeps the first route seen for each id. For example, a BLE headset and a SCO output with the
     * same address both give the same "btmic:" id, and it is listed once, taken from whichever
     * device getDevices returned first.
     */
    public static List listRoutes() {
        LinkedHashMap uniqueRoutes = new LinkedHashMap<>();
        AudioManager am = audioManager;
        if (am == null) {
            Intrinsics.throwUninitializedPropertyAccessException("am");
            throw null;
        }

        AudioDeviceInfo[] outputs = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        for (AudioDeviceInfo output : outputs) {
            for (AudioRoute route : (List<AudioRoute>) routesFor(output)) {
                String routeId = route.id;
                if (!uniqueRoutes.containsKey(routeId)) {
                    uniqueRoutes.put(routeId, route);
                }
            }
        }

        // Sorted by compareBy over two selectors: the first is built from this kind list, the
        // second is NameSelector.
        List kindOrder = CollectionsKt.listOf(new String[]{"bluetooth", "headphones", "speaker", "earpiece"});
        Collection routes = uniqueRoutes.values();
        Function1[] selectors = {new ListBackedSelector(kindOrder), new NameSelector()};
        Comparator comparator = ComparisonsKt.compareBy(selectors);
        // Collections of zero or one route are returned without sorting.
        if (routes.size() <= 1) {
            int size = routes.size();
            if (size != 0) {
                if (size != 1) {
                    return new ArrayList<>(routes);
                }
                return CollectionsKt.listOf(routes instanceof List ? ((List) routes).get(0) : routes.iterator().next());
            }
            return CollectionsKt.emptyList();
        }

        Object[] sorted = routes.toArray(new Object[0]);
        if (sorted.length > 1) {
            Arrays.sort(sorted, comparator);
        }
        // Arrays.asList wraps the sorted array as a fixed-size list.
        return Arrays.asList(sorted);
    }

    /**
     * "auto" clears the manual id; any other value is stored as given, even if no route has it, in
     * which case applyRoute resets communication. Returns the map computed before
     * notifyRouteChanged runs.
     */
    public static Map setPreferredRoute(String routeId) {
        String resolvedId;
        if (routeId.equals("auto")) {
            resolvedId = "";
        } else {
            resolvedId = routeId;
        }

        preferredRouteId = resolvedId;
        if (active) {
            applyRoute();
        }
        Map snapshot = currentRouteMap();
        notifyRouteChanged();
        return snapshot;
    }
}
