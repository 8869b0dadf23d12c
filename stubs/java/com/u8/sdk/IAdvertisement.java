package com.u8.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the U8 host's ad plug-in interface (outside code).
 */
public interface IAdvertisement {
    void onInitSDK(Application application, String extInfo);

    void onRequestRewardVideo(Context context);

    void onShowRewardVideo(U8AdRewardParams adParams);

    void onDestroy();

    String getAdName();

    boolean isSupportMethod(String methodName);
}
