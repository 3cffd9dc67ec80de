// Stand-in for app-theme-engine's tint helper.
package com.afollestad.appthemeengine.c;

import android.graphics.PorterDuff;
import android.widget.ImageView;

public class b {

    public static void a(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
