/*
 * An `ImageView` that is always as tall as it is wide. It can also draw its drawable as a stack of
 * shrinking, outlined copies. In multi-layer mode `onDraw` draws the smallest, faintest layer
 * first, then larger and more opaque ones. Each layer is shifted down by `layerOffset` more than
 * the one before, and each goes through `drawLayerContent` plus a border rectangle drawn with
 * `strokePaint`. Otherwise it draws a single copy with padding and the image matrix, or draws the
 * drawable straight onto the canvas.
 */
package com.zallalor.timber.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zallalor.timber.R;

public class SquareImageView extends ImageView {

    private Paint strokePaint;
    private boolean multiLayer;
    /**
     * These come from XML attributes, with defaults of 4 layers and a 4 px vertical step between
     * layers.
     */
    private int layerCount;
    private int layerOffset;

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        if (typedArray != null) {
            multiLayer = typedArray.getBoolean(R.styleable.SquareImageView_multiLayer, false);
            layerCount = typedArray.getInteger(R.styleable.SquareImageView_layerCount, 4);
            layerOffset = typedArray.getDimensionPixelSize(R.styleable.SquareImageView_layerOffset, 4);
            typedArray.recycle();
        }

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0f);
        strokePaint.setAlpha(128);
        // The border paint is a 2 px stroke in the primary-light theme colour. Its alpha is
        // changed for each layer in `onDraw`.
        strokePaint.setColor(context.getResources().getColor(R.color.colorPrimaryLightDefault));

    }

    /**
     * This repeats how `ImageView` places its drawable: an optional clip to the padding box, a
     * translation by the padding, then the image matrix. It requires a non-null drawable, which
     * `onDraw` checks before calling it.
     */
    private void drawLayerContent(Canvas canvas) {
        Drawable drawable = getDrawable();

        Matrix imageMatrix = getImageMatrix();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int saveCount = canvas.getSaveCount();
        canvas.save();

        if (getCropToPadding()) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            canvas.clipRect(scrollX + paddingLeft, scrollY + paddingTop,
                    scrollX + getRight() - getLeft() - paddingRight,
                    scrollY + getBottom() - getTop() - paddingBottom);
        }

        canvas.translate(paddingLeft, paddingTop);
        if (imageMatrix != null) {
            canvas.concat(imageMatrix);
        }
        drawable.draw(canvas);
        // Restoring to the saved count undoes the clip, translation and matrix, so the layer
        // transforms in `onDraw` carry over to the next layer unaffected.
        canvas.restoreToCount(saveCount);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        w -= 24;
        h -= 24;
        // Drawing is skipped only when an intrinsic dimension is exactly 24, because the
        // subtraction then leaves zero. Other values, including negative results, carry on.
        if (w == 0 || h == 0) {
            return;
        }

        Matrix imageMatrix = getImageMatrix();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        // The drawable is drawn with no padding or matrix applied only when there is no image
        // matrix and no top or left padding.
        if (imageMatrix != null || paddingTop != 0 || paddingLeft != 0) {
            if (multiLayer) {
                float scale = 1.0f;
                float scaleOffset = 4.0F;
                // Each layer is smaller than the next by a factor chosen so that, in pixels, the
                // total shrink is 4 px per step. For example, a width of 200 with 4 layers gives
                // (200 - 12) / 200 = 0.94.
                float scaleStep = (getWidth() - scaleOffset * (layerCount - 1)) / getWidth();
                float translateX = 0.0F;
                int alpha = 200;

                // shrink to the innermost layer first
                for (int i = 0; i < layerCount; i++) {
                    alpha -= 30;
                    scale *= scaleStep;
                }

                // Translating by half the lost width keeps the scaled layer centred horizontally.
                // In the example this is 200 × (1 - 0.781) / 2 ≈ 21.9 px.
                translateX = getWidth() * (1 - scale) / 2;
                canvas.translate(translateX, 0);
                canvas.scale(scale, scale);
                drawLayerContent(canvas);
                // 冒了一个头  背景边框
                strokePaint.setAlpha(alpha);
                // The border is given in unscaled view coordinates, so it is scaled along with the
                // layer and frames it.
                canvas.drawRect(2, 2,
                        getRight() - 2,
                        getBottom() - 2, strokePaint);

                for (int i = 1; i < layerCount; i++) {
                    // This undoes the previous layer's scale and horizontal shift, but not its
                    // vertical offset. The next layer therefore sits one more `layerOffset` lower,
                    // so layer i is shifted down by i × `layerOffset`.
                    canvas.scale(1.0f / scale, 1.0f / scale);
                    canvas.translate(-translateX, 0);
                    // The scale grows by one step per layer. The last layer drawn is still scaled
                    // once by `scaleStep`, and for 4 layers its alpha ends at 80 + 90 = 170.
                    scale /= scaleStep;
                    translateX = getWidth() * (1 - scale) / 2;
                    canvas.translate(translateX, layerOffset);
                    canvas.scale(scale, scale);

                    alpha += 30;
                    drawLayerContent(canvas);
                    strokePaint.setAlpha(alpha);
                    canvas.drawRect(2, 2,
                            getRight() - 2,
                            getBottom() - 2, strokePaint);
                }
            } else {
                drawLayerContent(canvas);
            }
        } else {
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After normal measuring, the height is forced to equal the measured width, whatever the
        // height spec allowed.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setMultiLayer(boolean multiLayer) {
        // This only changes the flag, so the new mode shows at the next draw.
        this.multiLayer = multiLayer;
    }

}
