// Stand-in for the Facebook Audience Network SDK: ads never fill.
package com.facebook.ads;

public class AdSettings {

    /** Registers a test device. */
    public static void addTestDevice(String deviceHash) {
    }
}
