/*
 * Tests U8Start's permission handling by reading the last request Robolectric recorded. Code 1002
 * guards the help window's storage access, code 1 covers phone state and then location, and other
 * codes are handed on to U8SDK. Grants and denials are fed in through answer, and the start steps
 * and user agreement are checked for the services they touch.
 */
package com.telneza.Kickoff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class PermissionTest extends GameTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /** Answers as Android does: the request stops being pending, then the activity hears the result. */
    private void answer(int code, String[] permissions, int... results) throws Exception {
        // Activity ignores requestPermissions while this flag is set, so clearing it lets a
        // request made by the result handler be recorded.
        Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        pending.setAccessible(true);
        pending.setBoolean(activity, false);
        activity.onRequestPermissionsResult(code, permissions, results);
    }

    private PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void helpWindowAsksForStorageAndShowsConversationOnGrant() throws Exception {
        U8Start.onShowHelpshiftWindow();
        assertEquals(1002, lastRequest().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, lastRequest().requestedPermissions);
        // A grant shows the conversation, and the last recorded request is still the 1002 one.
        answer(1002, lastRequest().requestedPermissions, GRANTED);
        assertTrue(logged("HelpShiftSDK", "showConversation"));
        assertEquals(1002, lastRequest().requestCode);

        // With storage granted up front, the window opens without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        U8Start.onShowHelpshiftWindow();
        assertTrue(logged("HelpShiftSDK", "showHelpshiftWindow"));
    }

    @Test
    public void deniedStorageOnlyTellsEngine() throws Exception {
        // A storage denial is only reported to the engine as popupDisagree(); nothing is asked
        // again.
        answer(1002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, DENIED);
        assertTrue(engineLines().contains("popupDisagree()"));
        assertNull(lastRequest());
    }

    @Test
    public void phoneStateGrantInitsSdkAndAsksLocation() throws Exception {
        ShadowLog.clear();
        // The log is cleared first so the plug-in load line must come from this grant, which then
        // asks for both location permissions under code 1.
        answer(1, new String[]{Manifest.permission.READ_PHONE_STATE}, GRANTED);
        assertTrue(logged("U8SDK", "load plugin com.u8.sdk.UCUser"));
        assertEquals(1, lastRequest().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                lastRequest().requestedPermissions);
    }

    @Test
    public void deniedPhoneStateIsAskedAgainUnlessDeniedForGoodAndOtherCodesGoToSdk() throws Exception {
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        // With no rationale flag a denial is taken as final and not asked again; with the flag
        // set, an empty answer still asks nothing, and only an actual denial asks for phone state
        // again.
        answer(1, phone, DENIED);
        assertNull(lastRequest());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], true);
        answer(1, new String[0]);
        assertNull(lastRequest());
        answer(1, phone, DENIED);
        assertArrayEquals(phone, lastRequest().requestedPermissions);
        // Codes that U8Start does not handle are logged by U8SDK.
        answer(1001, new String[0]);
        assertTrue(logged("U8SDK", "onRequestPermissionsResult 1001"));
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Already granted, so this returns true with no request, and the two calls below make none
        // either.
        assertTrue(activity.checkPermissionAndRequest(new String[]{Manifest.permission.READ_PHONE_STATE}));
        U8Start.onUserAgree();
        U8Start.initPermission();
        assertTrue(logged("U8User", "userAgree"));
        assertNull(lastRequest());
        // Only the missing CAMERA is requested; the granted phone state is filtered out.
        assertFalse(activity.checkPermissionAndRequest(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, lastRequest().requestedPermissions);
    }

    @Test
    public void startStepsStartTheirServices() {
        // TASDK reports first_open true on the first step 9 and false on the next one, keeping the
        // flag as the string "false".
        U8Start.initSDK(9);
        U8Start.initSDK(8);
        U8Start.initSDK(7);
        U8Start.initSDK(3);
        assertTrue(logged("TASDK", "init first_open true"));
        assertTrue(logged("HelpShiftSDK", "initHelpshift"));
        assertTrue(logged("DataTracking", "trackAdWordsStart"));
        U8Start.initSDK(9);
        assertTrue(logged("TASDK", "init first_open false"));
        assertEquals("false", TASDK.getFirstOpen());
    }
}
