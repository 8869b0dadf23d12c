package cn.sirius.nga;

import android.app.Activity;
import android.content.Context;

import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.config.NGAdConfig;

/**
 * Stand-in for the NGA ad SDK (outside code): init fails for an empty app id and otherwise
 * succeeds; start succeeds once inited; the ad manager makes loaders for reward videos.
 */
public class NGAdSdk {
    private static boolean inited;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static class AdManager {
        public NGAdBase createAdNative(Activity activity) {
            return new NGAdBase(activity);
        }
    }

    public static void init(Context context, NGAdConfig config, Callback callback) {
        inited = config.getAppId() != null && !config.getAppId().isEmpty();
        if (inited)
            callback.success();
        else
            callback.fail(40001, "empty app id");
    }

    public static void start(Callback callback) {
        if (inited)
            callback.success();
        else
            callback.fail(40002, "not inited");
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }
}
