package com.u8.sdk.plugin;

import android.app.Activity;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

/**
 * Stand-in for the U8 host's pay plug-in holder (outside code): hands pay and consume on to the
 * pay plug-in that the settings name.
 */
public class U8Pay {
    private static U8Pay instance;
    private IPay plugin;

    public static U8Pay getInstance() {
        if (instance == null)
            instance = new U8Pay();
        return instance;
    }

    public void init(Activity activity) {
        plugin = (IPay) U8SDK.getInstance().createPlugin("U8_PAY_PLUGIN", activity);
    }

    public void pay(PayParams params) {
        plugin.pay(params);
    }

    public void sendConsume(String productId) {
        plugin.consume(productId);
    }
}
