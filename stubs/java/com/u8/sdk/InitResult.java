package com.u8.sdk;

/**
 * Stand-in for the U8 host's init result (outside code): whether the channel runs its own exit.
 */
public class InitResult {
    private final boolean sdkExit;

    public InitResult(boolean sdkExit) {
        this.sdkExit = sdkExit;
    }

    public boolean isSDKExit() {
        return sdkExit;
    }

    @Override
    public String toString() {
        return "InitResult{sdkExit=" + sdkExit + "}";
    }
}
