package cn.sirius.nga.ad;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the NGA ad SDK's reward video (outside code): a ready ad plays once, reporting
 * onAdShow, onRewardArrived and onAdClose to its listener.
 */
public class NGRewardVideoAd {
    private final MediationManager mediationManager = new MediationManager();
    private RewardAdInteractionListener listener;
    private boolean shown;
    private boolean destroyed;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    public class MediationManager {
        public boolean isReady() {
            return !shown && !destroyed;
        }

        public void destroy() {
            destroyed = true;
        }
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    /**
     * Here the three callbacks fire within this call, the reward is always valid and nothing is
     * played; a real ad reports them as the user watches.
     */
    public void showRewardVideoAd(Activity activity) {
        shown = true;
        listener.onAdShow();
        listener.onRewardArrived(true, 0, new Bundle());
        listener.onAdClose();
    }
}
