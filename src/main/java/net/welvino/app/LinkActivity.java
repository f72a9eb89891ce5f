/*
 * Receives incoming link intents, hands any link found to LinkStore as pending, then moves a live
 * MainActivity's task to the front or starts MainActivity in a new task, and finishes itself
 * without animation.
 */
package net.welvino.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import unnamed.LinkStore;

public final class LinkActivity extends Activity {
    public void bringAppToFront() {
        MainActivity activity = LinkStore.mainRef == null ? null : (MainActivity) LinkStore.mainRef.get();
        // A finishing or destroyed activity counts as absent, so MainActivity is started anew
        // instead.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) activity = null;
        // A failure to reach the app is only logged, and the activity still finishes.
        try {
            if (activity != null) getSystemService(ActivityManager.class).moveTaskToFront(activity.getTaskId(), 0);
            else startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Log.w("welvino", "邀请链接没拉起 App: " + e);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation so a restored instance does not store the same link twice.
        if (savedInstanceState == null) {
            String link = LinkStore.extractLink(getIntent());
            if (link != null) LinkStore.instance.storePending(link);
        }
        bringAppToFront();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String link = LinkStore.extractLink(intent);
        if (link != null) LinkStore.instance.storePending(link);
        bringAppToFront();
    }
}
