package com.u8.sdk;

/**
 * Stand-in for the U8 host's pay plug-in interface (outside code).
 */
public interface IPay {
    void pay(PayParams data);

    void consume(String productId);
}
