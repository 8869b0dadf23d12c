package com.u8.sdk;

import java.util.Properties;

/**
 * Stand-in for the U8 host's SDK parameters (outside code): the values of the U8 settings file.
 */
public class SDKParams {
    private final Properties props;

    public SDKParams(Properties props) {
        this.props = props;
    }

    public String getString(String key) {
        return props.getProperty(key);
    }

    public int getInt(String key) {
        return Integer.parseInt(getString(key).trim());
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
