/*
 * A ScrollView that hosts LJPaintControl. XML attributes or setters decide whether it intercepts
 * touches, scrolls only with two fingers, lets a scale detector see events and resizes its nested
 * paint control. A paint control can hand it its scale detector, and that detector is fed from
 * dispatchTouchEvent. The control also toggles zoom through EnableZoom during gestures. Scroll
 * offset changes are passed on to an optional listener.
 */
package com.midadex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.midadex.R;

public class LJScrollView extends ScrollView {
    private boolean bIsPaintControl;
    private ScaleGestureDetector scaleGestureDetector = null;
    private boolean bTouchEventsEnabled;
    private boolean bIsTwoFingerScrollEnabled;
    private boolean bIsZoomEnabled = true;
    private LJNativeOnScrollChangeListener scrollChangeListener = null;

    public LJScrollView(Context context) {
        super(context);
        bTouchEventsEnabled = true;
        bIsPaintControl = false;
        bIsTwoFingerScrollEnabled = false;
        bIsZoomEnabled = true;
    }

    public LJScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Attribute defaults: paintcontrol false, touchenabled true, twofingerscrollenabled false
        // and zoomenabled true. These match the one-argument constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
        bIsPaintControl = a.getBoolean(R.styleable.ljscrollview_paintcontrol, false);
        bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
        bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
        bIsZoomEnabled = a.getBoolean(R.styleable.ljscrollview_zoomenabled, true);
        a.recycle();

    }
    public LJScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
        bIsPaintControl = a.getBoolean(R.styleable.ljscrollview_paintcontrol, false);
        bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
        bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
        bIsZoomEnabled = a.getBoolean(R.styleable.ljscrollview_zoomenabled, true);
        a.recycle();
    }

    public void SetPaintControl(){
        bIsPaintControl = true;
    }

    public void DisableTouchEvents(){
        bTouchEventsEnabled = false;
    }

    public void EnableZoom(boolean bEnable){
        bIsZoomEnabled = bEnable;
    }

    /**
     * Each LJScrollView ancestor up to the root gets the same setting.
     */
    public void EnableTwoFingerPanGesture(boolean bEnabled) {
        bIsTwoFingerScrollEnabled = bEnabled;
        View current = this;
        // Propagate two finger pan enabled to all ScrollViews parents
        while(current != this.getRootView()) {
            ViewParent parent = current.getParent();
            if(!(parent instanceof View)) continue;
            current = (View)parent;
            if(current instanceof LJScrollView) {
                ((LJScrollView)current).EnableTwoFingerPanGesture(bEnabled);
            }
        }
    }

    /**
     * Posted so the scroll runs after any pending layout. X is always reset to 0.
     */
    public void scrollToY(final int iY) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, iY);
            }
        });
    }

    public void setScaleGestureDetector(ScaleGestureDetector detector) {
        scaleGestureDetector = detector;
    }

    public void setScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        scaleGestureDetector = new ScaleGestureDetector(getContext(), listener);
    }

    public void setOnScrollChangeListener(LJNativeOnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    /**
     * The superclass dispatch always runs first so children still receive the event. With zoom
     * disabled the detector sees nothing and the dispatch result stands. Otherwise a detector's
     * result, when one is set, replaces the dispatch result.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean bResult = super.dispatchTouchEvent(event);
        if(!this.bIsZoomEnabled) return bResult;
        return scaleGestureDetector != null ? scaleGestureDetector.onTouchEvent(event) : bResult;
    }

    public boolean onInterceptTouchEvent(MotionEvent event){
        // With touch disabled this view never intercepts, so children get every event.
        if(!bTouchEventsEnabled) return false;

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Expects the child chain ViewGroup, then ViewGroup, then a view, and stops quietly if a level
     * is missing. For example, a layout size of 600 by 400 gives the innermost view 600 by 400 as
     * well. Constants such as MATCH_PARENT are copied as they stand.
     */
    public void requestLayout() {
        if(bIsPaintControl) {
            // Copy this view's layout size to the nested paint control
            ViewGroup first = (ViewGroup)getChildAt(0);
            if(first == null) return;

            ViewGroup second = (ViewGroup)first.getChildAt(0);
            if(second == null) return;

            View child = second.getChildAt(0);
            if(child == null) return;

            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            layoutParams.width = getLayoutParams().width;
            layoutParams.height = getLayoutParams().height;
            child.setLayoutParams(layoutParams);
        }
        super.requestLayout();
    }

    @Override
    protected void onScrollChanged (int newX, int newY, int oldX, int oldY){
        super.onScrollChanged(newX, newY, oldX, oldY);
        if(scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(this, newX, newY, oldX, oldY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!bTouchEventsEnabled) return false;

        // Only consume touch events when 2 fingers are used;
        // returning false indicates that we don't use these events
        if(bIsTwoFingerScrollEnabled && ev.getPointerCount() != 2) return false;

        return super.onTouchEvent(ev);
    }

}
