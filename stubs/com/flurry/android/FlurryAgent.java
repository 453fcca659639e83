/*
 * Stand-in for the Flurry analytics service, which no registry serves: it sends nothing and only
 * writes each event name to the Android log.
 */
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

    public static void logEvent(String eventName) {
        Log.d("FlurryAgent", eventName);
    }
}
