package com.u8.sdk.plugin;

import android.util.Log;

/**
 * Stand-in for the U8 host's analytics (outside code): records what it is given in the log.
 */
public class U8Analytics {
    private static U8Analytics instance;

    public static U8Analytics getInstance() {
        if (instance == null)
            instance = new U8Analytics();
        return instance;
    }

    public void logout() {
        Log.i("U8Analytics", "logout");
    }
}
