package cn.gundam.sdk.shell.even;

/**
 * Stand-in for the UC game SDK's event receiver (outside code): the SDK calls its methods marked
 * with @Subscribe.
 */
public abstract class SDKEventReceiver {
}
