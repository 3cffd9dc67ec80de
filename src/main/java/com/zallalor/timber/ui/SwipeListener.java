/*
 * Touch listener that feeds a view's events to a GestureDetector: horizontal flings skip tracks,
 * vertical flings and single taps call hooks left empty here for subclasses to override, and a
 * double tap toggles playback. attach must be called first, as it creates the detector and stores
 * the view whose context the skip threads use.
 */
package com.zallalor.timber.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.analytics.Analytics;

public class SwipeListener
        implements View.OnTouchListener
{
    private View view;
    private GestureDetector detector;

    public void attach(View view)
    {
        this.view = view;
        this.detector = new GestureDetector(view.getContext(), new GestureListener());
        view.setOnTouchListener(this);
    }

    public void onSingleTap() {}

    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        return this.detector.onTouchEvent(motionEvent);
    }

    public void onSwipeUp() {}

    public void onSwipeDown() {}

    public void skipToNext()
    {
        Analytics.logSkipNext("slide_switcher");
        // The player call runs on a new thread so the touch handler returns at once.
        new Thread(new Runnable()
        {
            public void run()
            {
                MusicPlayer.next(SwipeListener.this.view.getContext(), true);
            }
        }).start();
    }

    public void skipToPrevious()
    {
        Analytics.logSkipPrevious("slide_switcher");
        new Thread(new Runnable()
        {
            public void run()
            {
                MusicPlayer.skipToPrevious(SwipeListener.this.view.getContext(), false);
            }
        }).start();
    }

    private class GestureListener
            extends GestureDetector.SimpleOnGestureListener
    {
        private GestureListener() {}

        public boolean onDown(MotionEvent e)
        {
            // Returning true lets onTouch consume the down event, so the rest of the gesture
            // reaches this listener and flings and taps can be recognised.
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger axis decides; a swipe needs over 200 pixels and over 100 pixels per
                // second on that axis, e.g. dx 250, dy 40, vx 300 skips to next, while dx -150
                // does nothing. A rightward fling means next.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if ((Math.abs(diffX) > 200.0F) && (Math.abs(velocityX) > 100.0F)) {
                        if (diffX > 0.0F) {
                            SwipeListener.this.skipToNext();
                        } else {
                            SwipeListener.this.skipToPrevious();
                        }
                    }
                } else if ((Math.abs(diffY) > 200.0F) && (Math.abs(velocityY) > 100.0F)) {
                    if (diffY > 0.0F) {
                        SwipeListener.this.onSwipeDown();
                    } else {
                        SwipeListener.this.onSwipeUp();
                    }
                }

                // True once handled even when no threshold was met; false only when an exception
                // was caught.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        public boolean onDoubleTap(MotionEvent e)
        {
            MusicPlayer.playOrPause();
            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            SwipeListener.this.onSingleTap();
            return super.onSingleTapConfirmed(e);
        }
    }
}
