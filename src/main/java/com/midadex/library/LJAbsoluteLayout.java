/*
 * An AbsoluteLayout that hands drawing, touch, generic motion and layout events to native code
 * through long handles supplied from outside. Painting runs only after setPaintBackground gives a
 * nonzero handle, which also turns drawing back on. Touches go first to an optional gesture
 * detector and then to the native mouse handler, and children lose events to interception only
 * while capture is set. Size changes are posted as LJSizeChangedRunnable when a handle is stored
 * in the view tag, and changed layouts notify native code and then post one more layout request.
 */
package com.midadex.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.midadex.R;

@SuppressLint("ViewConstructor")
public class LJAbsoluteLayout extends AbsoluteLayout {
	private GestureDetector _gestureDetector;
	private LJNativeOnGestureListener _gestureListener;

	/**
	 * Reporting opaque lets the framework skip drawing whatever lies behind this view.
	 */
	@Override
	public boolean isOpaque() {
		return true;
	}

	public LJAbsoluteLayout(Context context) {
		super(context);
		// Only this constructor turns drawing off. setPaintBackground turns it back on for a
		// nonzero handle.
		setWillNotDraw(true);
	}

	public LJAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LJAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Native painting handle. Zero means nothing is painted.
	 */
	private long pPaintBackground = 0;

	public void setPaintBackground(long pPaintBackground) {
		this.pPaintBackground = pPaintBackground;
		// With a zero handle, willNotDraw is true, so onDraw is not called at all.
		setWillNotDraw((pPaintBackground == 0));
	}

	public native void nativeOnDraw(long pPaintBackground, Canvas canvas);

	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (pPaintBackground == 0)
			return;

		nativeOnDraw(pPaintBackground, canvas);
	}

	@Override protected void onSizeChanged(int iNewWidth, int iNewHeight, int iOldWidth, int iOldHeight) {
		super.onSizeChanged(iNewWidth, iNewHeight, iOldWidth, iOldHeight);

		// The tag must hold a Long or the cast below throws. Posting runs the native callback
		// after this size pass instead of inside it.
		Object obj = getTag(R.id.SIZE_CHANGED_PTR);
		if (obj != null) {
			long pSizeChanged = ((Long)obj).longValue();
			post(new LJSizeChangedRunnable(pSizeChanged, iNewWidth, iNewHeight, iOldWidth, iOldHeight));
		}
	}

	/**
	 * Capture only matters while pMouseHandler is nonzero. Both must be set before
	 * onInterceptTouchEvent takes events away from children.
	 */
	private boolean bIsCapture;

	private native boolean nativeOnTouch(long window, MotionEvent event);

	@Override public boolean onInterceptTouchEvent(MotionEvent event) {
		if (pMouseHandler == 0 || !bIsCapture)
			return false;

		return nativeOnTouch(pMouseHandler, event);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		if (_gestureDetector != null) {
			// A gesture the detector consumes stops here, so the native handler never sees that
			// event.
			boolean result = _gestureDetector.onTouchEvent(event);
			if (result) {
				return true;
			}
		}

		if (pMouseHandler != 0) {
			return nativeOnTouch(pMouseHandler, event);
		}

		return false;
	}

	/**
	 * Native mouse handle shared by touch, interception and generic motion. Zero means none is
	 * set.
	 */
	private long pMouseHandler;
	public native boolean nativeOnGenericMotionEvent(long pMouseHandler, MotionEvent event);

	@SuppressLint("NewApi")
	@Override public boolean onGenericMotionEvent(MotionEvent event) {
		// Below API 18, or with no handler, the default handling is used.
		if (pMouseHandler == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return super.onGenericMotionEvent(event);
		}

		return nativeOnGenericMotionEvent(pMouseHandler, event);
	}

	public native void nativeOnLayout(boolean bHideScrollbar);

	@Override protected void onLayout(boolean bChangeLayout, int l, int t, int r, int b)
	{
		super.onLayout(bChangeLayout, l, t, r, b);

		if (bChangeLayout)
			nativeOnLayout(false);

		// Request another layout pass after the layout has changed
		if (bChangeLayout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			// A local runnable holding this view, so the request runs after the current onLayout
			// returns.
			class RequestLayoutRunnable implements Runnable
			{
				private View view;

				RequestLayoutRunnable(View view)
				{
					this.view = view;
				}

				@Override public void run()
				{
					view.requestLayout();
				}
			};

			// The Handler binds to the calling thread's looper, which is the UI thread during
			// layout.
			new android.os.Handler().post(new RequestLayoutRunnable(this));
		}
	}

	public void SetMouseHandler(long pMouseHandler)
	{
		this.pMouseHandler = pMouseHandler;
	}

	public void SetCapture(boolean bIsCapture)
	{
		this.bIsCapture = bIsCapture;
	}

	public void setGestureListener(GestureDetector.OnGestureListener listener) {
		// The listener must be an LJNativeOnGestureListener, or this cast throws
		// ClassCastException after the detector is already replaced.
		_gestureDetector = new GestureDetector(listener);
		_gestureListener = (LJNativeOnGestureListener) listener;
	}

	/**
	 * Afterwards onTouchEvent sends every event straight to the native mouse handler, if one is
	 * set.
	 */
	public void removeGestureListener() {
		_gestureDetector = null;
		_gestureListener = null;
	}

	static {
        // Runs once when the class is first used, before any native method can be called.
        System.loadLibrary("native-activity");
    }
};
