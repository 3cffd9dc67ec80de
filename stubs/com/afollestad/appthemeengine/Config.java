// Stand-in for app-theme-engine's config getters: colours come from the current theme's attributes.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.res.TypedArray;

public class Config {

    private static int attrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** Primary colour. */
    public static int primaryColor(Context context, String key) {
        return attrColor(context, android.support.v7.appcompat.R.attr.colorPrimary);
    }

    /** Accent colour. */
    public static int accentColor(Context context, String key) {
        return attrColor(context, android.support.v7.appcompat.R.attr.colorAccent);
    }

    /** Primary text colour. */
    public static int textColorPrimary(Context context, String key) {
        return attrColor(context, android.R.attr.textColorPrimary);
    }

    /** Whether the status bar takes the primary colour. */
    public static boolean coloredStatusBar(Context context, String key) {
        return true;
    }

    /** Whether the navigation bar takes the primary colour. */
    public static boolean coloredNavigationBar(Context context, String key) {
        return false;
    }

    /** Light status bar mode: 1 on, 2 decided by the colour, anything else off. */
    public static int lightStatusBarMode(Context context, String key) {
        return 2;
    }
}
