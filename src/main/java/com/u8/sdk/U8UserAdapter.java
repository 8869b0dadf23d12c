/*
 * Gives IUser implementations empty defaults for login, logout, exit, extra-data and real-name
 * hooks, so a subclass overrides only what its channel handles; showAccountCenter returns false,
 * while popRealName, cancelLogin and isSupportMethod must be written by each subclass.
 */
package com.u8.sdk;

public abstract class U8UserAdapter implements IUser {

    public U8UserAdapter() {
    }

    @Override
    public void login() {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void submitExtraData(UserExtraData data) {
    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void loginCustom(String param) { }

    public abstract boolean popRealName();



    public abstract boolean cancelLogin();

    @Override
    public abstract  boolean isSupportMethod(String method);
}
