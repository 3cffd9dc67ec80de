// Stand-in for app-theme-engine's colour helper.
package com.afollestad.appthemeengine.c;

import android.graphics.Color;

public class c {

    /** Whether the colour is light, by its perceived brightness. */
    public static boolean b(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128;
    }
}
