/*
 * An `ImageView` that tints itself once, at construction, according to the "dark_theme" boolean in
 * the default shared preferences. A light tint is used when it is true, and a dark tint when it is
 * false or unset. All four constructors apply the tint, and it is never reapplied, so a theme
 * change only shows on views created afterwards.
 */
package com.zallalor.timber.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 弹框图标控件
 */
public class PopupImageView extends ImageView {

    public PopupImageView(Context context) {
        super(context);
        applyThemeTint();
    }

    public PopupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeTint();
    }

    public PopupImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyThemeTint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PopupImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyThemeTint();
    }

    private void applyThemeTint() {
        // A missing preference reads as false, so the darker tint is the default.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("dark_theme", false)) {
            com.afollestad.appthemeengine.util.TintHelper.setTint(this, Color.parseColor("#eeeeee"));
        } else {
            com.afollestad.appthemeengine.util.TintHelper.setTint(this, Color.parseColor("#434343"));
        }
    }
}
