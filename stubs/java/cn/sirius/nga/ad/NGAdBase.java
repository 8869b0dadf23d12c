package cn.sirius.nga.ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.sirius.nga.config.AdPlacement;

/**
 * Stand-in for the NGA ad SDK's loader (outside code): a load hands over a new reward video ad
 * for the placement, or fails with 40003 for an empty code id and 900400 without a network.
 */
public class NGAdBase {
    private final Activity activity;

    public interface RewardVideoAdListener {
        void onError(int errCode, String errMsg);

        void onRewardVideoAdLoad(NGRewardVideoAd ad);

        void onRewardVideoCached(NGRewardVideoAd ad);
    }

    public NGAdBase(Activity activity) {
        this.activity = activity;
    }

    public void loadRewardVideoAd(AdPlacement placement, RewardVideoAdListener listener) {
        if (placement.getCodeId() == null || placement.getCodeId().isEmpty()) {
            listener.onError(40003, "empty code id");
            return;
        }
        NetworkInfo net = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            listener.onError(900400, "network unavailable");
            return;
        }
        NGRewardVideoAd ad = new NGRewardVideoAd();
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
    }
}
