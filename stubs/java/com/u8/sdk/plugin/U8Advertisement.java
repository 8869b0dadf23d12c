package com.u8.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IAdvertisement;
import com.u8.sdk.U8AdRewardParams;
import com.u8.sdk.U8SDK;

/**
 * Stand-in for the U8 host's ad plug-in holder (outside code): creates the ad plug-in that the
 * settings name, offers its reward video to the game and records in the log what the plug-in
 * reports.
 */
public class U8Advertisement {
    private static final String TAG = "U8Advertisement";
    private static U8Advertisement instance;
    private IAdvertisement plugin;

    public static U8Advertisement getInstance() {
        if (instance == null)
            instance = new U8Advertisement();
        return instance;
    }

    public void init(Activity activity) {
        plugin = (IAdvertisement) U8SDK.getInstance().createPlugin("U8_AD_PLUGIN", activity);
        plugin.onInitSDK(activity.getApplication(), null);
    }

    public void requestRewardVideo() {
        plugin.onRequestRewardVideo(U8SDK.getInstance().getActivity());
    }

    public void showRewardVideo(U8AdRewardParams params) {
        plugin.onShowRewardVideo(params);
    }

    public void onAdLoaded() {
        Log.i(TAG, "onAdLoaded " + plugin.getAdName());
    }

    public void onSendAdReward(U8AdRewardParams params) {
        Log.i(TAG, "onSendAdReward " + params.getGoods() + " x" + params.getCount());
    }

    public void onAdClosed(boolean rewarded) {
        Log.i(TAG, "onAdClosed " + rewarded);
    }
}
