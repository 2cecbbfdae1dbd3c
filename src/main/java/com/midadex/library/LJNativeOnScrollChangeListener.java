/*
 * Forwards a scroll view's new and old offsets to the native handler pointer; scrolling from 0, 0
 * to y 120 sends 0 120 0 0.
 */
package com.midadex.library;

import android.view.View;

/**
 * Scroll listener made by native code with its handler pointer, for LJScrollView.
 */
public class LJNativeOnScrollChangeListener {
	private long pListener;

	public LJNativeOnScrollChangeListener(long pListener) {
		this.pListener = pListener;
	}

	public native void nativeOnScrollChange(long pListener, int iNewX, int iNewY, int iOldX, int iOldY);

	public void onScrollChange(View view, int iNewX, int iNewY, int iOldX, int iOldY) {
		nativeOnScrollChange(pListener, iNewX, iNewY, iOldX, iOldY);
	}

	static {
		System.loadLibrary("native-activity");
	}
}
