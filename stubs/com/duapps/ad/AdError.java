// Stand-in for the DU ad SDK (load error): ads never fill.
package com.duapps.ad;

public class a_2 {

    private final int code;

    public a_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
