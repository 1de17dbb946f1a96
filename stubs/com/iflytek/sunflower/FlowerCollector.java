/*
 * Stand-in for the analytics service client (com.iflytek.sunflower.FlowerCollector, not part of
 * this project). onEvent only logs the event; nothing is collected or sent.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class FlowerCollector {
    private static final String TAG = "FlowerCollector";

    private FlowerCollector() {
    }

    /** Logs the event id and its parameters. */
    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        Log.i(TAG, "event " + eventId + " " + params);
    }
}
