/*
 * Robolectric tests of the account flows behind U8Start's static entry points. They check what
 * reaches the engine's printed lines and what the U8 and UC layers log, covering login, init order
 * and failure, no network, logout, exit and quit, role data, listener result codes and account
 * switching.
 */
package com.telneza.Kickoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.u8.sdk.U8SDK;
import com.u8.sdk.UCSDK;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Test;

public class AccountTest extends GameTest {
    @Test
    public void loginReportsSdkUserToEngine() throws Exception {
        U8Start.loginU8();
        // Login completes asynchronously, so the test polls for the engine line.
        assertTrue(awaitEngine("onLoginFinish("));
        // The engine gets the SDK user id and an empty second argument.
        assertTrue(engineLines().contains("onLoginFinish(" + U8SDK.getInstance().getUToken().getSdkUserID() + ", )"));
        assertTrue(logged("U8SDK", "onResult 4 "));
        assertTrue(UCSDK.getInstance().isLogined());
    }

    @Test
    public void loginBeforeInitInitsFirst() throws Exception {
        // Running init again leaves the SDK not inited until the looper runs, so the login below
        // has to wait for init before it can finish.
        UCSDK.getInstance().initSDK(activity);
        assertFalse(UCSDK.getInstance().isInited());
        U8Start.loginU8();
        assertFalse(engineLines().contains("onLoginFinish("));
        assertTrue(awaitEngine("onLoginFinish("));
    }

    @Test
    public void initFailureReachesGame() {
        // A code 2 from the UC SDK, set up before init, is expected to appear as a failed-init
        // result 2 in the U8SDK log.
        UCGameSdk.defaultSdk().dispatch(2, "down");
        UCSDK.getInstance().initSDK(activity);
        idle();
        assertTrue(logged("U8SDK", "onResult 2 ucsdk init fail"));
    }

    @Test
    public void loginWithoutNetworkReportsCodeZero() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, login is expected to stop with code 0 before any UC login
        // session starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        U8Start.loginU8();
        idle();
        assertTrue(logged("U8SDK", "onResult 0 The network now is unavailable"));
        assertFalse(logged("UCGameSdk", "login session"));
    }

    @Test
    public void failedLoginReachesEngine() {
        UCGameSdk.defaultSdk().dispatch(5, "denied");
        idle();
        assertTrue(engineLines().contains("onLoginFailed(denied)"));
    }

    @Test
    public void logoutAndExitReachUcSdk() {
        U8Start.U8Logout();
        U8Start.ExitBySDK();
        idle();
        assertTrue(logged("UCGameSdk", "logout session"));
        assertTrue(logged("UCGameSdk", "exit cancelled"));
        assertFalse(U8Start.isUseSDKExit());
        assertEquals("com.telneza.fm", U8Start.GetPackageName());
    }

    @Test
    public void quitGameDomesticTearsDownSdkThenQuits() {
        U8Start.quitGameDomestic();
        idle();
        // Quitting detaches the game from UC callbacks, so a later login failure must not reach
        // the engine.
        UCGameSdk.defaultSdk().dispatch(5, "after quit");
        idle();
        assertFalse(engineLines().contains("onLoginFailed(after quit)"));
        assertTrue(logged("kickoff", "quit game end"));
    }

    @Test
    public void roleDataReachesUcSdkAsLongLevelAndStringZone() {
        // The level goes in as an int and must arrive as roleLevel; activity.submitExtraData takes
        // the level as a string and parses it, so "twelve" throws.
        U8Start.submitGameExtraData(2, "role7", 300, 12, "hero");
        idle();
        assertTrue(logged("UCGameSdk", "roleLevel=12"));
        assertTrue(logged("UCGameSdk", "zoneId=1"));
        assertTrue(logged("UCGameSdk", "roleId=role7"));
        assertThrows(NumberFormatException.class, () -> activity.submitExtraData(2, "role7", 300, "twelve", "hero"));
    }

    @Test
    public void channelNameComesFromSettings() {
        assertEquals("uc", U8Start.getDomesticChannelName());
    }

    @Test
    public void listenerResultsReachEngine() {
        U8SDK sdk = U8SDK.getInstance();
        // Code 5 carries a login failure message and 36 a cancel, while 33, 11 and 34 each reach
        // the engine as a purchase failure with that code.
        sdk.onResult(5, "bad");
        sdk.onResult(36, "");
        sdk.onResult(33, "");
        sdk.onResult(11, "");
        sdk.onResult(34, "");
        sdk.onResult(8, "");
        sdk.onSwitchAccount();
        sdk.ExitGamePopupWindow("t", "m", "ok");
        sdk.AntiAddictionPromptWindow("a", "b", "c");
        idle();
        String lines = engineLines();
        assertTrue(lines.contains("onLoginFailed(bad)"));
        assertTrue(lines.contains("onLoginCanceled()"));
        assertTrue(lines.contains("onInAppPurchaseFailed(33)"));
        assertTrue(lines.contains("onInAppPurchaseFailed(11)"));
        assertTrue(lines.contains("onInAppPurchaseFailed(34)"));
        assertTrue(logged("U8Analytics", "logout"));
        assertTrue(lines.contains("onSwitchAccount()"));
        assertTrue(lines.contains("ExitGamePopupWindow(t, m, ok)"));
        assertTrue(logged("UCGameSdk", "logout session"));
        assertTrue(lines.contains("AntiAddictionPromptWindow(a, b, c)"));
    }

    @Test
    public void loginDuringAccountSwitchIsNotReported() {
        // While a switch to another account is pending, the first login's token is only logged and
        // not reported; the next login reports normally.
        U8SDK.getInstance().onSwitchAccount("other");
        idle();
        U8Start.loginU8();
        idle();
        assertTrue(logged("U8Start", "onAuthResult token is"));
        assertFalse(engineLines().contains("onLoginFinish("));
        U8Start.loginU8();
        idle();
        assertTrue(engineLines().contains("onLoginFinish("));
    }
}
