/*
 * Checks how LJAbsoluteLayout hands drawing, size, layout and input to native code, reading the
 * recorded native calls after each step; each nativeCalls() read starts an empty list again.
 */
package com.midadex.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.midadex.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LJAbsoluteLayoutTest extends LJTestBase {
	@Test public void paintingSizeAndLayoutChangesReachNativeCode() {
		LJAbsoluteLayout layout = new LJAbsoluteLayout(activity);
		// A layout without a background pointer does not draw; a nonzero pointer turns drawing on,
		// and 0 turns it off again.
		assertTrue(layout.willNotDraw());
		layout.setPaintBackground(9);
		assertFalse(layout.willNotDraw());
		layout.setTag(R.id.SIZE_CHANGED_PTR, 3L);
		activity.setContentView(layout);
		// The size change is posted, so it shows only after runPosted, and the first size reports
		// an old width and height of 0.
		runPosted();
		layout.draw(new Canvas(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		assertEquals("LJAbsoluteLayout.nativeOnLayout false\n"
				+ "LJSizeChangedRunnable.nativeOnSizeChanged 3 " + layout.getWidth() + " " + layout.getHeight() + " 0 0\n"
				+ "LJAbsoluteLayout.nativeOnDraw 9 canvas=30x20\n", nativeCalls());

		layout.setPaintBackground(0);
		assertTrue(layout.willNotDraw());
		layout.draw(new Canvas(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		assertEquals("", nativeCalls());
	}

	@Test public void mouseHandlerGetsTouchesMotionAndCapturedTouches() {
		LJAbsoluteLayout layout = new LJAbsoluteLayout(activity);
		// Without a mouse handler the layout does not take the touch.
		assertFalse(layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2)));
		layout.SetMouseHandler(5);
		assertTrue(layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2)));
		MotionEvent hover = touch(MotionEvent.ACTION_HOVER_MOVE, 3, 4);
		hover.setSource(InputDevice.SOURCE_MOUSE);
		assertTrue(layout.onGenericMotionEvent(hover));
		// Without capture the layout lets a move pass to its children and reports nothing; after
		// SetCapture(true) it intercepts, forwards the move as action 2 and returns true.
		assertFalse(layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 6)));
		layout.SetCapture(true);
		assertTrue(layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 7, 8)));
		assertEquals("LJAbsoluteLayout.nativeOnTouch 5 action=0 x=1.0 y=2.0\n"
				+ "LJAbsoluteLayout.nativeOnGenericMotionEvent 5 action=7 x=3.0 y=4.0\n"
				+ "LJAbsoluteLayout.nativeOnTouch 5 action=2 x=7.0 y=8.0\n", nativeCalls());
	}

	@Test public void gestureListenerTakesTwoFingerPansBeforeTheMouseHandler() {
		LJAbsoluteLayout layout = new LJAbsoluteLayout(activity);
		layout.SetMouseHandler(5);
		LJNativeOnGestureListener listener = new LJNativeOnGestureListener(4);
		listener.bIsTwoFingerScrollEnabled = true;
		layout.setGestureListener(listener);
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		// second puts pointer index 1 into the action: 5 | 1 << 8 gives 261, as the mouse handler
		// reports.
		layout.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_DOWN), 100, 300, 200, 300));
		// This two-finger move goes to the gesture listener, not the mouse handler: both fingers
		// rise from y 300 to 200, a distance of 100.
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 200));
		assertEquals("LJAbsoluteLayout.nativeOnTouch 5 action=0 x=100.0 y=300.0\n"
				+ "LJAbsoluteLayout.nativeOnTouch 5 action=261 x=100.0 y=300.0\n"
				+ "LJNativeOnGestureListener.nativeOnScroll 4 0.0 100.0\n", nativeCalls());
	}
}
