package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the UC game SDK's log levels (outside code).
 */
public enum UCLogLevel {
    DEBUG, ERROR
}
