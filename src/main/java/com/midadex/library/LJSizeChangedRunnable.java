/*
 * Carries one size change to native code once posted: the sizes are copied at construction, so a
 * run reports the change that posted it, not the view's size when it runs. A first layout reports
 * an old size of 0 by 0.
 */
package com.midadex.library;

/**
 * Posted by LJAbsoluteLayout.onSizeChanged. Hands the new and old sizes to the native size
 * callback stored under SIZE_CHANGED_PTR.
 */
class LJSizeChangedRunnable implements Runnable {
	private long pSizeChanged;
	private int iNewWidth;
	private int iNewHeight;
	private int iOldWidth;
	private int iOldHeight;

	LJSizeChangedRunnable(long pSizeChanged, int iNewWidth, int iNewHeight, int iOldWidth, int iOldHeight) {
		this.pSizeChanged = pSizeChanged;
		this.iNewWidth = iNewWidth;
		this.iNewHeight = iNewHeight;
		this.iOldWidth = iOldWidth;
		this.iOldHeight = iOldHeight;
	}

	public native void nativeOnSizeChanged(long pSizeChanged, int iNewWidth, int iNewHeight, int iOldWidth, int iOldHeight);

	@Override public void run() {
		nativeOnSizeChanged(pSizeChanged, iNewWidth, iNewHeight, iOldWidth, iOldHeight);
	}

	static {
		System.loadLibrary("native-activity");
	}
}
