/*
 * An `ImageView` whose measured size keeps a width-to-height ratio of `xRatio:yRatio`, read from
 * XML attributes with a default of 1:1. When exactly one dimension is fixed by the parent and the
 * other is flexible, `onMeasure` derives the flexible one from the fixed one. Otherwise the normal
 * `ImageView` measurement is kept. The setters only change the fields, so a new ratio takes effect
 * on the next measure pass.
 */
package com.zallalor.timber.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zallalor.timber.R;

/**
 * 自适应 使用
 */
public class AspectRatioImageView extends ImageView {

    /**
     * Both default to 1, giving a square, when the attribute is absent or the view is built in
     * code.
     */
    private int xRatio = 1, yRatio = 1;

    public AspectRatioImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AspectRatioImageView(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defaultStyle) {

        // Only the `AspectRatioImageView` styleable is read, with both default style arguments set
        // to 0, so the ratio comes solely from the XML attributes.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.AspectRatioImageView, 0, 0);

        try {
            xRatio = a.getInt(R.styleable.AspectRatioImageView_xRatio, 1);
            yRatio = a.getInt(R.styleable.AspectRatioImageView_yRatio, 1);
        } finally {
            // The `TypedArray` is recycled in `finally` so it is returned to the pool even if
            // reading an attribute throws.
            a.recycle();
        }
    }

    public int getXRatio() {
        return xRatio;
    }

    public int getYRatio() {
        return yRatio;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The superclass is measured first so the drawable and padding are set up. Its result
        // stands only in the last branch, because the first two branches overwrite it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // With the width fixed, height = width / xRatio * yRatio, truncated. For example, a 16:9
        // ratio and a 1080 px width give 607.5, which becomes 607.
        if (widthMode == MeasureSpec.EXACTLY && (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED)) {
            setMeasuredDimension(widthSpecSize, (int) (widthSpecSize / (double) xRatio * (double) yRatio));
        } else if (heightMode == MeasureSpec.EXACTLY && (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED)) {
            // This mirrors the width case: width = height / yRatio * xRatio. With 16:9 and a 900
            // px height, the result is 1600.
            setMeasuredDimension((int) (heightSpecSize / (double) yRatio * (double) xRatio), heightSpecSize);
        } else {
            // When both dimensions are fixed, or both are flexible, no ratio is applied.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setXRatio(final int xRatio) {
        this.xRatio = xRatio;
    }

    public void setYRatio(final int yRatio) {
        this.yRatio = yRatio;
    }

}
