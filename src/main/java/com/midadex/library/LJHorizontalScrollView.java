/*
 * A HorizontalScrollView whose touch scrolling can be turned off or limited to two-finger
 * gestures, set from XML attributes or at run time. Both touch callbacks return false when touch
 * is disabled, and with two-finger mode on only two-pointer events reach the scroller.
 * EnableTwoFingerPanGesture passes the setting up to enclosing LJHorizontalScrollView ancestors
 * and down to the LJPaintControl it expects inside its RelativeLayout content.
 */
package com.midadex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.midadex.R;

public class LJHorizontalScrollView extends HorizontalScrollView {
	private boolean bTouchEventsEnabled;
	private boolean bIsTwoFingerScrollEnabled;

	public LJHorizontalScrollView(Context context) {
		super(context);
		// These defaults match the XML attribute defaults used by the other constructors.
		bTouchEventsEnabled = true;
		bIsTwoFingerScrollEnabled = false;
	}
	
	public LJHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Reads both switches from the ljscrollview styleable, then recycles the TypedArray as
        // required.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
        bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
        bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
        a.recycle();
    }
	
	public LJHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
		bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
		bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
		a.recycle();
	}
	
	/**
	 * Nothing here turns touch back on once it is disabled.
	 */
	public void DisableTouchEvents()
	{
		bTouchEventsEnabled = false;
	}
	
	public void EnableTwoFingerPanGesture(boolean bEnable)
	{
		bIsTwoFingerScrollEnabled = bEnable;
		View view = this;
		// Climbs parent by parent up to the root view, updating every LJHorizontalScrollView met
		// on the way.
		while (view != getRootView())
		{
			ViewParent parent = view.getParent();
			if (!(parent instanceof View))
				continue;
			view = (View) parent;
			if (view instanceof LJHorizontalScrollView)
			{
				LJHorizontalScrollView horizScrollView = (LJHorizontalScrollView) view;
				// Each ancestor's call also walks its own ancestors and configures its own paint
				// control.
				horizScrollView.EnableTwoFingerPanGesture(bEnable);
			}
		}
		
		// The content layout's first child is the paint control
		RelativeLayout rl = (RelativeLayout) this.getChildAt(0);
		// The casts throw if the first child is not a RelativeLayout or its first child is not an
		// LJPaintControl.
		LJPaintControl paintControl = (LJPaintControl) rl.getChildAt(0);
		paintControl.EnableTwoFingerPanGesture(bEnable);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!bTouchEventsEnabled)
			return false;

		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!bTouchEventsEnabled)
			return false;

		// In two-finger mode, a one-finger drag returns false here and is not scrolled.
		if (bIsTwoFingerScrollEnabled && ev.getPointerCount() != 2)
			return false;

		return super.onTouchEvent(ev);
	}
}
