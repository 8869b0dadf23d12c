package com.telneza.Kickoff;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service (TA), whose SDK the code never names. init turns tracking
 * on and works out first_open: true until an earlier start has been recorded in the app's
 * preferences. Events are recorded in the log while the level is above 0.
 */
public class TASDK {
    private static final String TAG = "TASDK";
    private static int level = 0;
    private static String firstOpen = "true";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tasdk", Context.MODE_PRIVATE);
        firstOpen = String.valueOf(!prefs.getBoolean("opened", false));
        prefs.edit().putBoolean("opened", true).apply();
        level = 1;
        Log.i(TAG, "init first_open " + firstOpen);
    }

    public static int getLevel() {
        return level;
    }

    public static String getFirstOpen() {
        return firstOpen;
    }

    public static void trackEvent(String event, Map<String, String> properties) {
        if (level > 0)
            Log.i(TAG, "trackEvent " + event + " " + properties);
    }

    public static void trackStartStep(String step) {
        if (level > 0)
            Log.i(TAG, "trackStartStep " + step);
    }
}
