/*
 * Robolectric checks of the static device helpers on GL2JNIActivity that the game calls: language
 * and country codes, the device token and its fallbacks, fixed device facts, memory-based graphics
 * tiers, opening links, the wake lock and lock-pattern setting, vibration, and measuring and
 * drawing text with the system font. Each test sets up the emulated Android services through their
 * shadows and then reads the helper's answer. The activity these tests use is inherited from
 * GameTest. Only the locale test changes JVM-wide state, and it puts that state back.
 */
package com.telneza.SimpleGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telneza.Kickoff.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class DeviceTest extends GameTest {
    @Test
    public void systemLanguageNamesChineseScripts() {
        // The default locale is JVM-wide, so it is saved here and restored in finally; otherwise
        // every later test would run in Canadian French.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // Chinese locales map to tags with a hyphen: zh_CN gives zh-Hans and zh_TW gives
            // zh-Hant, while zh_HK keeps its region as zh-HK.
            assertEquals("zh-Hans", GL2JNIActivity.getSystemLanguage());
            Locale.setDefault(new Locale("zh", "HK"));
            assertEquals("zh-HK", GL2JNIActivity.getSystemLanguage());
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("zh-Hant", GL2JNIActivity.getSystemLanguage());
            Locale.setDefault(Locale.CANADA_FRENCH);
            // Other locales come back in Java's language_COUNTRY form with an underscore, and
            // getLocalCotry gives only the country part.
            assertEquals("fr_CA", GL2JNIActivity.getSystemLanguage());
            assertEquals("CA", GL2JNIActivity.getLocalCotry());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void deviceTokenFallsBackFromAndroidIdToDeviceIdToInstallation() {
        // A usable ANDROID_ID wins and comes back as its UTF-8 bytes.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertArrayEquals("a1b2c3".getBytes(StandardCharsets.UTF_8), GL2JNIActivity.getDeviceToken());
        // This ANDROID_ID value is not accepted, so the token falls through to the telephony
        // device id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        assertArrayEquals("860000000000001".getBytes(StandardCharsets.UTF_8), GL2JNIActivity.getDeviceToken());
        // With neither id available, a 16-byte installation token is made; the next call returns
        // the very same array, so it is kept after the first call rather than rebuilt.
        shadowOf(tm).setDeviceId(null);
        byte[] install = GL2JNIActivity.getDeviceToken();
        assertEquals(16, install.length);
        assertSame(install, GL2JNIActivity.getDeviceToken());
    }

    @Test
    public void deviceFactsAndGraphicsTiers() {
        assertEquals("1.0", GL2JNIActivity.getVersionString());
        assertEquals("com.telneza.fm", GL2JNIActivity.getAndroidPackageName());
        assertEquals(Build.MODEL, GL2JNIActivity.getDeviceModel());
        // GetDeviceType joins the model and the Android release with one space.
        assertEquals(Build.MODEL + " " + Build.VERSION.RELEASE, GL2JNIActivity.GetDeviceType());
        assertEquals("", GL2JNIActivity.getDeviceADID());
        String mac = GL2JNIActivity.getDeviceMac();
        // The MAC may be missing (null); when present it must be upper-case hex pairs joined by
        // colons.
        assertTrue(mac == null || mac.matches("([0-9A-F]{2}:)*[0-9A-F]{2}"));
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 2048 MiB, that is 2,147,483,648 bytes, of total memory is enough for the middle graphics
        // tier but not for the high one.
        mem.totalMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        assertTrue(GL2JNIActivity.isSupportMiddleGraphicByMemory());
        assertFalse(GL2JNIActivity.isSupportHighGraphicByMemory());
    }

    @Test
    public void openLinkOpensOnlyWebLinks() {
        // Neither an ftp link nor a null link may start an activity; a null from
        // getNextStartedActivity shows that nothing was started.
        GL2JNIActivity.openLink("ftp://example.com/file");
        GL2JNIActivity.openLink(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An https link starts an ACTION_VIEW intent that carries the URL unchanged.
        GL2JNIActivity.openLink("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void lockPatternHoldsWakeLockAndWritesSetting() {
        // Enabling holds a wake lock and writes 1 to LOCK_PATTERN_ENABLED; the -1 default on read
        // tells an unwritten setting apart from 0.
        GL2JNIActivity.setLockPatternEnabled(true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), Settings.System.LOCK_PATTERN_ENABLED, -1));
        // Disabling releases that same lock and writes 0.
        GL2JNIActivity.setLockPatternEnabled(false);
        assertFalse(lock.isHeld());
        assertEquals(0, Settings.System.getInt(activity.getContentResolver(), Settings.System.LOCK_PATTERN_ENABLED, -1));
    }

    @Test
    public void vibrateRunsThePatternOnce() {
        GL2JNIActivity.startVibrate();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The pattern waits 50 ms and then vibrates for 50 ms; repeat -1 means it plays once and
        // does not loop.
        assertArrayEquals(new long[]{50, 50}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void textSizeFollowsWidthRules() {
        String text = "The quick brown fox jumps over the lazy dog";
        // w and h are one-element in/out arrays: w carries the width limit in, with 0 meaning no
        // limit, and both carry the measured size out.
        int[] w = {0};
        int[] h = {0};
        GL2JNIActivity.getStringSizeWithSystemFont(text, 20f, false, w, h);
        int full = w[0];
        assertTrue(full > 100 && h[0] > 0);
        int oneLine = h[0];
        // With wrapping on and a 100 px limit, the width comes back as exactly 100 and the text
        // spreads over more lines, so the height grows.
        w[0] = 100;
        GL2JNIActivity.getStringSizeWithSystemFont(text, 20f, true, w, h);
        assertEquals(100, w[0]);
        assertTrue(h[0] > oneLine);
        // With wrapping off, the same limit keeps the width at or under 100 while the height stays
        // at one line.
        w[0] = 100;
        GL2JNIActivity.getStringSizeWithSystemFont(text, 20f, false, w, h);
        assertTrue(w[0] <= 100);
        assertEquals(oneLine, h[0]);
        // A limit wider than the text gives the text's own width, not 5000.
        w[0] = 5000;
        GL2JNIActivity.getStringSizeWithSystemFont(text, 20f, true, w, h);
        assertEquals(full, w[0]);
        w[0] = 0;
        // Five copies at 40 px are far wider than any screen, and with no limit the width stops at
        // 1024.
        GL2JNIActivity.getStringSizeWithSystemFont(text + text + text + text + text, 40f, false, w, h);
        assertEquals(1024, w[0]);
    }

    @Test
    public void textTextureHasPowerOfTwoSidesAndTextColour() {
        int[] rw = {0};
        int[] rh = {0};
        // The buffer is sized for the sides the call rounds to, at four bytes per pixel: a 300 px
        // request becomes 512, the next power of two, and 64 already is a power of two.
        byte[] buffer = new byte[512 * 64 * 4];
        // 0xff0000 is the RGB text colour, red.
        GL2JNIActivity.getStringTextureWithSystemFont("Hi there", 30f, 300, 64, rw, rh, 0xff0000, false, false, buffer);
        assertEquals(512, rw[0]);
        assertEquals(64, rh[0]);
        // Red drawn opaque: one colour byte as high as alpha, the other two 0 (the host may order them BGRA).
        boolean red = false;
        for (int i = 0; i < buffer.length; i += 4)
            red |= buffer[i + 3] != 0 && buffer[i + 1] == 0 && (buffer[i] | buffer[i + 2]) == buffer[i + 3];
        assertTrue(red);
    }
}
