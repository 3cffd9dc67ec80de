// Stand-in for Google Tag Manager's container: values by key from the default container.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {

    private final JSONObject values;
    private final long refreshTime = System.currentTimeMillis();

    Container(JSONObject values) {
        this.values = values;
    }

    /** Time of the last refresh, in ms. */
    public long getLastRefreshTime() {
        return refreshTime;
    }

    /** The number under the key, 0 when absent. */
    public long getLong(String key) {
        return values.optLong(key);
    }
}
