/*
 * Checks, through AppHost's channel calls, the start-up answers (device, dataDir, an unknown
 * method), deep links taken by takeLink, the network type reported by netInfo, share and URL
 * intents, APK installs through the settings screen, the back gesture and a second handler set on
 * the same channel. Intents that the app starts are read from host.outside, and each is removed
 * once checked, so the next assertion sees the next intent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import net.welvino.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** The start, and the channel's calls for links, the network, sharing, URLs and APK installs. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost(null);
    }

    /**
     * Pairs alternating keys and values: args("room", "R1", "muted", false) gives two entries,
     * args() an empty map, and an odd last item is dropped by the integer division.
     */
    private static Map<String, Object> args(Object... pairs) {
        Pair[] list = new Pair[pairs.length / 2];
        for (int i = 0; i < list.length; i++) {
            list[i] = new Pair(pairs[2 * i], pairs[2 * i + 1]);
        }
        return MapsKt.mapOf(list);
    }

    @Test
    public void startAnswersDeviceDataDirAndUnknownMethods() {
        Map device = (Map) host.call("device", args()).value;
        assertEquals("robolectric", device.get("model"));
        // "os" carries the API level the test runner runs at, 35 here.
        assertTrue(((String) device.get("os")).matches("Android .* \\(API 35\\)"));
        String dir = (String) host.call("dataDir", args()).value;
        assertEquals(new File(host.app.getFilesDir(), "welvino").getAbsolutePath(), dir);
        // The dataDir call leaves the directory existing, not just named.
        assertTrue(new File(dir).isDirectory());
        // A method name no handler knows answers with kind "not implemented", not an error.
        assertEquals("not implemented", host.call("nope", args()).kind);
    }

    @Test
    public void linkIsTakenOnceAndBringsTheAppBack() {
        host.openLink("welvino://join/abc");
        assertEquals("welvino://join/abc", host.call("takeLink", null).value);
        // A link is handed out once, and a second takeLink answers null.
        assertNull(host.call("takeLink", null).value);
        // With no running main screen the link starts a new one.
        host.main.pause().stop().destroy();
        host.openLink("welvino://join/def");
        // host.main then gives an activity that is not destroyed, and the link waits there for
        // takeLink as before.
        assertFalse(host.main.get().isDestroyed());
        assertEquals("welvino://join/def", host.call("takeLink", null).value);
    }

    @Test
    public void netInfoFollowsTheConnectionType() {
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Every callback registered with the ConnectivityManager is fed Wi-Fi capabilities, so
        // netInfo's "type" follows the last capabilities seen.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), wifi);
        }
        Map info = (Map) host.call("netInfo", null).value;
        assertEquals("wifi", info.get("type"));
        // Besides the type, netInfo carries a "hw" map with a "cores" entry.
        assertTrue(((Map) info.get("hw")).containsKey("cores"));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        // Once the network is lost, the type is "none".
        assertEquals("none", ((Map) host.call("netInfo", null).value).get("type"));
    }

    @Test
    public void shareAndUrlsStartTheirIntents() {
        assertEquals(true, host.call("share", args("text", "hi")).value);
        assertEquals(Intent.ACTION_CHOOSER, host.outside.remove(0).getAction());
        assertEquals(true, host.call("shareImage", args("png", new byte[] {1, 2}, "text", "x")).value);
        // shareImage wraps its intent in a chooser; the inner intent carries the image as a
        // content URI, and one file is written under the cache's share folder.
        Intent image = host.outside.remove(0).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("content", image.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class).getScheme());
        assertEquals(1, new File(host.app.getCacheDir(), "share").listFiles().length);
        // A mailto address is refused with bad_url and starts no intent.
        assertEquals("bad_url", host.call("openUrl", args("url", "mailto:a@b")).code);
        assertTrue(host.outside.isEmpty());
        assertNull(host.call("openUrl", args("url", "https://x.org")).value);
        assertEquals("https://x.org", host.outside.remove(0).getDataString());
        host.call("openSettings", null);
        // openSettings opens the app's own details through a package: URI.
        assertEquals("package:net.welvino.app", host.outside.remove(0).getDataString());
    }

    @Test
    public void installApkGoesThroughSettingsAndTheNextResume() throws Exception {
        File apk = host.download("a.apk");
        File outside = new File(host.app.getFilesDir(), "welvino/a.apk");
        // A file directly in the welvino folder is refused, although it lies beside the updates
        // folder.
        assertEquals("bad_path", host.call("installApk", args("path", outside.getPath())).code);
        String sneaky = new File(host.app.getFilesDir(), "welvino/updates/../a.apk").getPath();
        // A path that leads out of updates through ".." is refused too, and pendingApk below holds
        // the canonical path, so the check is made on the resolved location.
        assertEquals("bad_path", host.call("installApk", args("path", sneaky)).code);
        // While installs are not allowed, the answer is "settings" and the APK is kept as pending.
        assertEquals("settings", host.call("installApk", args("path", apk.getPath())).value);
        assertEquals(apk.getCanonicalPath(), host.main.get().pendingApk);
        host.resume();
        // Resuming while installs are still not allowed answers "denied" to installBack.
        assertEquals("denied", host.call("installBack", null).value);
        // Allowed now: the next request is kept across a recreation and installs on resume.
        host.call("installApk", args("path", apk.getPath()));
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        host.main.recreate();
        host.pump();
        assertEquals("installer", host.call("installBack", null).value);
        Intent installer = host.outside.get(host.outside.size() - 1);
        // The last intent started is the installer, with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void backGestureClosesTheMainScreen() {
        host.back();
        assertTrue(host.main.get().isDestroyed());
        // Closing the main screen also clears JsBridge.target.
        assertNull(JsBridge.target);
    }

    @Test
    public void olderHandlerAnswersAsTheRegisteredOne() {
        MainActivity activity = host.main.get();
        // A new messenger and handler for the same bus and channel; the calls below must still
        // answer dataDir and start as before.
        new ChannelMessenger(activity.messageBus, AppHost.CHANNEL).setHandler(new VoiceChannelHandler(activity));
        assertEquals(new File(activity.getFilesDir(), "welvino").getAbsolutePath(), host.call("dataDir", null).value);
        shadowOf(host.app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.POST_NOTIFICATIONS");
        assertEquals(true, host.call("start", args("room", "R1", "muted", false)).value);
        assertTrue(net.welvino.app.VoiceService.instance != null);
    }
}
