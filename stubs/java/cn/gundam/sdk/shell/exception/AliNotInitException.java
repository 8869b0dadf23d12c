package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC game SDK's error when a call comes before init (outside code).
 */
public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk not inited");
    }
}
