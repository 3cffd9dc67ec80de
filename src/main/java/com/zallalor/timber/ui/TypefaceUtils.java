/*
 * Maps each text role to one of three system sans-serif families, chosen by name through
 * Typeface.create at normal style. General, title and card title text use the medium family,
 * subtitle and body text use the regular family, and light is offered on its own.
 */
package com.zallalor.timber.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, taken from the font families the system has.
 */
public class TypefaceUtils {

    /**
     * General text shares the medium family with titles, so changing getMediumTypeface changes all
     * three roles.
     */
    public static Typeface getTypeface(Context context) {
        return getMediumTypeface(context);
    }

    public static Typeface getTitleTypeface(Context context) {
        return getMediumTypeface(context);
    }

    public static Typeface getCardTitleTypeface(Context context) {
        return getMediumTypeface(context);
    }

    public static Typeface getSubtitleTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getTextTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getMediumTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getLightTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
