// Stand-in for the DU ad SDK (load error): ads never fill.
package com.duapps.ad;

public class AdError {

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
