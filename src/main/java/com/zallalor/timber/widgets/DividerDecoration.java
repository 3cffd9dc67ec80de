package com.zallalor.timber.widgets;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Lines between list rows, drawn with the theme's list divider. The orientation is the list's:
 * 1 for a vertical list, 0 for a horizontal one.
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
