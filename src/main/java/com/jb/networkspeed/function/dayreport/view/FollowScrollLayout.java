/*
 * Lets a designated child view be dragged vertically between a top offset and its resting
 * position, and reports each move to a listener. Taps on a separate target view are still passed
 * through as clicks. setControllerView supplies the dragged view, the tap target and the listener,
 * while setIntercept and setStartY turn dragging on and set how far up it may go.
 */
package com.jb.networkspeed.function.dayreport.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import unnamed.ClickGuard;

public class FollowScrollLayout extends RelativeLayout{

    private float downX;
    private float downY;
    private View dragView, targetView;
    private ScrollListener scrollListener;
    private boolean intercept = false;
    private int startY;
    private ClickGuard clickGuard = new ClickGuard();

    /**
     * Only dragView can be captured. Horizontal position is left to the helper's default clamp,
     * which keeps it at 0.
     */
    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return dragView != null && child == dragView;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if(scrollListener != null) {
                scrollListener.onScroll(left, top, dx, dy);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive range lets ViewDragHelper count vertical motion as a drag when checking
            // touch slop. The real limits come from clampViewPositionVertical.
            return 1;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // With interception off or a negative startY, the view is pinned at top 0. Otherwise
            // top is kept within -startY to 0: with startY 200, a top of -250 becomes -200, 30
            // becomes 0, and -120 stays as it is.
            if(!intercept || startY < 0) { return 0; }
            if (top < -startY) {
                return -startY;
            } else if (top > 0){
                return 0;
            }
            return top;
        }

    };

    private ViewDragHelper dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);

    public FollowScrollLayout(Context context) {
        super(context);
    }

    public FollowScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // shouldInterceptTouchEvent is evaluated first, so the helper sees every event even while
        // intercept is false. Swapping the operands would skip it whenever intercept is false.
        return dragHelper.shouldInterceptTouchEvent(ev) && intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        final boolean onTargetView = (dragHelper.isViewUnder(targetView, (int) x, (int)y));

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                float dx = x - downX;
                float dy = y - downY;
                int slop = dragHelper.getTouchSlop();
                // A tap is an up event within touch slop of the down point, on the target view.
                // With slop 8, a move of dx 3 and dy 4 gives 25, which is below 64, so it counts
                // as a tap. ClickGuard then filters repeated fast taps.
                if ((dx * dx + dy * dy) < (slop * slop) && onTargetView) {
                    if (!clickGuard.isFastClick(targetView.getId())) {
                        targetView.performClick();
                    }
                }
                break;
        }
        // Returning true consumes every event that reaches this method, so the helper keeps
        // receiving the rest of the gesture.
        return true;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    /**
     * The first view becomes the only draggable child, the second becomes the tap target, and the
     * listener receives every position change.
     */
    public void setControllerView(View pRecyclerView, View headerView, ScrollListener pScrollListener){
        dragView      = pRecyclerView;
        targetView    = headerView;
        scrollListener = pScrollListener;
    }


    interface ScrollListener{
        void onScroll(int left, int top, int dx, int dy);
    }

}
