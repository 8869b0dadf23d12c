package cn.gundam.sdk.shell.param;

import java.util.TreeMap;

/**
 * Stand-in for the UC game SDK's call parameters (outside code): named values.
 */
public class SDKParams extends TreeMap<String, Object> {
}
