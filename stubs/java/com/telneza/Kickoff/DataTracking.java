package com.telneza.Kickoff;

import android.util.Log;

/**
 * Stand-in for the ad-tracking service, whose SDK the code never names: records each call in the
 * log.
 */
public class DataTracking {
    public static void trackAdWordsStart() {
        Log.i("DataTracking", "trackAdWordsStart");
    }
}
