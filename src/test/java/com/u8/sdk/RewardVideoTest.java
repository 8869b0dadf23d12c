/*
 * Robolectric checks of reward videos through U8Advertisement and UCAd, run against the NGA ad SDK
 * stubs. A show plays the loaded ad, pays the reward on close and leads to the next load. The
 * tests read the outcome from the log lines of UCAd and U8Advertisement and from toasts. adWithIds
 * builds a separate UCAd with chosen ad ids to reach the failure paths, and one test swaps the
 * ad's listener to change what the network reports.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telneza.Kickoff.GameTest;
import com.u8.sdk.plugin.U8Advertisement;

import cn.sirius.nga.ad.NGRewardVideoAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Properties;

public class RewardVideoTest extends GameTest {
    /**
     * Counts the log lines under tag that contain text; unlike a yes-or-no check, this can tell
     * one load or close from two.
     */
    private static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /** A UCAd as the U8 host makes it, after the UC SDK read these ad ids. */
    private UCAd adWithIds(String appId, String mediaId) throws Exception {
        Properties p = new Properties();
        // The UC game and cp ids are fixed at 1; the two ad ids are the values under test.
        p.setProperty("UCGameId", "1");
        p.setProperty("UCCpId", "1");
        p.setProperty("UC_AD_APP_ID", appId);
        p.setProperty("UC_AD_MEDIA_ID", mediaId);
        UCSDK.getInstance().initSDK(activity, new SDKParams(p));
        // UCAd's Activity constructor is not accessible, so it is opened by reflection.
        Constructor<UCAd> c = UCAd.class.getDeclaredConstructor(Activity.class);
        c.setAccessible(true);
        UCAd ad = c.newInstance(activity);
        ad.onInitSDK(activity.getApplication(), null);
        return ad;
    }

    @Test
    public void rewardIsPaidOnCloseAndNextAdLoads() {
        // One ad is already loaded when the test starts.
        assertEquals(1, count("U8Advertisement", "onAdLoaded ucad"));
        // scout with count 1 pays scout x10, and the close reports true.
        U8Advertisement.getInstance().showRewardVideo(new U8AdRewardParams("scout", 1));
        assertTrue(logged("UCAd", "onAdShow"));
        assertTrue(logged("U8Advertisement", "onSendAdReward scout x10"));
        assertTrue(logged("U8Advertisement", "onAdClosed true"));
        assertFalse(logged("U8Advertisement", "onAdClosed false"));
        // The shown ad is spent until the next one loads, so this show closes at once.
        U8Advertisement.getInstance().showRewardVideo(new U8AdRewardParams("gold", 3));
        assertEquals(1, count("U8Advertisement", "onAdClosed false"));
        // A second of main-looper time lets the next load run: the load count reaches 2 and no
        // further failed close appears, and the next show pays gold x3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, count("U8Advertisement", "onAdClosed false"));
        assertEquals(2, count("U8Advertisement", "onAdLoaded ucad"));
        U8Advertisement.getInstance().showRewardVideo(new U8AdRewardParams("gold", 3));
        assertTrue(logged("U8Advertisement", "onSendAdReward gold x3"));
    }

    @Test
    public void invalidRewardIsNotPaid() throws Exception {
        UCAd ad = adWithIds("1", "reward");
        Field f = UCAd.class.getDeclaredField("mRewardVideoAdInteractionListener");
        f.setAccessible(true);
        Object network = f.get(ad);
        // The network plays the ad through but judges its reward not valid.
        f.set(ad, Proxy.newProxyInstance(network.getClass().getClassLoader(), new Class<?>[]{NGRewardVideoAd.RewardAdInteractionListener.class},
                (p, m, args) -> m.invoke(network, m.getName().equals("onRewardArrived") ? new Object[]{false, 0, null} : args)));
        ad.onShowRewardVideo(new U8AdRewardParams("scout", 1));
        assertTrue(logged("UCAd", "onAdClose"));
        assertFalse(logged("U8Advertisement", "onSendAdReward"));
    }

    @Test
    public void loadWithoutNetworkShowsToast() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load fails with 900400, which is logged and shown once as a
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        U8Advertisement.getInstance().requestRewardVideo();
        assertTrue(logged("UCAd", "errCode: 900400"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void emptyAdIdsOnlyLog() throws Exception {
        // An empty app id makes the SDK start fail with 40001 and leaves no loader, so request and
        // show only log and no ad is shown.
        UCAd noApp = adWithIds("", "reward");
        noApp.onRequestRewardVideo(activity);
        noApp.onShowRewardVideo(new U8AdRewardParams("scout", 1));
        assertTrue(logged("UCAd", "NGAdSdk start fail: {code: 40001"));
        assertTrue(logged("UCAd", "loadRewardVideoAd: adBaseLoader is null"));
        assertFalse(logged("UCAd", "onAdShow"));

        // An empty media id fails the load with 40003; unlike the network failure, it raises no
        // toast.
        UCAd noMedia = adWithIds("1", "");
        noMedia.onRequestRewardVideo(activity);
        assertTrue(logged("UCAd", "errCode: 40003"));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
