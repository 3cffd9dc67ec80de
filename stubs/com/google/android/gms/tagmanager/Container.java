// Stand-in for Google Tag Manager's container: values by key from the default container.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class a_2 {

    private final JSONObject values;
    private final long refreshTime = System.currentTimeMillis();

    a_2(JSONObject values) {
        this.values = values;
    }

    /** Time of the last refresh, in ms. */
    public long b() {
        return refreshTime;
    }

    /** The number under the key, 0 when absent. */
    public long b(String key) {
        return values.optLong(key);
    }
}
