/*
 * Checks LJScrollView and LJHorizontalScrollView: scroll reports to native code, when a one-finger
 * drag scrolls, how the touch, two-finger and zoom settings come from calls or XML attributes, and
 * how a paint-control scroll view sizes its nested paint control. Drags go through the activity,
 * so the views' own intercept and touch handling decide the result.
 */
package com.midadex.library;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.midadex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LJScrollViewTest extends LJTestBase {
	/** A scroll view around a 5000 px tall child, as the activity's content. */
	private LJScrollView scrollView(LJScrollView scrollView) {
		return show(scrollView, scrollView);
	}

	private LJScrollView show(LJScrollView scrollView, ViewGroup innermost) {
		View child = new View(activity);
		// The 5000 px minimum size leaves room to scroll, and runPosted lets the first layout
		// finish.
		child.setMinimumHeight(5000);
		child.setMinimumWidth(5000);
		innermost.addView(child);
		activity.setContentView(scrollView);
		runPosted();
		return scrollView;
	}

	/** Drags one finger 300 px upward through the window, and returns how far the view scrolled. */
	private int drag(View view) {
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 400));
		// Ten moves of 30 px take the finger from y 400 to y 100, 300 px in all.
		for (int i = 1; i <= 10; i++)
			activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 400 - 30 * i));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		return view.getScrollY();
	}

	@Test public void scrollChangesReachNativeCodeAndScrollToYWaitsForLayout() {
		LJScrollView scrollView = scrollView(new LJScrollView(activity));
		scrollView.setOnScrollChangeListener(new LJNativeOnScrollChangeListener(8));
		// scrollToY waits for layout: the offset stays 0 until posted tasks run, then becomes 120,
		// reported as new 0, 120 and old 0, 0.
		scrollView.scrollToY(120);
		assertEquals(0, scrollView.getScrollY());
		runPosted();
		assertEquals(120, scrollView.getScrollY());
		assertEquals("LJNativeOnScrollChangeListener.nativeOnScrollChange 8 0 120 0 0\n", nativeCalls());
	}

	@Test public void touchOffAndTwoFingerOnlyStopOneFingerScrolling() {
		// A scroll view left as built scrolls under a one-finger drag, which the later zeros are
		// compared against.
		assertTrue(drag(scrollView(new LJScrollView(activity))) > 0);
		LJScrollView scrollView = scrollView(new LJScrollView(activity));
		scrollView.DisableTouchEvents();
		assertEquals(0, drag(scrollView));

		// Two-finger-only is set on enclosing scroll views too.
		LJScrollView outer = new LJScrollView(activity);
		LJScrollView inner = new LJScrollView(activity);
		outer.addView(inner);
		show(outer, inner);
		inner.EnableTwoFingerPanGesture(true);
		// The outer view, two-finger-only through its inner one, ignores the one-finger drag and
		// declines a one-finger move.
		assertEquals(0, drag(outer));
		assertFalse(outer.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 1)));
	}

	@Test public void zoomOffKeepsScrollingAndStopsFeedingTheScaleDetector() {
		LJScrollView scrollView = scrollView(new LJScrollView(activity));
		scrollView.EnableZoom(false);
		// Turning zoom off leaves one-finger scrolling working.
		assertTrue(drag(scrollView) > 0);

		LJScrollView zooming = new LJScrollView(activity);
		paintControlInActivity(zooming);
		zooming.EnableZoom(false);
		// With zoom off the pinch reaches no scale listener.
		pinch(zooming);
		assertFalse(nativeCalls().contains("nativeOnScale"));
	}

	@Test public void paintControlScrollViewFromXmlCopiesItsSizeToTheNestedPaintControl() {
		LJScrollView scrollView = new LJScrollView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.paintcontrol, "true").build());
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(320, 240));
		FrameLayout first = new FrameLayout(activity);
		FrameLayout second = new FrameLayout(activity);
		LJPaintControl paintControl = new LJPaintControl(activity);
		second.addView(paintControl, new ViewGroup.LayoutParams(1, 1));
		first.addView(second);
		scrollView.addView(first);
		// requestLayout copies the 320 by 240 size onto the paint control two frame layouts down,
		// replacing its 1 by 1, with no posted tasks run.
		scrollView.requestLayout();
		assertEquals(320, paintControl.getLayoutParams().width);
		assertEquals(240, paintControl.getLayoutParams().height);
	}

	@Test public void xmlAttributesSetTouchTwoFingerAndZoom() {
		// Each attribute acts like its call: touch off and two-finger-only stop drag scrolling,
		// while zoom off still scrolls.
		LJScrollView scrollView = scrollView(new LJScrollView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.touchenabled, "false").build()));
		assertEquals(0, drag(scrollView));
		scrollView = scrollView(new LJScrollView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.twofingerscrollenabled, "true").build()));
		assertEquals(0, drag(scrollView));
		scrollView = scrollView(new LJScrollView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.zoomenabled, "false").build()));
		assertTrue(drag(scrollView) > 0);
	}

	@Test public void horizontalScrollViewGatesTouchesAndPassesTwoFingerPanOn() {
		LJHorizontalScrollView touchOff = new LJHorizontalScrollView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.touchenabled, "false").build());
		// With touch off the view neither intercepts nor handles a down.
		assertFalse(touchOff.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
		assertFalse(touchOff.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
		LJHorizontalScrollView touchOn = new LJHorizontalScrollView(activity);
		// The child is needed, since HorizontalScrollView declines a down when it has no children.
		touchOn.addView(new View(activity));
		assertTrue(touchOn.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
		touchOn.DisableTouchEvents();
		assertFalse(touchOn.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));

		// outer > RelativeLayout > (paint control, inner > RelativeLayout > paint control)
		LJHorizontalScrollView outer = new LJHorizontalScrollView(activity);
		LJHorizontalScrollView inner = new LJHorizontalScrollView(activity);
		LJNativeOnGestureListener outerListener = new LJNativeOnGestureListener(1);
		LJNativeOnGestureListener innerListener = new LJNativeOnGestureListener(2);
		RelativeLayout outerContent = new RelativeLayout(activity);
		outerContent.addView(paintControl(outerListener));
		outerContent.addView(inner);
		outer.addView(outerContent);
		RelativeLayout innerContent = new RelativeLayout(activity);
		innerContent.addView(paintControl(innerListener));
		inner.addView(innerContent);
		// Enabling it on the inner view also flags the gesture listener of the paint control
		// beside it in the outer view's content.
		inner.EnableTwoFingerPanGesture(true);
		assertTrue(outerListener.bIsTwoFingerScrollEnabled);
		assertTrue(innerListener.bIsTwoFingerScrollEnabled);
		// Now the outer view declines a one-finger down and takes a down that carries two
		// pointers.
		assertFalse(outer.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
		assertTrue(outer.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1, 2, 2)));
	}

	private LJPaintControl paintControl(LJNativeOnGestureListener listener) {
		// A bare paint control set up only with the gesture listener, so the two-finger flag can
		// be read from that listener.
		LJPaintControl paintControl = new LJPaintControl(activity);
		paintControl.setGestureListener(listener);
		return paintControl;
	}
}
