/*
 * Blurs a single bitmap on an AsyncTask worker thread and shows the result in the given ImageView:
 * doInBackground delegates to blurBitmap, and onPostExecute, which runs on the UI thread, passes
 * the drawable to setBlurredDrawable.
 */
package com.zallalor.timber.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

public class BlurTask
        extends AsyncTask<Bitmap, Void, Drawable>
{
    private Context context;
    private ImageView imageView;

    public BlurTask(Context context, ImageView imageView)
    {
        this.context = context;
        this.imageView = imageView;
    }

    protected void onPreExecute() {}

    protected Drawable blurBitmap(Bitmap... bitmaps)
    {
        Drawable ret = null;

        try {
            // Only the first bitmap is read; any exception is caught and leaves the result null.
            ret = BlurUtils.blurBitmap(bitmaps[0], this.context, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    protected void setBlurredDrawable(Drawable drawable)
    {
        // A null result from a failed blur leaves the view's current image in place.
        if ((drawable != null) && (this.imageView != null)) {
            this.imageView.setImageDrawable(drawable);
        }
    }

    protected Drawable doInBackground(Bitmap... args)
    {
        return blurBitmap(args);
    }

    protected void onPostExecute(Drawable result)
    {
        setBlurredDrawable(result);
    }
}
