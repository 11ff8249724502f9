// Stand-in for the Welretia SDK core's SDKParams: the game's key/value settings.
package com.welretia.sdk;

import java.util.Properties;

public class SDKParams {

    private final Properties params;

    public SDKParams(Properties params) {
        this.params = params;
    }

    /** The value of the key, or null when it is absent. */
    public String getString(String key) {
        return params.getProperty(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /** The value of the key, or 0 when it is absent. */
    public int getInt(String key) {
        String value = getString(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
