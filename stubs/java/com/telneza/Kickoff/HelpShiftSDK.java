package com.telneza.Kickoff;

import android.util.Log;

/**
 * Stand-in for the support service (HelpShift), whose SDK the code never names: records each
 * call in the log.
 */
public class HelpShiftSDK {
    private static final String TAG = "HelpShiftSDK";

    public static void initHelpshift() {
        Log.i(TAG, "initHelpshift");
    }

    public static void showHelpshiftWindow() {
        Log.i(TAG, "showHelpshiftWindow");
    }

    public static void showConversation() {
        Log.i(TAG, "showConversation");
    }
}
