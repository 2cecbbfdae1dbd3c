/*
 * Passes each pinch step's scale factor and focus point, then the pinch end, to the native handler
 * pointer given at construction; after Destroy zeroes it, nothing is forwarded.
 */
package com.midadex.library;

import android.view.ScaleGestureDetector;

/**
 * Scale listener made by native code with its handler pointer. A pinch's scale factor and focus,
 * and its end, go to native code until Destroy.
 */
public class LJNativeOnScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
	private long pListener;

	public LJNativeOnScaleGestureListener(long pListener) {
		this.pListener = pListener;
	}

	public void Destroy() {
		pListener = 0;
	}

	public native void nativeOnScale(long pListener, float fScaleFactor, float fFocusX, float fFocusY);
	public native void nativeOnScaleEnd(long pListener);

	@Override public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning false while destroyed makes ScaleGestureDetector skip the gesture, so neither
		// onScale nor onScaleEnd follows for it.
		return pListener != 0;
	}

	@Override public boolean onScale(ScaleGestureDetector detector) {
		if (pListener == 0)
			return false;

		nativeOnScale(pListener, detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		return true;
	}

	@Override public void onScaleEnd(ScaleGestureDetector detector) {
		if (pListener != 0)
			nativeOnScaleEnd(pListener);
	}

	static {
		System.loadLibrary("native-activity");
	}
}
