/*
 * Draws a row of `dotCount` equal circles, spaced evenly across the view's width and centred
 * vertically. Dots with an index up to `step` use the brighter active paint, and the rest use the
 * dim inactive paint. `setStep` checks the range and requests a redraw. The spacing is worked out
 * once, on the first draw.
 */
package com.zallalor.timber.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallalor.timber.R;

public class DotProgress extends View {

    /**
     * This is fixed at construction from the `dotCount` attribute, with a default of 3.
     */
    private final int dotCount;
    private float dotRadius;
    private Paint activePaint, inactivePaint;
    /**
     * -1 means no dot is active. Otherwise dots 0 through `step` are drawn active.
     */
    private int step = -1;
    private float gap;
    private boolean laidOut = false;

    public DotProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DotProgress, 0, 0);
        int alphaInactive, alphaActive, color;
        try {
            alphaInactive = a.getInteger(R.styleable.DotProgress_dotInactiveAlpha, 63);
            alphaActive = a.getInteger(R.styleable.DotProgress_dotActiveAlpha, 159);
            dotCount = a.getInteger(R.styleable.DotProgress_dotCount, 3);
            color = a.getColor(R.styleable.DotProgress_dotColor, Color.WHITE);
            // The default radius is 3 dp converted to pixels and truncated. For example, a density
            // of 2.75 gives 8 px.
            int defaultDotRadius = (int) (3 * getResources().getDisplayMetrics().density);
            dotRadius = a.getDimensionPixelSize(R.styleable.DotProgress_dotRadius, defaultDotRadius);
        } finally {
            a.recycle();
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both paints take only the RGB of the configured colour. Its own alpha is replaced by the
        // inactive alpha (default 63) or the active alpha (default 159).
        inactivePaint.setARGB(alphaInactive, red, green, blue);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setARGB(alphaActive, red, green, blue);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!laidOut) {
            laidOut = true;
            // The gap is computed only once and reused on later draws, so it reflects the canvas
            // width at the first draw. The leftover width is split into `dotCount + 1` equal gaps.
            // For example, a width of 100 with 3 dots of radius 6 gives (100 - 36) / 4 = 16.
            gap = (canvas.getWidth() - dotCount * dotRadius * 2) / (dotCount + 1);
        }

        for (int i = 0; i < dotCount; i++) {
            final float circleStartX = gap + dotRadius;
            final float circleGap = gap + dotRadius * 2;
            final Paint paint = i <= step ? activePaint : inactivePaint;
            // Each centre is one gap plus one radius from the left, and each following dot is one
            // gap plus one diameter further on. Continuing the example, the centres are at 22, 50
            // and 78, leaving 16 px after the last dot.
            canvas.drawCircle(circleStartX + circleGap * i, canvas.getHeight() / 2, dotRadius, paint);
        }
    }

    public void setStep(final int step) {
        // Valid steps run from -1 to `dotCount - 1`. For 3 dots that is -1, 0, 1 or 2, and
        // anything else throws without changing the current step.
        if (step >= dotCount || step < -1) {
            throw new IllegalArgumentException("Step count should be with in [-1, " + (dotCount - 1) + "]");
        }
        this.step = step;
        postInvalidate();
    }
}
