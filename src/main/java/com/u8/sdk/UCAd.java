/*
 * Runs a rewarded-video ad channel for the U8 advertisement plugin on top of NGAdSdk. onInitSDK
 * initialises the SDK, then starts it, and only after start succeeds does it build the placement,
 * loader and both listeners and preload the first ad. A loaded ad is kept in mNGRewardVideoAd, and
 * onShowRewardVideo shows it with the caller's reward params. The interaction listener records
 * whether a valid reward arrived and pays it on close. A second later it reports any unpaid close
 * and preloads the next ad, so the load, show and close cycle repeats.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.NGAdConfig;

import com.u8.sdk.plugin.U8Advertisement;

public class UCAd implements IAdvertisement {
    public static final String TAG = "UCAd";

    /**
     * Built in initAdParams once the SDK has started; while it is null, every load request only
     * logs an error.
     */
    private NGAdBase mAdBaseLoader;
    /**
     * Reward params of the show in progress; while non-null, the game is still waiting for its
     * close callback.
     */
    private U8AdRewardParams mAdParams;
    private AdPlacement mAdPlacement;
    /**
     * Set by onRewardArrived and cleared in onAdClose, so a reward is paid at most once per close.
     */
    private boolean readyToSendReward;

    private NGAdBase.RewardVideoAdListener mRewardVideoAdListener;

    /**
     * Latest ad handed over by a load or cache callback; onShowRewardVideo refuses to run while it
     * is null.
     */
    private NGRewardVideoAd mNGRewardVideoAd;
    private NGRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener;

    private UCAd(Activity context) {
    }

    @Override
    public void onInitSDK(Application application, String extInfo) {
        // The app id comes from UCSDK, and init runs on the U8 activity rather than on the
        // Application passed in.
        NGAdConfig config = new NGAdConfig.Builder()
                .setAppId(UCSDK.getInstance().getAdAppId())
                .build();
        NGAdSdk.init(U8SDK.getInstance().getActivity(), config, new NGAdSdk.Callback() {
            @Override
            public void success() {
                // start is called only from init's success, and ad setup waits for start to
                // succeed; a failure at either step leaves the loader null.
                NGAdSdk.start(new NGAdSdk.Callback() {
                    @Override
                    public void success() {
                        Log.d(TAG, "NGAdSDK init successfully");
                        initAdParams();
                        loadRewardVideoAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.e(TAG, String.format("NGAdSdk start fail: {code: %s, msg: %s}", code, msg));
                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                Log.e(TAG, String.format("NGAdSdk start fail: {code: %s, msg: %s}", code, msg));
            }
        });
    }

    @Override
    public void onRequestRewardVideo(Context context) {
        loadRewardVideoAd();
    }

    @Override
    public void onShowRewardVideo(U8AdRewardParams adParams) {
        if (mNGRewardVideoAd == null) {
            Log.e(TAG, "请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }
        // These params are kept until the show ends: onSendReward clears them, or nextAd after a
        // close without a reward.
        mAdParams = adParams;
        // Attached at every show, so whichever ad object the last load delivered reports to the
        // shared listener.
        mNGRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);
        // If the mediation manager is missing or not ready, nothing is shown and the game hears
        // the close without a reward.
        if (mNGRewardVideoAd.getMediationManager() != null && mNGRewardVideoAd.getMediationManager().isReady()){
            mNGRewardVideoAd.showRewardVideoAd(U8SDK.getInstance().getActivity());
        } else {
            mAdParams = null;
            U8Advertisement.getInstance().onAdClosed(false);
        }
    }

    @Override
    public void onDestroy() {
        // The ad is released through its mediation manager and the reference cleared, so a later
        // show logs an error until a new ad loads.
        if (mNGRewardVideoAd != null && mNGRewardVideoAd.getMediationManager() != null) {
            mNGRewardVideoAd.getMediationManager().destroy();
            mNGRewardVideoAd = null;
        }
    }

    private void initAdParams() {
        // The placement uses UCSDK's media id as its code id, and this one placement and listener
        // pair is reused for every load.
        mAdPlacement = new AdPlacement.Builder()
                .setCodeId(UCSDK.getInstance().getAdMediaId())
                .build();

        mAdBaseLoader = NGAdSdk.getAdManager().createAdNative(U8SDK.getInstance().getActivity());

        mRewardVideoAdListener = new NGAdBase.RewardVideoAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "reward load fail: errCode: " + errCode + ", errMsg: " + errMsg);
                // Only error codes 900400 and 3003 also show a long toast to the player; any other
                // load error is just logged.
                if (errCode == 900400 || errCode == 3003) {
                    Toast.makeText(U8SDK.getInstance().getActivity(), "网络不可用，无法连接到服务器", Toast.LENGTH_LONG).show();
                }
            }

            // Stores the ad and tells the plugin an ad is ready; the cached callback below only
            // replaces the stored ad and sends nothing.
            @Override
            public void onRewardVideoAdLoad(NGRewardVideoAd ad) {
                Log.i(TAG, "reward load success");
                mNGRewardVideoAd = ad;
                U8Advertisement.getInstance().onAdLoaded();
            }

            @Override
            public void onRewardVideoCached(NGRewardVideoAd ad) {
                Log.i(TAG, "reward cached success");
                mNGRewardVideoAd = ad;
            }
        };

        mRewardVideoAdInteractionListener = new NGRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(TAG, "onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onAdClose");
                // Example: a valid reward sets the flag to true, so the close pays through
                // onSendReward, which clears mAdParams, and the flag is reset. A close without one
                // leaves mAdParams set for nextAd to report.
                if (readyToSendReward) {
                    onSendReward();
                    readyToSendReward = false;
                }

                // The report of an unpaid close and the next preload are deferred by 1000 ms on
                // the main thread.
                U8SDK.getInstance().runOnMainThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        nextAd();
                    }
                }, 1000L);

            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Log.e(TAG, "onVideoError");
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                Log.i(TAG, "onRewardArrived");
                // Only a reward the network judges valid is paid, and the payout waits for onAdClose.
                readyToSendReward = isRewardValid;
            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "onSkippedVideo");
            }
        };
    }

    private void loadRewardVideoAd() {
        if (mAdBaseLoader == null) {
            Log.e(TAG, "loadRewardVideoAd: adBaseLoader is null");
            return;
        }
        mAdBaseLoader.loadRewardVideoAd(mAdPlacement, mRewardVideoAdListener);
    }

    private void onSendReward() {
        // With no params, because nothing was shown or the reward was already paid, nothing is
        // sent.
        if (mAdParams != null) {
            Log.d(TAG, "onSendReward");

            // scout 奖励数量固定为 10
            if (mAdParams.getGoods().equals("scout")) {
                mAdParams.setCount(10);
            }

            // The reward goes out before the close is reported with true, and clearing mAdParams
            // keeps nextAd from sending a second close.
            U8Advertisement.getInstance().onSendAdReward(mAdParams); //回调广告奖励下发
            U8Advertisement.getInstance().onAdClosed(true); //回调给游戏广告关闭
            mAdParams = null;
        }
    }

    private void nextAd() {
        Log.d(TAG, "nextAd");
        // A close that paid no reward is reported with false, then the next ad is preloaded so the
        // next show has one ready.
        if (mAdParams != null) {
            mAdParams = null;
            U8Advertisement.getInstance().onAdClosed(false);
        }
        loadRewardVideoAd();
    }

    @Override
    public String getAdName() {
        // Name by which this channel identifies itself to the advertisement plugin.
        return "ucad";
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Every method name is reported as supported.
        return true;
    }
}
