package com.melnovio.libraryads;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces for the native ad views, from the font families the system has.
 */
public class FontUtils {

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getBodyTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
