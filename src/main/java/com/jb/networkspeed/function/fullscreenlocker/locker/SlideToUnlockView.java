/*
 * A FrameLayout whose content the user drags to the right to unlock. Horizontal moves scroll the
 * content, and on release a Scroller animates it either back to zero or off the screen by a full
 * screen width. computeScroll steps that animation and calls the OnSlideListener once the offset
 * reaches the screen width. In takeAll click mode the view intercepts every touch and turns short
 * taps on registered views into performClick calls; setCur tells it whether it is on the first
 * page, where it keeps the parent from taking the drag.
 */
package com.jb.networkspeed.function.fullscreenlocker.locker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jb.networkspeed.TheApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.Logger;

public class SlideToUnlockView extends FrameLayout {

    /**
     * takeAll intercepts all child touches and dispatches taps itself; release lets children
     * receive touches normally and turns off tap dispatch.
     */
    enum ClickMode{
        takeAll,
        release
    }

    private List<View> clickableViews;
    /**
     * A rightward drag longer than this marks the release as a completed unlock.
     */
    private float threshold;
    private int screenWidth;
    private long downTime;
    private float downX;
    private float downY;
    private boolean dragging ;
    private ClickMode clickMode = ClickMode.release;
    private float lastX;
    private Scroller scroller;
    private float dragDistance;
    private boolean flinged;

    public void setCur(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    private int currentIndex;

    public void reset() {
    }

    public SlideToUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        init();
    }

    public SlideToUnlockView(Context context) {
        this(context, null);
    }

    public SlideToUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private VelocityTracker velocityTracker;


    private void init(){
        clickableViews = new ArrayList<View>();
        // If the display width reads as 0 or less, the threshold falls back to 160 px; a 1080 px
        // wide screen gives 0.35 * 1080 = 378 px.
        screenWidth = ((WindowManager) TheApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        if(screenWidth > 0){
            threshold = 0.35f * screenWidth;
        }else {
            threshold = 160;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Content moves right as scrollX goes negative, so a full unlock ends at -screenWidth.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            // The magnitude is compared, so an offset of -screenWidth counts as finished and
            // notifies the listener.
            if(Math.abs(scroller.getCurrX())>= screenWidth){
                if(slideListener!=null){
                    slideListener.onSlideFinished();
                }
            }
            Logger.log("SlideToUnlockView:computeScroll",  "[]:"+ scroller.getCurrX() );
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In takeAll mode every event comes to onTouchEvent here, so handleRelease can turn taps
        // into clicks; otherwise FrameLayout's default decides.
        return (clickMode == ClickMode.takeAll) || super.onInterceptTouchEvent(ev);
    }

    public void setClickableView(View... views) {
        Collections.addAll(clickableViews, views);
    }

    public void clearClickableViews() {
        if(clickableViews != null){
            clickableViews.clear();
        }
    }

    /**
     * 设置点击模式.
     */
    public void setClickMode(ClickMode clickMode) {
        this.clickMode = clickMode;
    }

    public ClickMode getClickMode(){
        return this.clickMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created lazily and recycled on ACTION_UP, so each gesture gets a fresh
        // one.
        if(velocityTracker==null){
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        boolean result;
        boolean touch = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                // Touching during a return or unlock animation stops it where it is, so the
                // content can be grabbed mid-slide.
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = downX;
                result = false;
                break;
            case MotionEvent.ACTION_UP:
                // The tap test compares against the point and time saved on ACTION_DOWN, which is
                // why downTime is cleared afterwards.
                touch = handleRelease(event.getRawX(), event.getRawY(), System.currentTimeMillis());
                downTime = 0L;

                VelocityTracker tracker = velocityTracker;
                // A unit of 1 gives pixels per millisecond, so the test below needs more than 2
                // px/ms rightward together with more than 100 px dragged.
                tracker.computeCurrentVelocity(1);
                int xVelocity = (int) tracker.getXVelocity();
                Logger.log("SlideToUnlockView:onTouchEvent",  "[event]:"+ xVelocity );
                if(xVelocity>2 && dragDistance>100){      //2为临界值 当向右fling时,执行unlock
                    flinged = true;
                }


                // The unlock completes if the last move was past the threshold or the release
                // counted as a fling; otherwise the content slides back.
                if (!dragging&&!flinged){
                    moveToStart();
                }else{
                    moveToEnd();
                }
                // tracker is the same object as velocityTracker, so recycling it and clearing the
                // field leaves nothing for the next gesture to reuse.
                if (tracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                downX = 0;
                downY = 0;
                result = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                dragDistance = moveX - downX;
                float disX = moveX - downX;
                float disY = Math.abs(moveY - downY);
                // Only rightward moves count, and only while vertical travel stays under 1.3 times
                // the horizontal: 100 px right with 120 px down scrolls, but 100 px right with 140
                // px down does not.
                if(disX>0 && disY < disX * 1.3f){
                    // lastX - moveX is negative for a rightward step, so the content follows the
                    // finger by the step since the last move, not by the distance from the down
                    // point.
                    scrollBy((int) (lastX-moveX), 0);
                    lastX= moveX;
                    // On the first page the parent is asked not to intercept the horizontal drag,
                    // and that request is withdrawn when the gesture stops being horizontal.
                    if(currentIndex==0){
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }else {
                    if(currentIndex==0){
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // The flag is recomputed on every move, so dragging past the threshold and back
                // below it clears it.
                if (disX>0 && disY< disX*1.3f && disX > threshold) {
                    dragging = true;
                } else {
                    dragging = false;
                }
                result = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always returns the content to the start, even if it was past
                // the threshold.
                touch = handleRelease(event.getRawX(), event.getRawY(), System.currentTimeMillis());
                moveToStart();
                downTime = 0L;
                result = false;
                break;
            default:
                result = false;
                break;
        }
        // result is false in every branch, so this returns false when a click was dispatched and
        // FrameLayout's own result otherwise.
        return !result && !touch && super.onTouchEvent(event);
    }

    private boolean handleRelease(float upX, float upY, long currentTime) {
        boolean result = false;
        // Release mode never dispatches clicks. In takeAll mode a tap needs both axes to move less
        // than the system touch slop and a press shorter than 150 ms.
        if (clickMode == ClickMode.release) {
            result = false;
        }else if (
                (Math.abs(upX - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
                        && (Math.abs(upY - downY) < ViewConfiguration.get(getContext())
                        .getScaledTouchSlop())
                        && (currentTime - downTime < 150L)
                ) {
            // Views are tested in the order they were added, and the first one containing the down
            // point gets the click.
            Iterator<View> iterator = clickableViews.iterator();
            while (iterator.hasNext()) {
                View next = iterator.next();
                if(next!=null && isPointInside(next)){
                    next.performClick();
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean isPointInside(View view) {
        boolean result = false;
        // Views that are not visible or not shown never match; the down point is in raw screen
        // coordinates, as are the bounds built from getLocationOnScreen and the measured size.
        if (view != null && view.getVisibility() == VISIBLE && view.isShown()) {
            int x = (int) downX;
            int y = (int) downY;
            Rect viewRect = new Rect();
            final int[] coords = new int[2];
            view.getLocationOnScreen(coords);
            viewRect.set(coords[0], coords[1], coords[0] + view.getMeasuredWidth(), coords[1]
                    + view.getMeasuredHeight());
            result = viewRect.contains(x, y);
        }
        return result;
    }

    private void moveToEnd(){
        int startScroll = getScrollX();
        // A delta of -(screenWidth + start) lands at -screenWidth from any start: from -400 on a
        // 1080 px screen it scrolls by -680 to reach -1080.
        scroller.startScroll(startScroll,0, -(screenWidth + startScroll), 0);
        Logger.log("SlideToUnlockView2:moveToEnd",  -(screenWidth + startScroll) + "[]:"+ startScroll );
        invalidate();
    }

    private void moveToStart(){
        int startScroll = getScrollX();
        // Scrolls by -start so the content returns to exactly 0.
        scroller.startScroll(startScroll,0, -startScroll, 0);
        Logger.log("SlideToUnlockView2:moveToStart",  "[]:"+ startScroll );
        invalidate();
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.slideListener = onSlideListener;
    }

    public interface OnSlideListener{
        void onSlideFinished();
    }

    private OnSlideListener slideListener;

}
