package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC game SDK's error when a call comes without an activity (outside code).
 */
public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("no activity");
    }
}
