package com.u8.sdk;

/**
 * Stand-in for the U8 host's pay result (outside code). No channel in this project reports one.
 */
public class PayResult {
}
