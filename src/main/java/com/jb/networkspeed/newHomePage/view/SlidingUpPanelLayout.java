/*
 * Lays out the first child at the top and the second child as a panel whose top comes from a
 * stored slide offset between a collapsed and an expanded position. A ViewDragHelper moves the
 * panel only when a touch starts inside the drag view; each move recomputes the offset and
 * notifies listeners. On release the panel settles to one end, and the idle helper then sets
 * EXPANDED or COLLAPSED. onLayout reuses the stored offset, so a relayout keeps the panel where it
 * was dragged.
 */
package com.jb.networkspeed.newHomePage.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout of two children: the main content, and a panel over it that rests below the main
 * content (at least its top panelHeight showing) and is dragged up over it by its drag view. Listeners hear every move as an offset
 * (pixels dragged up divided by the panel's height, 0 when collapsed) and every state change.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Where the panel is.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    /**
     * Told of panel moves and state changes.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private int panelHeight;
    private View dragView;
    private View scrollableView;
    private PanelState state = PanelState.COLLAPSED;
    /**
     * Kept across layouts: 0 at collapsedTop, growing as the panel rises, measured in panel
     * heights.
     */
    private float slideOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default peek height is 68 dp in pixels; setPanelHeight replaces it and triggers a
        // relayout.
        panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
        // A sensitivity of 0.5 makes the helper slower to start a drag than the default of 1.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setDragView(View view) {
        // When no drag view is set, the whole panel serves as the handle.
        dragView = view;
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    private View panel() {
        // With fewer than two children there is no panel, and touches pass through to the content.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * The panel rests just below a main content of wrap_content height, else with panelHeight
     * showing; it always shows at least panelHeight.
     */
    private int collapsedTop() {
        // E.g. height 800, no padding and panelHeight 136 gives 664; a wrap_content main child
        // measured at 500 lifts this to 500.
        int top = getMeasuredHeight() - getPaddingBottom() - panelHeight;
        View main = getChildCount() > 0 ? getChildAt(0) : null;
        if (main != null && main.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            top = Math.min(top, getPaddingTop() + main.getMeasuredHeight());
        }
        return top;
    }

    private int expandedTop() {
        View panel = panel();
        // The panel's bottom meets the layout's bottom, clamped to the top padding; e.g. height
        // 800 with a 600 px panel gives 200.
        int top = getMeasuredHeight() - getPaddingBottom() - (panel == null ? 0 : panel.getMeasuredHeight());
        return Math.max(top, getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // The main child is measured short by panelHeight so the collapsed strip does not
            // cover it; the panel gets the full inner height.
            int childHeight = i == 0 ? innerHeight - panelHeight : innerHeight;
            // Only wrap_content is capped with AT_MOST; match_parent and fixed sizes both get
            // EXACTLY the computed height, so a fixed dp height is not honored.
            int heightSpec = lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(left, getPaddingTop(), left + main.getMeasuredWidth(), getPaddingTop() + main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            // E.g. collapsedTop 664, panel height 600 and offset 0.5 place the top at 364; the
            // clamp stops it above expandedTop.
            int top = collapsedTop() - (int) (slideOffset * panel.getMeasuredHeight());
            top = Math.max(top, expandedTop());
            panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches outside the drag view drop any drag being tracked and go to the children.
        if (!isInDragView(ev)) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (panel() == null) {
            return super.onTouchEvent(ev);
        }
        // Every event is consumed once a panel exists, so the helper sees the whole gesture
        // through to its end.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Drives the settle animation one frame at a time until the helper reaches its target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isInDragView(MotionEvent ev) {
        View target = dragView != null ? dragView : panel();
        if (target == null) {
            return false;
        }
        int[] here = new int[2];
        int[] there = new int[2];
        // Both rectangles are compared in screen coordinates, so the drag view may be any nested
        // descendant of the panel.
        getLocationOnScreen(here);
        target.getLocationOnScreen(there);
        Rect rect = new Rect(there[0], there[1], there[0] + target.getWidth(), there[1] + target.getHeight());
        return rect.contains(here[0] + (int) ev.getX(), here[1] + (int) ev.getY());
    }

    private void setState(PanelState newState) {
        // A repeated state, such as DRAGGING during a long drag, is not reported again.
        if (newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(panel(), previous, newState);
        }
    }

    private void onPanelMoved(int top) {
        View panel = panel();
        // The inverse of onLayout: collapsedTop 664, top 364 and height 600 give 0.5; a zero
        // height gives 0 instead of dividing by zero.
        slideOffset = panel.getMeasuredHeight() == 0 ? 0 : (collapsedTop() - top) / (float) panel.getMeasuredHeight();
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel is captured, so the main content never moves.
            return child == panel();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Smaller tops are higher, so the panel stays between expandedTop and collapsedTop.
            return Math.min(Math.max(top, expandedTop()), collapsedTop());
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive range tells the helper the panel moves vertically and scales its settle
            // duration.
            return collapsedTop() - expandedTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onPanelMoved(top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setState(PanelState.DRAGGING);
            } else if (dragState == ViewDragHelper.STATE_IDLE) {
                View panel = panel();
                // After settling, a panel at or above expandedTop is EXPANDED; anywhere else,
                // including a panel left part way up, counts as COLLAPSED.
                setState(panel != null && panel.getTop() <= expandedTop() ? PanelState.EXPANDED : PanelState.COLLAPSED);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int middle = (collapsedTop() + expandedTop()) / 2;
            // An upward fling always expands and a downward fling always collapses; with no
            // velocity the midpoint decides, e.g. ends 664 and 200 give 432, so a release at 400
            // expands.
            boolean up = yvel < 0 || (yvel == 0 && releasedChild.getTop() < middle);
            // The left edge is kept, and computeScroll animates the panel to the chosen end.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), up ? expandedTop() : collapsedTop());
            invalidate();
        }
    }
}
