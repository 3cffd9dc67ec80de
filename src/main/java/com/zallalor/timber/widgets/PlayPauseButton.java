package com.zallalor.timber.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a play triangle, or two pause bars while played. setPlayed only records the state;
 * animateToggle then morphs the drawing into the shape for it.
 */
public class PlayPauseButton extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Corners of the two halves of the icon in a unit square, left half then right half, each
     * clockwise from its top left corner. The triangle is cut down the middle so each half
     * morphs into one bar.
     */
    private static final float[] PLAY = {
            0.2f, 0f, 0.575f, 0.25f, 0.575f, 0.75f, 0.2f, 1f,
            0.575f, 0.25f, 0.95f, 0.5f, 0.95f, 0.5f, 0.575f, 0.75f};
    private static final float[] PAUSE = {
            0.15f, 0f, 0.4f, 0f, 0.4f, 1f, 0.15f, 1f,
            0.6f, 0f, 0.85f, 0f, 0.85f, 1f, 0.6f, 1f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean played = false;
    /**
     * 0 draws the triangle, 1 the bars.
     */
    private float progress = 0f;
    private ValueAnimator animator;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public void animateToggle() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, played ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The icon takes half of the shorter side, centred.
        float size = Math.min(width, height) / 2f;
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        path.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * progress);
            float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * progress);
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i % 8 == 6) {
                path.close();
            }
        }
        canvas.drawPath(path, paint);
    }
}
