/*
 * Bitmap helpers for background art: they pick a random background resource, scale a bitmap to a
 * given size and build a blurred drawable. blurBitmap re-encodes its input as JPEG so that
 * decoding it again can apply inSampleSize. It then runs the RenderScript intrinsic blur over that
 * smaller copy, writes the result back into it and wraps it with the context's resources. Each
 * call creates and destroys its own RenderScript context.
 */
package com.zallalor.timber.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.zallalor.timber.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

public class BlurUtils {

    public static int getRandomAlbumBackground(){
        int[] backgrounds = new int[]{
                R.mipmap.bg_album_1,
                R.mipmap.bg_album_2,
                R.mipmap.bg_album_3,
                R.mipmap.bg_album_4
        };

        // A new Random is made on each call, and the pick is uniform over the four album
        // backgrounds.
        int index = new Random().nextInt(backgrounds.length);
        return backgrounds[index];
    }

    /**
     * Scales by a matrix built from the two size ratios. For example, a 200x100 source with a
     * 100x100 target gets factors 0.5 and 1.0 and comes back as 100x100. The passed bitmap itself
     * is not modified.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, double newWidth, double newHeight) {
        //get the original width and height
        float width = bitmapToScale.getWidth();
        float height = bitmapToScale.getHeight();
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        return Bitmap.createBitmap(bitmapToScale, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * sampleSize works as in BitmapFactory: 2 halves each side, so a 400x400 bitmap is blurred at
     * 200x200. The drawable wraps a new bitmap, and the argument stays unchanged.
     */
    public static Drawable blurBitmap(Bitmap bitmap, Context context, int sampleSize) {
        RenderScript rs = RenderScript.create(context);
        // The radius is in pixels of the already sampled bitmap, so the visible blur grows with
        // sampleSize. ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        final int radius = 8;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        int quality = 50;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The JPEG round trip at quality 50 lets decodeStream apply inSampleSize. It also drops
        // any transparency in the source.
        bitmap.compress(compressFormat, quality, stream);
        byte[] jpegBytes = stream.toByteArray();
        Bitmap blurTemplate = BitmapFactory.decodeStream(new ByteArrayInputStream(jpegBytes), null, options);
        final Allocation input = Allocation.createFromBitmap(rs, blurTemplate);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 matches the ARGB_8888 layout that decodeStream produces by default.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        // The blurred pixels are copied back into the decoded bitmap, so no second bitmap is
        // allocated. After that, every RenderScript object from this call is destroyed.
        output.copyTo(blurTemplate);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();

        return new BitmapDrawable(context.getResources(),blurTemplate);
    }

    public static int getRandomBackground(){
        int[] backgrounds = new int[]{
                R.mipmap.bg_mostplayed,
                R.mipmap.bg_lastplayed,
                R.mipmap.bg_favorite,
                R.mipmap.bg_album_1,
                R.mipmap.bg_album_2,
                R.mipmap.bg_album_3,
                R.mipmap.bg_album_4

        };

        // Seven-way uniform pick: the four album images from getRandomAlbumBackground plus three
        // section backgrounds.
        int index = new Random().nextInt(backgrounds.length);
        return backgrounds[index];
    }
}
