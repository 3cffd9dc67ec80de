package com.zallalor.timber.widgets;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reorders list rows by dragging. A touch down on a row's drag handle lifts a copy of the row that
 * follows the finger; near the top or bottom edge the list scrolls. On release the listener gets
 * the row's position and the position of the row it was dropped on. The helper must be added to
 * the list as item decoration, as item touch listener and, through getScrollListener(), as scroll
 * listener.
 */
public class ItemReorderTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private int dragHandleId;
    private OnItemMovedListener onItemMovedListener;
    private RecyclerView recyclerView;
    /**
     * Picture of the lifted row; null while no row is dragged.
     */
    private Bitmap floatingRow;
    private final Paint rowPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private int floatingLeft;
    private float touchY, grabOffset;
    private int fromPosition, toPosition;
    private int autoScrollSpeed;

    private final Runnable autoScroller = new Runnable() {
        @Override
        public void run() {
            // Scrolling stops at either end of the list; the next move near an edge starts it again.
            if (floatingRow != null && autoScrollSpeed != 0 && recyclerView.canScrollVertically(autoScrollSpeed)) {
                recyclerView.scrollBy(0, autoScrollSpeed);
                ViewCompat.postOnAnimation(recyclerView, this);
            } else {
                autoScrollSpeed = 0;
            }
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Rows move under the lifted one while the list scrolls, so the drop target changes.
            if (floatingRow != null) {
                updateTarget();
            }
        }
    };

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    public void setOnItemMovedListener(OnItemMovedListener onItemMovedListener) {
        this.onItemMovedListener = onItemMovedListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // After the down event the list asks again with the next event; while a row is lifted that
        // event is handled here and claimed, which sends the rest of the gesture to onTouchEvent.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            boolean dragging = floatingRow != null;
            onTouchEvent(rv, e);
            return dragging;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect handleRect = new Rect();
        handle.getDrawingRect(handleRect);
        rv.offsetDescendantRectToMyCoords(handle, handleRect);
        int position = rv.getChildAdapterPosition(row);
        if (!handleRect.contains((int) e.getX(), (int) e.getY()) || position == RecyclerView.NO_POSITION
                || row.getWidth() == 0 || row.getHeight() == 0) {
            return false;
        }
        recyclerView = rv;
        fromPosition = toPosition = position;
        floatingRow = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatingRow));
        floatingLeft = row.getLeft();
        grabOffset = e.getY() - row.getTop();
        touchY = e.getY();
        // The lifted row gets the window background so the rows under it do not show through.
        TypedArray a = rv.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        backgroundPaint.setColor(a.getColor(0, 0));
        a.recycle();
        // Parents such as sliding panels must not take the gesture over while a row is dragged.
        rv.getParent().requestDisallowInterceptTouchEvent(true);
        rv.invalidate();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (floatingRow == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchY = e.getY();
                updateTarget();
                updateAutoScroll();
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                floatingRow.recycle();
                floatingRow = null;
                autoScrollSpeed = 0;
                rv.removeCallbacks(autoScroller);
                rv.invalidate();
                // A cancelled gesture leaves the order as it was.
                if (e.getActionMasked() == MotionEvent.ACTION_UP && fromPosition != toPosition
                        && onItemMovedListener != null) {
                    onItemMovedListener.onItemMoved(fromPosition, toPosition);
                }
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (floatingRow != null) {
            float top = touchY - grabOffset;
            c.drawRect(floatingLeft, top, floatingLeft + floatingRow.getWidth(), top + floatingRow.getHeight(), backgroundPaint);
            c.drawBitmap(floatingRow, floatingLeft, top, rowPaint);
        }
    }

    /**
     * The drop target is the row under the middle of the lifted one. Between rows or past the last
     * one the previous target is kept.
     */
    private void updateTarget() {
        float centerY = touchY - grabOffset + floatingRow.getHeight() / 2f;
        View row = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2f, centerY);
        int position = row == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(row);
        if (position != RecyclerView.NO_POSITION) {
            toPosition = position;
        }
    }

    /**
     * Within one row height of the top or bottom edge the list scrolls every frame, faster the
     * closer the finger is to the edge. For example, a finger 40 px into a 120 px edge zone scrolls
     * 10 px a frame.
     */
    private void updateAutoScroll() {
        int edge = floatingRow.getHeight();
        int speed = 0;
        if (touchY < edge) {
            speed = (int) (touchY - edge) / 4;
        } else if (touchY > recyclerView.getHeight() - edge) {
            speed = (int) (touchY - recyclerView.getHeight() + edge) / 4;
        }
        boolean start = autoScrollSpeed == 0 && speed != 0;
        autoScrollSpeed = speed;
        if (start) {
            ViewCompat.postOnAnimation(recyclerView, autoScroller);
        }
    }

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }
}
