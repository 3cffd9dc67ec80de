// Stand-in for the DU ad SDK (initialisation): ads never fill.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {

    public static void init(Context context, String placementConfigJson) {
    }
}
