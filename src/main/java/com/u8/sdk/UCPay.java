/*
 * Pay plug-in that keeps the activity it was built with and passes it to the UCSDK singleton with
 * each pay request; consume forwards only the product id.
 */
package com.u8.sdk;

import android.app.Activity;

/**
 * The UC channel's pay plug-in. The U8 host creates it from the U8 settings file; it hands pay and
 * consume on to UCSDK.
 */
public class UCPay implements IPay {

    private final Activity context;

    public UCPay(Activity context) {
        this.context = context;
    }

    @Override
    public void pay(PayParams data) {
        UCSDK.getInstance().pay(context, data);
    }

    @Override
    public void consume(String productId) {
        UCSDK.getInstance().consume(productId);
    }
}
