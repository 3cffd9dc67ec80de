/*
 * Turns touches on a RecyclerView's children into item click and long-click callbacks for
 * subclasses, and never takes the touch stream away from the list. Each intercepted event goes to
 * a TapDetector, a GestureDetector that also passes ACTION_UP on to its GestureListener. The
 * listener stores the child under the finger on down in pressedView. A show-press highlights that
 * child, a scroll clears it, and a tap reports it. A long press reports it too, and if that call
 * returns false, releasing the finger still reports a click. pressedView is the only state these
 * steps share, and it goes back to null once a gesture is resolved.
 */
package com.zallalor.timber.quickcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

abstract class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Built once in the constructor from the host's context, so one detector and listener serve
     * every gesture on this list.
     */
    private GestureDetector gestureDetector;

    RecyclerItemTouchListener(RecyclerView hostView) {
        gestureDetector = new TapDetector(hostView.getContext(), new GestureListener(hostView));
    }

    @SuppressLint("NewApi")
    private boolean isReady(RecyclerView view) {
        // Uses isAttachedToWindow() from KitKat on, and a non-null handler below that. Touches are
        // not fed to the detector until this and an adapter are both present.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? view.isAttachedToWindow() : view.getHandler() != null;
    }

    private boolean hasAdapter(RecyclerView view) {
        return view.getAdapter() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        if (isReady(rv) && hasAdapter(rv)) {
            // pass the events to the gesture detector (don't return it's value)
            gestureDetector.onTouchEvent(event);
        }
        // tap events are never intercepted!!!
        return false;

    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        // do nothing
    }

    /**
     * Returning true consumes the long press: the row is unpressed and nothing follows on release.
     * Returning false keeps pressedView set, so confirmTap reports onItemClick when the finger
     * lifts.
     */
    abstract boolean onItemLongClick(RecyclerView recyclerView, View view, int adapterPosition, long itemId);

    abstract boolean onItemClick(RecyclerView recyclerView, View view, int position, long id);

    private class TapDetector extends GestureDetector {
        private final GestureListener listener;

        public TapDetector(Context context, GestureListener listener) {
            super(context, listener);
            this.listener = listener;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = super.onTouchEvent(event);
            // Runs after the base detector has handled the event. If the base already delivered
            // onSingleTapUp and cleared pressedView, the confirmTap call here does nothing, so one
            // tap is never reported twice.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    listener.confirmTap(event);
                    break;
            }
            return result;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final RecyclerView recyclerView;
        private View pressedView;

        public GestureListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Backstop for ACTION_UP: it fires a click only if no tap, consumed long press or scroll
         * has cleared pressedView. One example is a long press whose handler returned false.
         */
        public void confirmTap(MotionEvent event) {
            if (pressedView != null) {
                onSingleTapUp(event);
            }
        }

        @Override
        public boolean onDown(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Null when the touch lands on empty space between or after rows, and then every later
            // callback in this gesture does nothing.
            pressedView = recyclerView.findChildViewUnder(x, y);
            return pressedView != null;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (pressedView != null) {
                int index = recyclerView.getChildAdapterPosition(pressedView);
                // The adapter is known to be non-null here, because onInterceptTouchEvent feeds
                // the detector only when hasAdapter is true.
                long itemId = recyclerView.getAdapter().getItemId(index);
                if (RecyclerItemTouchListener.this.onItemLongClick(recyclerView,pressedView, index, itemId)) {
                    pressedView.setPressed(false);
                    pressedView = null;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            // Movement past the touch slop cancels the pending item action and removes the
            // highlight. The method returns true only when something was actually cancelled.
            if (pressedView != null) {
                pressedView.setPressed(false);
                pressedView = null;
                return true;
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
            if (pressedView != null) {
                pressedView.setPressed(true);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (pressedView != null) {
                pressedView.setPressed(false);
                boolean result;
                int index = recyclerView.getChildAdapterPosition(pressedView);
                long itemId = recyclerView.getAdapter().getItemId(index);
                result = RecyclerItemTouchListener.this.onItemClick(recyclerView, pressedView, index, itemId);
                // Cleared after the callback, so the confirmTap on the same ACTION_UP finds
                // nothing and does not report the tap a second time.
                pressedView = null;
                return result;
            }
            return false;
        }
    }
}
