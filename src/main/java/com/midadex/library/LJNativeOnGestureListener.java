/*
 * Bridges Android's GestureDetector to a native handler pointer: onScroll forwards a two-finger
 * drag's distances while bIsTwoFingerScrollEnabled is set, and onScrollEnd, called from outside
 * the detector, clears bIsScrolling and reports the end. Destroy zeroes the pointer, and each
 * native call checks it first.
 */
package com.midadex.library;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener made by native code with its handler pointer. Only a two-finger scroll, while
 * two-finger pan is on, reaches native code. Every other gesture returns false, so taps and
 * one-finger moves keep going through the view's own touch path.
 */
public class LJNativeOnGestureListener implements GestureDetector.OnGestureListener {
	/**
	 * Zero means destroyed; both native methods take it as their first argument.
	 */
	private long pListener;
	public boolean bIsTwoFingerScrollEnabled = false;
	/**
	 * True from the first forwarded scroll until onScrollEnd.
	 */
	public boolean bIsScrolling = false;
	/**
	 * Set by LJPaintControl while a posted down or up event is being handed to native code.
	 */
	public boolean isTouchHandlerActive = false;

	public LJNativeOnGestureListener(long pListener) {
		this.pListener = pListener;
	}

	/**
	 * After this, nothing reaches native code.
	 */
	public void Destroy() {
		pListener = 0;
	}

	public native void nativeOnScroll(long pListener, float fDistanceX, float fDistanceY);
	public native void nativeOnScrollEnd(long pListener);

	@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float fDistanceX, float fDistanceY) {
		// Distances are previous minus current position, so fingers moving from y 300 to y 200
		// give fDistanceY 100.
		if (pListener == 0 || !bIsTwoFingerScrollEnabled || e2.getPointerCount() != 2)
			return false;

		bIsScrolling = true;
		nativeOnScroll(pListener, fDistanceX, fDistanceY);
		return true;
	}

	public void onScrollEnd() {
		bIsScrolling = false;
		if (pListener != 0)
			nativeOnScrollEnd(pListener);
	}

	@Override public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override public void onShowPress(MotionEvent e) {
	}

	@Override public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override public void onLongPress(MotionEvent e) {
	}

	@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float fVelocityX, float fVelocityY) {
		return false;
	}

	static {
		// Loads when the class is first used; without the library the native methods cannot link.
		System.loadLibrary("native-activity");
	}
}
