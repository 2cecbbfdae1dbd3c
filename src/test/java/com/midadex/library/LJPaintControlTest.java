/*
 * Checks LJPaintControl's native calls: drawing, size changes, mouse motion and touches,
 * two-finger panning through LJNativeOnGestureListener, pinching through
 * LJNativeOnScaleGestureListener, and silence after DestroyPaintControl. Where only the listeners
 * matter, the control's own lines are stripped with a pattern. In the expected lines the control
 * is 3, the gesture listener 4 and the scale listener 6.
 */
package com.midadex.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.midadex.R;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LJPaintControlTest extends LJTestBase {
	@Test public void drawingSizeMotionAndTouchesReachNativeCode() {
		LJPaintControl control = paintControlInActivity(null);
		control.draw(new Canvas(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		// Laying out at a new size reports the size at once, not through a posted task.
		control.layout(0, 0, 200, 100);
		MotionEvent hover = touch(MotionEvent.ACTION_HOVER_MOVE, 7, 8);
		hover.setSource(InputDevice.SOURCE_MOUSE);
		control.dispatchGenericMotionEvent(hover);
		assertEquals("LJPaintControl.nativeOnDraw 3 canvas=30x20\nLJPaintControl.nativeOnSizeChanged 3\n"
				+ "LJPaintControl.nativeOnGenericMotionEvent 3 action=7 x=7.0 y=8.0\n", nativeCalls());

		// Down and up are posted; a one-finger move goes at once; a two-finger move not at all.
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 14));
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 14, 50, 50));
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 14));
		assertEquals("LJPaintControl.nativeOnTouch 3 action=2 x=12.0 y=14.0\n", nativeCalls());
		runPosted();
		assertEquals("LJPaintControl.nativeOnTouch 3 action=0 x=10.0 y=10.0\n"
				+ "LJPaintControl.nativeOnTouch 3 action=1 x=12.0 y=14.0\n", nativeCalls());
	}

	@Test public void touchesReachNativeCodeOnlyAfterInitWithOrWithoutGestureListeners() {
		LJScrollView scrollView = new LJScrollView(activity);
		activity.setContentView(scrollView);
		LJPaintControl control = new LJPaintControl(activity);
		control.setTag(R.id.PAINT_CONTROL_PTR_KEY, 3L);
		scrollView.addView(control);
		runPosted();
		control.draw(new Canvas(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		// Before InitPaintControl the control declines the down, and nothing reaches native code
		// even after posted tasks run.
		assertFalse(control.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
		runPosted();
		assertEquals("", nativeCalls());

		control.InitPaintControl(1);
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		// The second finger's up, 6 | 1 << 8 = 262, is not forwarded; only the first finger's down
		// and up are.
		control.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_UP), 10, 10, 50, 50));
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
		runPosted();
		assertEquals("LJPaintControl.nativeOnTouch 3 action=0 x=10.0 y=10.0\n"
				+ "LJPaintControl.nativeOnTouch 3 action=1 x=10.0 y=10.0\n", nativeCalls());
	}

	@Test public void twoFingerDragPansThroughTheGestureListener() {
		LJPaintControl control = paintControlInActivity(null);
		// Two-finger pan is off by default, so this drag reaches no listener.
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		control.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_DOWN), 100, 300, 200, 300));
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 200));
		control.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_UP), 100, 200, 200, 200));
		// Without two-finger pan, the same drag pans nothing.
		assertEquals("", nativeCalls().replaceAll("LJPaintControl.*\n", ""));

		control.EnableTwoFingerPanGesture(true);
		// A one-finger drag stays a touch.
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		// With pan on, a one-finger move still goes to the control as action 2.
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200));
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
		assertEquals("LJPaintControl.nativeOnTouch 3 action=2 x=100.0 y=200.0\n", nativeCalls());
		runPosted();
		// Drops the posted down and up so the next check starts empty.
		nativeCalls();

		control.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		control.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_DOWN), 100, 300, 200, 300));
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 200));
		control.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_UP), 100, 200, 200, 200));
		// Both fingers rise from y 300 to 200, a scroll of 0, 100, and the second finger's up ends
		// it.
		assertEquals("LJNativeOnGestureListener.nativeOnScroll 4 0.0 100.0\n"
				+ "LJNativeOnGestureListener.nativeOnScrollEnd 4\n", nativeCalls().replaceAll("LJPaintControl.*\n", ""));
	}

	/**
	 * Expected from pinch: two scale steps at focus 300, 300, then the end.
	 */
	private static final String PINCH = "LJNativeOnScaleGestureListener.nativeOnScale 6 1.000 300.0 300.0\n"
			+ "LJNativeOnScaleGestureListener.nativeOnScale 6 1.200 300.0 300.0\n"
			+ "LJNativeOnScaleGestureListener.nativeOnScaleEnd 6\n";

	@Test public void pinchScalesThroughTheScaleListenerFedOnceByAScrollViewAncestor() {
		pinch(paintControlInActivity(null));
		assertEquals(PINCH, nativeCalls().replaceAll("LJPaintControl.*\n", ""));

		LJScrollView scrollView = new LJScrollView(activity);
		paintControlInActivity(scrollView);
		// Pinching through the scroll view must give the same lines, each step once, so the scale
		// detector is not fed by both the scroll view and the control.
		pinch(scrollView);
		assertEquals(PINCH, nativeCalls().replaceAll("LJPaintControl.*\n", ""));
	}

	@Test public void destroyStopsEveryNativeCall() throws Exception {
		LJScrollView scrollView = new LJScrollView(activity);
		LJPaintControl control = paintControlInActivity(scrollView);
		control.EnableTwoFingerPanGesture(true);

		// As native code calls it: a down posted before the destroy is dropped too.
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		// getDeclaredMethod with setAccessible reaches the method even if it is private.
		Method destroy = LJPaintControl.class.getDeclaredMethod("DestroyPaintControl");
		destroy.setAccessible(true);
		destroy.invoke(control);
		runPosted();
		control.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 14));
		control.draw(new Canvas(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		control.layout(0, 0, 200, 100);
		pinch(scrollView);
		// After the destroy, the move, draw, layout and pinch all stay silent.
		assertEquals("", nativeCalls());
	}
}
