/*
 * Drives VoiceService through channel calls and through host helpers for permission results,
 * notification buttons, media keys and task removal. It reads state from static fields such as
 * VoiceService.instance, muted and callTitle, and from the notification posted with id 1. The
 * tests that start the service grant RECORD_AUDIO and POST_NOTIFICATIONS first; the test that does
 * not checks how a start waits for the permission result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import net.welvino.app.VkNative;
import net.welvino.app.VoiceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** The voice service: start, update, stop, notification buttons, media keys, task removal. */
@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost(null);
    }

    private static Map<String, Object> room(String room, boolean muted) {
        return MapsKt.mapOf(new Pair("room", room), new Pair("muted", muted));
    }

    /**
     * Reads the notification posted with id 1, where the updates below are checked; the first
     * start is checked through the service's last foreground notification.
     */
    private Notification notification() {
        return shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private void grant() {
        shadowOf(host.app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.POST_NOTIFICATIONS");
    }

    @Test
    public void startUpdateAndStopTheService() {
        grant();
        assertEquals(true, host.call("start", room("R1", false)).value);
        VoiceService service = VoiceService.instance;
        assertNotNull(service);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("voice", shown.getChannelId());
        assertEquals("R1", shown.extras.getString(Notification.EXTRA_TITLE));
        // The text is the unmuted string, and an update with muted true switches it to the other
        // string.
        assertEquals("已开麦", shown.extras.getString(Notification.EXTRA_TEXT));
        host.call("update", room("R2", true));
        assertEquals("R2", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("已闭麦", notification().extras.getString(Notification.EXTRA_TEXT));
        host.call("stop", null);
        assertNull(VoiceService.instance);
        // Stopping clears both the static instance and the host's service.
        assertNull(host.service);
    }

    @Test
    public void permissionResultResolvesTheParkedStart() {
        AppHost.Answer first = host.call("start", room("R1", false));
        // Without permissions the start is not answered yet (kind null), and a permission request
        // with code 7 is made.
        assertNull(first.kind);
        assertEquals(7, shadowOf(host.main.get()).getLastRequestedPermission().requestCode);
        host.permissions(false);
        // A denial answers the waiting start with false and starts no service.
        assertEquals(false, first.value);
        assertNull(VoiceService.instance);
        AppHost.Answer again = host.call("start", room("R1", true));
        AppHost.Answer second = host.call("start", room("R2", true));
        assertEquals(false, again.value);
        // Both of these starts are answered false before any new permission result arrives.
        assertEquals(false, second.value);
        host.permissions(false);
        AppHost.Answer third = host.call("start", room("R3", true));
        // After another denial result, a start waits again until the grant, which answers true and
        // takes R3 as callTitle.
        assertNull(third.kind);
        host.permissions(true);
        assertEquals(true, third.value);
        assertEquals("R3", VoiceService.callTitle);
        assertNotNull(VoiceService.instance);
    }

    @Test
    public void notificationButtonsGoToThePageOrElseToTheEngine() {
        grant();
        host.call("start", room("R1", false));
        host.events.clear();
        host.notificationButton("mute");
        // While the page is there, the button only goes to it as an "action" event.
        assertEquals("action \"mute\"", host.events.get(0));
        host.back();
        // Without a page: mute needs a connected engine.
        host.notificationButton("mute");
        // With no page and no connected engine, mute changes nothing.
        assertFalse(VoiceService.muted);
        VkNative.instance.call("join", "{}");
        host.notificationButton("mute");
        // After a join, the same button mutes through the engine and the notification text
        // follows.
        assertTrue(VoiceService.muted);
        assertEquals("已闭麦", notification().extras.getString(Notification.EXTRA_TEXT));
        host.notificationButton("leave");
        assertNull(VoiceService.instance);
        // "leave" ends the service and leaves the engine disconnected.
        assertTrue(VkNative.instance.call("state", "{}").contains("\"connected\":false"));
    }

    @Test
    public void mediaKeysToggleMuteOnlyWhileTheServiceRuns() {
        // Before any start a media key is not handled.
        assertFalse(host.key(85));
        grant();
        host.call("start", room("R1", false));
        host.events.clear();
        assertTrue(host.key(85));
        assertTrue(host.key(127));
        // Play/pause (85) and pause (127) each add one event.
        assertEquals(2, host.events.size());
        // Key code 30 is refused and sends no event.
        assertFalse(host.key(30));
        assertEquals(2, host.events.size());
    }

    @Test
    public void removingTheTaskQuitsTheEngineAndEndsTheService() {
        grant();
        host.call("start", room("R1", false));
        VkNative.instance.call("join", "{}");
        host.removeTask();
        assertNull(VoiceService.instance);
        // Removing the task ends the service and leaves the engine disconnected, as "leave" does.
        assertTrue(VkNative.instance.call("state", "{}").contains("\"connected\":false"));
    }
}
