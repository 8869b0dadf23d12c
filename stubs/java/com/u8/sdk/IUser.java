package com.u8.sdk;

/**
 * Stand-in for the U8 host's user plug-in interface (outside code): the calls a channel's user
 * plug-in answers.
 */
public interface IUser {
    void login();

    void switchLogin();

    void logout();

    void exit();

    boolean showAccountCenter();

    void submitExtraData(UserExtraData data);

    void realNameRegister();

    void queryAntiAddiction();

    void loginCustom(String param);

    boolean isSupportMethod(String method);
}
