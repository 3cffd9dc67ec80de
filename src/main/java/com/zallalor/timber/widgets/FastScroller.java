package com.zallalor.timber.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallalor.timber.R;

/**
 * A scroll handle laid over the edge of a list. The handle follows the list's scroll position;
 * dragging it scrolls the list to the same proportion. It only shows, and only takes touches,
 * while the list is longer than its view.
 */
public class FastScroller extends View {

    private RecyclerView recyclerView;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handleRect = new RectF();
    private final int defaultWidth, handleWidth, handleHeight;
    private float handleTop;
    private boolean dragging = false;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        defaultWidth = (int) (24 * density);
        handleWidth = (int) (6 * density);
        handleHeight = (int) (48 * density);
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        handlePaint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private int scrollableRange() {
        if (recyclerView == null) {
            return 0;
        }
        return recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int range = scrollableRange();
        if (range <= 0) {
            return;
        }
        // While dragged, the handle stays under the finger instead of following the list.
        if (!dragging) {
            handleTop = (getHeight() - handleHeight) * (float) recyclerView.computeVerticalScrollOffset() / range;
        }
        float left = (getWidth() - handleWidth) / 2f;
        handleRect.set(left, handleTop, left + handleWidth, handleTop + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2f, handleWidth / 2f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag; others go on to the list below.
                if (scrollableRange() <= 0 || event.getY() < handleTop || event.getY() > handleTop + handleHeight) {
                    return false;
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollListTo(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
        }
        return false;
    }

    /**
     * Centres the handle on y and shows the item at the same proportion of the list. For example,
     * the handle halfway down a 200-item list brings item 100 to the top.
     */
    private void scrollListTo(float y) {
        float track = getHeight() - handleHeight;
        handleTop = Math.max(0, Math.min(track, y - handleHeight / 2f));
        int itemCount = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        if (itemCount > 0 && track > 0) {
            int position = Math.round(handleTop / track * (itemCount - 1));
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
        invalidate();
    }
}
