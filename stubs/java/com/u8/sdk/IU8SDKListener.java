package com.u8.sdk;

import com.u8.sdk.verify.UToken;

/**
 * Stand-in for the U8 host's listener (outside code): what U8SDK reports to the game.
 */
public interface IU8SDKListener {
    void onResult(int code, String msg);

    void onLoginResult(String result);

    void onAuthResult(UToken token);

    void onSwitchAccount();

    void onSwitchAccount(String username);

    void onLogout();

    void onPayResult(PayResult result);

    void onInitResult(InitResult result);

    void ExitGamePopupWindow(String s, String s1, String s2);

    void AntiAddictionPromptWindow(String s, String s1, String s2);
}
