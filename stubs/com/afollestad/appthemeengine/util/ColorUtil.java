// Stand-in for app-theme-engine's colour helper.
package com.afollestad.appthemeengine.util;

import android.graphics.Color;

public class ColorUtil {

    /** Whether the colour is light, by its perceived brightness. */
    public static boolean isColorLight(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128;
    }
}
