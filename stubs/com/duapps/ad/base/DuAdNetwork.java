// Stand-in for the DU ad SDK (initialisation): ads never fill.
package com.duapps.ad.base;

import android.content.Context;

public class a_2 {

    public static void a(Context context, String placementConfigJson) {
    }
}
