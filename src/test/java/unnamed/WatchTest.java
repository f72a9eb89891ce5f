/*
 * Walks the watch screen through openWatch, reloadWatch, watchOpen and closeWatch in one test,
 * reading the WebView through Robolectric's shadow and the events from host.events. It checks
 * which addresses are refused, that only one watch screen opens at a time, that a reload is
 * accepted only for the open page's host, and that closing sends "watchClosed" and clears
 * WatchActivity.instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import net.welvino.app.WatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** The watch screen: open, reload, close. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost(null);
    }

    private static Map<String, Object> url(String url) {
        return MapsKt.mapOf(new Pair("url", url));
    }

    @Test
    public void openReloadAndClose() {
        assertEquals("bad_url", host.call("openWatch", url("http://example.com/v")).code);
        // Plain http and an https address with an empty host are both refused.
        assertEquals("bad_url", host.call("openWatch", url("https:///v")).code);
        // With no watch screen open, a reload answers false.
        assertEquals(false, host.call("reloadWatch", url("https://example.com/w")).value);
        assertNull(host.call("openWatch", url("https://example.com/v")).value);
        WatchActivity watch = host.watch.get();
        assertEquals("https://example.com/v", shadowOf(watch.webView).getLastLoadedUrl());
        // A second open while one is showing answers busy.
        assertEquals("busy", host.call("openWatch", url("https://example.com/x")).code);
        assertEquals(true, host.call("watchOpen", null).value);
        host.resume();
        assertTrue("the page pauses with the screen", shadowOf(watch.webView).wasOnPauseCalled());

        // The host is compared after lower-casing and dropping ":443", so "EXAMPLE.com:443"
        // matches example.com; the loaded URL keeps the given spelling and adds an "r" query
        // parameter.
        assertEquals(true, host.call("reloadWatch", url("https://EXAMPLE.com:443/w")).value);
        assertTrue(shadowOf(watch.webView).getLastLoadedUrl().startsWith("https://EXAMPLE.com:443/w?r="));
        assertEquals(false, host.call("reloadWatch", url("https://other.com/w")).value);
        assertEquals(false, host.call("reloadWatch", url("http://example.com/w")).value);

        host.events.clear();
        host.closeWatch();
        // The event is the name followed by its payload, null here.
        assertEquals("watchClosed null", host.events.get(0));
        assertEquals(false, host.call("watchOpen", null).value);
        assertNull(WatchActivity.instance);
    }
}
