package unnamed;

import android.content.Intent;

import java.lang.ref.Reference;

/** Keeps the invite link that waits for the page, and the running MainActivity. */
public final class LinkStore {
    public static final LinkStore instance = new LinkStore();
    /** Guards pendingLink: the page takes it once. */
    public static final Object lock = new Object();
    public static String pendingLink;
    /** The running MainActivity, weakly held; null when none is registered. */
    public static volatile Reference mainRef;

    /** The link of a VIEW intent; null for any other intent or one with no data. */
    public static String extractLink(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }
        return intent.getDataString();
    }

    /** A newer link replaces one that was not taken yet. */
    public void storePending(String link) {
        synchronized (lock) {
            pendingLink = link;
        }
    }
}
