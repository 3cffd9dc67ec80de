/*
 * Builds a SquareImageView in code with padding, a red drawable and multi-layer drawing, measures
 * it and draws it to a bitmap. The draw passes if nothing throws.
 */
package com.zallalor.timber.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SquareImageViewTest {

    @Test
    public void aViewMadeInCodeDrawsItsLayersInASquare() {
        SquareImageView view = new SquareImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.setPadding(4, 4, 4, 4);
        view.setMultiLayer(true);
        // The spec is exactly 100 by 40; the view sets aside the height spec and measures 100
        // high, matching its width.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        assertEquals(100, view.getMeasuredHeight());
        view.layout(0, 0, 100, 100);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
