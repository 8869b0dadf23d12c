/*
 * init must precede isSupport, login, logout, exit and submitExtraData, which use the plug-in it
 * stores; userAgree only logs.
 */
package com.u8.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IUser;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

/**
 * Stand-in for the U8 host's user plug-in holder (outside code): hands account calls on to the
 * user plug-in that the settings name.
 */
public class U8User {
    private static final String TAG = "U8User";
    private static U8User instance;
    private IUser plugin;

    public static U8User getInstance() {
        if (instance == null)
            instance = new U8User();
        return instance;
    }

    public void init(Activity activity) {
        plugin = (IUser) U8SDK.getInstance().createPlugin("U8_USER_PLUGIN", activity);
    }

    public boolean isSupport(String method) {
        return plugin.isSupportMethod(method);
    }

    public void login() {
        plugin.login();
    }

    public void logout() {
        plugin.logout();
    }

    public void exit() {
        plugin.exit();
    }

    public void submitExtraData(UserExtraData data) {
        plugin.submitExtraData(data);
    }

    public void userAgree() {
        Log.i(TAG, "userAgree");
    }

    public String getChannelName() {
        return U8SDK.getInstance().getSDKParams().getString("U8_CHANNEL_NAME");
    }
}
