/*
 * User plug-in that starts the UC SDK when it is constructed and forwards each account call to the
 * UCSDK singleton, passing the stored activity where the call needs one.
 */
package com.u8.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

/**
 * The UC channel's user plug-in. The U8 host creates it from the U8 settings file; it starts the
 * UC SDK and hands each account call on to UCSDK.
 */
public class UCUser extends U8UserAdapter {

    /**
     * The only names isSupportMethod accepts; popRealName and cancelLogin are not among them and
     * simply return false.
     */
    private static final List<String> SUPPORTED = Arrays.asList("login", "logout", "exit", "submitExtraData");
    private final Activity context;

    public UCUser(Activity context) {
        this.context = context;
        // Init uses whatever parameters U8SDK holds at the moment the plug-in is built.
        UCSDK.getInstance().initSDK(context, U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        UCSDK.getInstance().login(context);
    }

    @Override
    public void logout() {
        UCSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        UCSDK.getInstance().ucSdkExit(context);
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        UCSDK.getInstance().submitExtendData(data);
    }

    @Override
    public boolean popRealName() {
        return false;
    }

    @Override
    public boolean cancelLogin() {
        return false;
    }

    @Override
    public boolean isSupportMethod(String method) {
        return SUPPORTED.contains(method);
    }
}
