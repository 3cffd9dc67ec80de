/*
 * An `ImageView` that pulses its opacity between two alpha levels read from XML attributes, on the
 * 0 to 255 scale. `startBlink` builds an infinitely reversing animator and drives `setAlpha`
 * through `onAnimationUpdate`. `stopBlink` detaches the listener and ends the animator. The
 * `running` flag makes repeated start or stop calls do nothing.
 */
package com.zallalor.timber.widgets;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.zallalor.timber.R;

/**
 * 闪烁控件
 */
public class BlinkImageView extends ImageView implements ValueAnimator.AnimatorUpdateListener {

    /**
     * These are on the 0 to 255 scale and are divided by 256 when applied. For example, the
     * default 63 gives an alpha of about 0.246, and 255 gives about 0.996.
     */
    private int minAlpha, maxAlpha;
    private int duration;
    private boolean running = false;
    ValueAnimator animator;

    public BlinkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.BlinkImageView, 0, 0);

        try {
            minAlpha = a.getInteger(R.styleable.BlinkImageView_blinkMinAlpha, 63);
            maxAlpha = a.getInteger(R.styleable.BlinkImageView_blinkMaxAlpha, 255);
            // This is the length in milliseconds of one fade from min to max. Because the repeat
            // mode is `REVERSE`, a full bright-and-back cycle takes twice as long.
            duration = a.getInteger(R.styleable.BlinkImageView_blinkDuration, 800);
        } finally {
            a.recycle();
        }
        // The view starts at its dim level, so the first animation frame continues smoothly from
        // what is shown.
        setAlpha(minAlpha / 256f);
    }

    public void startBlink() {
        if (!running) {
            // A new animator is built on every start, with the current min, max and duration.
            animator = ValueAnimator.ofObject(new IntEvaluator(), minAlpha, maxAlpha);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(this);
            animator.start();
            running = true;
        }
    }

    /**
     * 停止闪烁
     */
    public void stopBlink() {
        if (running) {
            // The listener is removed before `end()`. `end()` jumps the animator to its final
            // value, and removing the listener first means the alpha stays wherever the pulse was
            // instead of snapping.
            animator.removeUpdateListener(this);
            animator.end();
            postInvalidate();
            running = false;
        }
    }

    public void resetToFullAlpha() {
        // Neither reset stops a running blink, so the next animation frame overrides these values.
        setAlpha(1.0f);
    }

    public void resetToMinAlpha() {
        setAlpha(minAlpha / 256f);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final Integer value = (Integer) animation.getAnimatedValue();
        // The animated integer is on the 0 to 255 scale and is converted the same way as in the
        // constructor.
        setAlpha(value / 256f);
    }
}
