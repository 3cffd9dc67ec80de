package com.zallalor.timber.slidinguppanel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds two children: the main content first, then the panel that slides up over it. Collapsed,
 * the panel shows only its top getPanelHeight() pixels (the panel child's android:minHeight) at
 * the bottom, and the main content fills the space above. Expanded, the whole panel is on screen.
 * The slide offset runs from 0 (collapsed) to 1 (expanded).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final ViewDragHelper dragHelper;
    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();
    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset;
    private int slideRange;
    private boolean touchEnabled = true;
    private View scrollableView;
    /**
     * Band of the panel, in pixels from its top edge, where a touch may start a drag. The whole
     * panel by default.
     */
    private float dragTop = 0, dragBottom = Float.MAX_VALUE;
    private float downY, dragDy;

    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, this);
            }
        }
    };

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        // Slower releases than 400 dp/s settle at the nearer end instead of counting as a fling.
        dragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    /**
     * The new state is taken and reported at once; a laid-out panel then slides there, reporting
     * the offsets on the way. Asking for DRAGGING does nothing.
     */
    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        float offset = newState == PanelState.EXPANDED ? 1f : 0f;
        if (!startSettling(offset)) {
            jumpTo(offset);
        }
        setStateInternal(newState);
    }

    /**
     * Top and bottom of the band, in dp from the panel's top edge, where a touch may start a drag.
     */
    public void setDragRange(float top, float bottom) {
        float density = getResources().getDisplayMetrics().density;
        dragTop = top * density;
        dragBottom = bottom * density;
    }

    /**
     * While the panel is expanded, a drag starting on this view moves the panel only when it pulls
     * down and the view is already scrolled to its top.
     */
    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (!enabled && isDragging()) {
            dragHelper.abort();
            smoothSlideTo(slideOffset >= 0.5f ? 1f : 0f, 0);
        }
    }

    /**
     * Slides the panel to the offset (clamped to 0..1). The state is DRAGGING on the way and
     * follows the offset where the slide ends. The velocity is not used: the drag helper sets
     * the pace.
     */
    public void smoothSlideTo(float offset, int velocity) {
        offset = Math.max(0f, Math.min(1f, offset));
        if (!startSettling(offset)) {
            jumpTo(offset);
        }
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
            setStateInternal(PanelState.DRAGGING);
        } else {
            updateStateFromOffset();
        }
    }

    public boolean isDragging() {
        return dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
    }

    public int getPanelHeight() {
        View panel = getChildAt(1);
        return panel == null ? 0 : panel.getMinimumHeight();
    }

    private int collapsedTop() {
        return getMeasuredHeight() - getPanelHeight();
    }

    private int panelTop(float offset) {
        return collapsedTop() - Math.round(offset * slideRange);
    }

    private boolean startSettling(float offset) {
        View panel = getChildAt(1);
        if (panel == null || !ViewCompat.isLaidOut(this) || !ViewCompat.isAttachedToWindow(this)) {
            return false;
        }
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), panelTop(offset))) {
            removeCallbacks(settleRunnable);
            ViewCompat.postOnAnimation(this, settleRunnable);
        }
        return true;
    }

    private void jumpTo(float offset) {
        slideOffset = offset;
        dispatchSlide();
        requestLayout();
    }

    private void dispatchSlide() {
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(getChildAt(1), slideOffset);
        }
    }

    private void setStateInternal(PanelState newState) {
        if (state == newState) {
            return;
        }
        PanelState previousState = state;
        state = newState;
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(getChildAt(1), previousState, newState);
        }
    }

    private void updateStateFromOffset() {
        if (slideOffset >= 1f) {
            setStateInternal(PanelState.EXPANDED);
        } else if (slideOffset <= 0f) {
            setStateInternal(PanelState.COLLAPSED);
        } else {
            setStateInternal(PanelState.DRAGGING);
        }
    }

    private boolean isOverScrollableView(float y) {
        if (scrollableView == null || scrollableView.getVisibility() != VISIBLE) {
            return false;
        }
        int[] own = new int[2];
        int[] target = new int[2];
        getLocationInWindow(own);
        scrollableView.getLocationInWindow(target);
        float top = target[1] - own[1];
        return y >= top && y < top + scrollableView.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View main = getChildAt(0);
        View panel = getChildAt(1);
        int panelHeight = getPanelHeight();
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (main != null) {
            main.measure(exactWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        }
        if (panel != null) {
            int lpHeight = panel.getLayoutParams().height;
            int heightSpec = lpHeight == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : lpHeight == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
            panel.measure(exactWidth, heightSpec);
            slideRange = Math.max(0, panel.getMeasuredHeight() - panelHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        View panel = getChildAt(1);
        if (main != null) {
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        if (panel != null) {
            int top = panelTop(slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        dragDy = ev.getY() - downY;
        // The helper follows every gesture, so a panel whose touch is switched back on in the
        // middle of a gesture can still take it over.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getChildAt(1);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (!touchEnabled || panel == null || downY < panel.getTop())) {
            return super.onTouchEvent(ev);
        }
        dragDy = ev.getY() - downY;
        dragHelper.processTouchEvent(ev);
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (!touchEnabled || child != getChildAt(1)) {
                return false;
            }
            if (state == PanelState.EXPANDED && isOverScrollableView(downY)) {
                return dragDy > 0 && !scrollableView.canScrollVertically(-1);
            }
            return downY >= child.getTop() + dragTop && downY < child.getTop() + dragBottom;
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_IDLE) {
                updateStateFromOffset();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            slideOffset = slideRange > 0 ? (float) (collapsedTop() - top) / slideRange : 0f;
            if (isDragging()) {
                setStateInternal(PanelState.DRAGGING);
            }
            dispatchSlide();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides the direction; otherwise the nearer end wins.
            float target = yvel < 0 ? 1f : yvel > 0 ? 0f : slideOffset >= 0.5f ? 1f : 0f;
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), panelTop(target));
            removeCallbacks(settleRunnable);
            ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, settleRunnable);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return slideRange;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int collapsedTop = collapsedTop();
            return Math.max(collapsedTop - slideRange, Math.min(top, collapsedTop));
        }
    }
}
