/*
 * A horizontal `RecyclerView` that snaps so one item sits centred on the screen, and reports page
 * changes made by a fast fling. `fling` replaces the normal fling with a `smoothScrollBy` that
 * centres either the first or the last visible item. `onScrollStateChanged` re-snaps when
 * scrolling stops, then calls `updateCurrentPosition`. `fromFling` is shared state between these
 * steps: it is set only by a fast fling and cleared once the listener has been told. The listener
 * fires only when the settled position differs from the player's queue position. The layout
 * manager must be a `LinearLayoutManager`, and the maths uses the full screen width, so the list
 * is assumed to span the screen.
 */
package com.zallalor.timber.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.listeners.Callback;

/**
 * 加速RecycleView 可惯性滑动
 */
public class SnappyRecyclerView extends RecyclerView {

    /**
     * This is true only after a fast fling, and it is what allows `updateCurrentPosition` to call
     * the queue listener. Slow releases and settled notifications reset it.
     */
    private boolean fromFling = false;
    Context context;
    /**
     * This holds the first visible item position found when scrolling last settled, or a value set
     * through `setCurrentPosition`.
     */
    private int currentPosition;
    private Callback queueListener;

    public SnappyRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The cast requires a `LinearLayoutManager`. Only the first and last visible items are
        // looked at, which assumes at most two items share the screen.
        LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels;
        View lastVisibleView = llm.findViewByPosition(llm.findLastVisibleItemPosition());
        View firstVisibleView = llm.findViewByPosition(llm.findFirstVisibleItemPosition());
        // leftDimen is where the last visible view's left edge sits when centred, and rightDimen
        // where the first visible view's right edge does. For example, a 1080 px screen and an
        // 800 px item give 140 and 940.
        int leftDimen = (width - lastVisibleView.getWidth()) / 2;
        int rightDimen = (width - firstVisibleView.getWidth()) / 2 + firstVisibleView.getWidth();
        int leftMargin = lastVisibleView.getLeft();
        int rightMargin = firstVisibleView.getRight();
        // Scrolling by `leftMarginDelta` moves the last visible item's left edge to `leftDimen`,
        // centring it. Scrolling by `-rightMarginDelta` moves the first visible item's right edge
        // to `rightDimen`, centring that item. For example, if the first item's right edge is at
        // 700 and `rightDimen` is 940, the scroll is -240.
        int leftMarginDelta = leftMargin - leftDimen;
        int rightMarginDelta = rightDimen - rightMargin;

        // Below 1000 px/s the snap target depends on position. An item that holds most of the
        // screen wins, and the velocity direction only decides when neither does.
        if (Math.abs(velocityX) < 1000) {
            fromFling = false;
            //滑动到下一个
            if (leftMargin > width / 2) {
                smoothScrollBy(-rightMarginDelta, 0);
                //滑动到上一个
            } else if (rightMargin < width / 2) {
                smoothScrollBy(leftMarginDelta, 0);
                //两部分都处于屏幕中央　按速度方向移动
            } else {
                if (velocityX > 0) {
                    smoothScrollBy(-rightMarginDelta, 0);
                } else {
                    smoothScrollBy(leftMarginDelta, 0);
                }
            }

        } else {
            fromFling = true;
            //滑动到下一个
            if (velocityX > 0) {
                Analytics.logFlingForward("slide_bottom_bar");
                smoothScrollBy(leftMarginDelta, 0);
                //滑动到上一个
            } else {
                Analytics.logFlingBackward("slide_bottom_bar");
                smoothScrollBy(-rightMarginDelta, 0);
            }
        }

        // Returning true consumes the fling, so the default fling never runs and only the snap
        // scroll above moves the list.
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // When scrolling stops, the view re-centres whichever item holds most of the screen, then
        // records the position.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int width = metrics.widthPixels;
            View lastVisibleView = llm.findViewByPosition(llm.findLastVisibleItemPosition());
            View firstVisibleView = llm.findViewByPosition(llm.findFirstVisibleItemPosition());
            int leftDimen = (width - lastVisibleView.getWidth()) / 2;
            int rightDimen = (width - firstVisibleView.getWidth()) / 2 + firstVisibleView.getWidth();
            int leftMargin = lastVisibleView.getLeft();
            int rightMargin = firstVisibleView.getRight();
            int leftMarginDelta = leftMargin - leftDimen;
            int rightMarginDelta = rightDimen - rightMargin;
            // 该部分占的多就移动哪个
            if (leftMargin > width / 2) {
                smoothScrollBy(-rightMarginDelta, 0);
            } else if (rightMargin < width / 2) {
                smoothScrollBy(leftMarginDelta, 0);
            }
            // This runs on every idle state. The snap scroll above can itself come to rest and
            // trigger this method again.
            updateCurrentPosition();
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public void setQueueListener(Callback queueListener) {
        this.queueListener = queueListener;
    }

    public void updateCurrentPosition() {
        LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
        currentPosition = llm.findFirstVisibleItemPosition();
        // The listener is told only once per fast fling, and only when the new first visible
        // position differs from `MusicPlayer`'s queue position. `fromFling` is cleared first so a
        // later idle doesn't report the same change again.
        if (currentPosition != MusicPlayer.getQueuePosition() && queueListener != null && fromFling) {
            fromFling = false;
            queueListener.onPositionChanged(currentPosition);
        }
    }
}
