package com.zallalor.timber.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zallalor.timber.R;

/**
 * Bars for the loudness of the playing audio across the spectrum, low frequencies on the left,
 * fed with the FFT captures of an android.media.audiofx.Visualizer.
 */
public class VisualizerView extends View {

    private static final int BAR_COUNT = 32;
    private static final float MIN_FREQUENCY = 50f;
    /**
     * A full-scale bin (both parts 128) is 10 * log10(2 * 128 * 128), about 45 dB.
     */
    private static final float MAX_DB = 45f;

    private final float[] levels = new float[BAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In milliHertz, as the Visualizer reports it; 0 while unknown.
     */
    private int samplingRate;

    public VisualizerView(Context context) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
    }

    public void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    /**
     * Bytes 2k and 2k + 1 hold the real and imaginary parts of bin k (k from 1 up to half the
     * capture size), whose frequency is k * samplingRate / fft.length. With the sampling rate known
     * the bars cover equal steps of a logarithmic scale from 50 Hz to half the sampling rate, as
     * hearing does; until then equal runs of bins. Each bar shows the loudest bin in its range.
     */
    public void setFftData(byte[] fft) {
        if (fft == null || fft.length < 4) {
            return;
        }
        int bins = fft.length / 2;
        float nyquist = samplingRate / 2000f;
        for (int bar = 0; bar < BAR_COUNT; bar++) {
            int first, last;
            if (nyquist > MIN_FREQUENCY) {
                double ratio = nyquist / MIN_FREQUENCY;
                first = (int) (MIN_FREQUENCY * Math.pow(ratio, (double) bar / BAR_COUNT) / nyquist * bins);
                last = (int) (MIN_FREQUENCY * Math.pow(ratio, (double) (bar + 1) / BAR_COUNT) / nyquist * bins);
            } else {
                first = bar * bins / BAR_COUNT;
                last = (bar + 1) * bins / BAR_COUNT;
            }
            first = Math.max(1, first);
            last = Math.min(bins - 1, Math.max(first, last));
            float peak = 0;
            for (int k = first; k <= last; k++) {
                float re = fft[2 * k];
                float im = fft[2 * k + 1];
                peak = Math.max(peak, re * re + im * im);
            }
            levels[bar] = peak > 1 ? Math.min(1f, (float) (10 * Math.log10(peak)) / MAX_DB) : 0f;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = (float) getWidth() / BAR_COUNT;
        float gap = barWidth / 4;
        int height = getHeight();
        for (int bar = 0; bar < BAR_COUNT; bar++) {
            float left = bar * barWidth;
            canvas.drawRect(left + gap / 2, height - levels[bar] * height, left + barWidth - gap / 2, height, paint);
        }
    }
}
