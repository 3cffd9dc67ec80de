// Stand-in for app-theme-engine's tint helper.
package com.afollestad.appthemeengine.util;

import android.graphics.PorterDuff;
import android.widget.ImageView;

public class TintHelper {

    public static void setTint(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
