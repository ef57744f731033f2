/*
 * Turns a horizontal scroll view's touch and fling events into a three-state scroll model
 * (dragging, settling, idle) reported to one listener, and forwards each horizontal offset change
 * to it as well. A press or move enters dragging; a release goes straight to idle unless a fling
 * began, in which case it enters settling. While settling, a handler polls scrollX every 100 ms
 * and declares idle once two polls see the same offset. The fling override sets the flag that the
 * release handler reads, so super touch handling must run before the state handling.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ResponsiveHorizontalScrollView extends HorizontalScrollView {

    public static final int SCROLL_STATE_DRAGGING = 0;
    public static final int SCROLL_STATE_SETTLING = 1;
    public static final int SCROLL_STATE_IDLE = 2;
    private String TAG = getClass().getName();
    /**
     * Starts idle; the touch handler and the idle poller move it, and each real change is followed
     * by a state callback.
     */
    public int currentState = SCROLL_STATE_IDLE;
    /**
     * Cleared on every press and move, so when the release is handled it is true only if a fling
     * started during that release.
     */
    private boolean flingOccurred = false;
    private final long scrollCheckInterval = 100l;
    private Handler scrollCheckerHandler;
    private Runnable scrollCheckerRunnable;
    /**
     * scrollX seen by the previous poll; a poll that finds a different offset schedules another
     * one.
     */
    public int lastCheckedScroll = 0;
    private ScrollListener scrollListener;

    public interface ScrollListener{
        void onScrollStateChanged(ResponsiveHorizontalScrollView scrollView, int state);
        void onScrollChanged(ResponsiveHorizontalScrollView scrollView, int newX, int oldX);
    }

    public ResponsiveHorizontalScrollView(Context context) {
        super(context);
    }

    public ResponsiveHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResponsiveHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A fling started by the release sets the flag that makes the release handler choose settling
     * instead of idle.
     */
    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        flingOccurred = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass runs first because it may call fling on release, and the state handling
        // below depends on that flag.
        boolean consumed = super.onTouchEvent(ev);
        performTouchEventAction(ev);
        return consumed;
    }

    /**
     * A press or move cancels any pending idle poll, so touching a settling list returns it to
     * dragging. The callback fires only on an actual change, so a stream of moves gives one
     * dragging callback. A release while not dragging is ignored.
     */
    private void performTouchEventAction(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopCheckingIdleState();
                if(currentState != SCROLL_STATE_DRAGGING){
                    currentState = SCROLL_STATE_DRAGGING;
                    dispatchScrollStateCallBack();
                }
                flingOccurred = false;
                break;
            case MotionEvent.ACTION_UP:
                if(currentState != SCROLL_STATE_DRAGGING)
                    break;
                if(flingOccurred){
                    currentState = SCROLL_STATE_SETTLING;
                    dispatchScrollStateCallBack();
                    startCheckingIdleState();
                }else{
                    currentState = SCROLL_STATE_IDLE;
                    dispatchScrollStateCallBack();
                }
                break;
        }
    }

    /**
     * The handler and runnable are created once and reused; the handler binds to the calling
     * thread's looper, so call this on the UI thread. Each run compares scrollX with the recorded
     * value and, if it moved, calls this method again to re-record and repost. Example: offsets
     * 300, then 340, then 340 give idle at the second poll, about 200 ms after the start.
     */
    public void startCheckingIdleState(){
        if(scrollCheckerHandler == null) scrollCheckerHandler = new Handler();
        if(scrollCheckerRunnable == null) scrollCheckerRunnable = new Runnable() {
            @Override
            public void run() {
                if(lastCheckedScroll - getScrollX() != 0){
                    startCheckingIdleState();
                }else{
                    if(currentState != SCROLL_STATE_IDLE){
                        currentState = SCROLL_STATE_IDLE;
                        dispatchScrollStateCallBack();
                    }
                }
            }
        };
        lastCheckedScroll = getScrollX();
        scrollCheckerHandler.postDelayed(scrollCheckerRunnable, scrollCheckInterval);
    }

    /**
     * Does nothing before the first start, when neither object exists yet.
     */
    private void stopCheckingIdleState(){
        if(scrollCheckerHandler != null && scrollCheckerRunnable != null){
            scrollCheckerHandler.removeCallbacks (scrollCheckerRunnable);
        }
    }

    public void dispatchScrollStateCallBack(){
        if(scrollListener != null) scrollListener.onScrollStateChanged(this, currentState);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Only the horizontal offsets are forwarded; the vertical ones are dropped.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) scrollListener.onScrollChanged(this, l, oldl);
    }
}
