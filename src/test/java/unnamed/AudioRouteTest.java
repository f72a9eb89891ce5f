/*
 * Drives the audio route calls through AppHost and reads each answer's value, together with the
 * "route" events collected in host.events. Each test starts from a host with a built-in speaker, a
 * built-in earpiece and a wired headset plugged in. The tests cover the listing order and the
 * automatic choice, a manual choice and how it is reset, the outComm setting, which reaches the
 * audio mode only while a call is started, and the interrupted flag driven by mode changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** The audio route calls and the "route" event. */
@RunWith(RobolectricTestRunner.class)
public class AudioRouteTest {
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost(null);
        // The headset comes last here, yet the first test expects it first in the listing as
        // "headphones" and as the automatic choice.
        host.plug(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, true);
        host.plug(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, true);
        host.plug(AudioDeviceInfo.TYPE_WIRED_HEADSET, true);
    }

    /**
     * Builds a one-entry argument map with Kotlin's mapOf, for calls such as setRoute that read
     * one named argument.
     */
    private static Map<String, Object> args(String key, Object value) {
        return MapsKt.mapOf(new Pair(key, value));
    }

    @Test
    public void routesAreListedInKindOrderAndTheCurrentOneFallsBack() {
        List<String> ids = new ArrayList<>();
        // "routes" answers a list of maps, and only their "id" entries are compared.
        for (Object route : (List) host.call("routes", null).value) {
            ids.add((String) ((Map) route).get("id"));
        }
        // The order differs from the plug order speaker, earpiece, headset, so the listing does
        // not follow the order in which devices were added.
        assertEquals(List.of("headphones", "speaker", "earpiece"), ids);
        Map route = (Map) host.call("route", null).value;
        assertEquals("headphones", route.get("id"));
        // With no manual choice, "route" answers the headphones with manual false.
        assertEquals(false, route.get("manual"));
    }

    @Test
    public void selectingARouteAnswersItAndSendsTheEvent() {
        // Cleared so that the count below holds only the events from this test's setRoute calls.
        host.events.clear();
        Map chosen = (Map) host.call("setRoute", args("id", "earpiece")).value;
        assertEquals("earpiece", chosen.get("id"));
        assertEquals(true, chosen.get("manual"));
        assertEquals(1, host.events.size());
        assertTrue(host.events.get(0).startsWith("route {\"kind\":\"earpiece\""));
        // The same route again sends no event.
        host.call("route", null);
        host.call("setRoute", args("id", "earpiece"));
        assertEquals(1, host.events.size());
        // Speaker on answers the speaker; speaker off answers the earpiece here, not the
        // headphones that lead the listing.
        assertEquals("speaker", ((Map) host.call("setSpeaker", args("on", true)).value).get("id"));
        assertEquals("earpiece", ((Map) host.call("setSpeaker", args("on", false)).value).get("id"));
        // An id that no device has answers the fallback; a removed device drops a manual choice.
        assertEquals(false, ((Map) host.call("setRoute", args("id", "nope")).value).get("manual"));
        host.call("setRoute", args("id", "earpiece"));
        host.plug(0, false);
        assertEquals("", AudioRouteManager.preferredRouteId);
        // After the removal the fallback is the speaker, not the headphones that the first test
        // got.
        assertEquals("speaker", ((Map) host.call("route", null).value).get("id"));
    }

    @Test
    public void outCommIsReappliedOnlyWhileRoutingIsActive() {
        AudioManager am = host.app.getSystemService(AudioManager.class);
        // outComm is off until it is set.
        assertEquals(false, host.call("outComm", null).value);
        host.call("setOutComm", args("on", true));
        assertEquals(true, host.call("outComm", null).value);
        // Setting outComm before any start is stored, yet the mode stays normal.
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        host.call("setOutComm", args("on", false));
        // The same two permissions are granted in the other tests before a start.
        shadowOf(host.app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.POST_NOTIFICATIONS");
        host.call("start", MapsKt.mapOf(new Pair("room", "R")));
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        // Only once the shadow reports every output device as a communication device does turning
        // outComm on switch the mode to MODE_IN_COMMUNICATION.
        shadowOf(am).setAvailableCommunicationDevices(List.of(am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)));
        host.call("setOutComm", args("on", true));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        host.call("stop", null);
        // Stopping brings the mode back to normal.
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test
    public void interruptedFollowsTheCallStateListener() {
        shadowOf(host.app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.POST_NOTIFICATIONS");
        host.call("start", null);
        assertEquals(false, host.call("interrupted", null).value);
        // The listener is reached through the static AudioRouteManager.communicationListener and
        // called directly, without changing the AudioManager's mode.
        ModeChangeListener listener = AudioRouteManager.communicationListener.modeListener;
        listener.onModeChanged(AudioManager.MODE_IN_CALL);
        // MODE_IN_CALL sets interrupted, and a later MODE_IN_COMMUNICATION clears it.
        assertEquals(true, host.call("interrupted", null).value);
        listener.onModeChanged(AudioManager.MODE_IN_COMMUNICATION);
        assertEquals(false, host.call("interrupted", null).value);
        host.call("stop", null);
        assertFalse(AudioRouteManager.active);
    }
}
