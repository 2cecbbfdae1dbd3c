/*
 * Gives each test a freshly set-up Robolectric activity and sends System.out into a buffer, so a
 * test can read the lines the native side printed through nativeCalls. The redirect is undone
 * after each test. The helpers build a paint control wired like the native app's, run posted
 * main-looper work, and make timed multi-pointer touch events for gestures such as a pinch.
 */
package com.midadex.library;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.midadex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in an Activity and collects the lines that the native-activity stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LJTestBase {
	protected Activity activity;
	/**
	 * JUnit makes a new instance for each test, so this buffer starts empty every time.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private PrintStream savedOut;
	/**
	 * Each touch adds 10 first, so the events are stamped 11, 21, 31 and so on, always increasing.
	 */
	private long eventTime = 1;

	@Before public void captureNativeCalls() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		savedOut = System.out;
		// Autoflush sends every println into the buffer at once.
		System.setOut(new PrintStream(output, true));
	}

	@After public void restoreOut() {
		// Restoring the saved stream keeps later output from ending up in a discarded buffer.
		System.setOut(savedOut);
	}

	/** The stand-in's lines since the last call. */
	protected String nativeCalls() {
		String calls = output.toString();
		// Reset so the next call returns only lines printed after this one.
		output.reset();
		return calls;
	}

	protected static void runPosted() {
		// Runs everything posted to the main looper, such as view.post work that setup queues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch with one pointer for each x, y pair, later than the one before. */
	protected MotionEvent touch(int action, float... xy) {
		eventTime += 10;
		return LJExample.obtainTouch(eventTime, action, xy);
	}

	/**
	 * A paint control set up as the native app sets one up, in a frame that is the activity's
	 * content or, when given, the scroll view's child.
	 */
	protected LJPaintControl paintControlInActivity(LJScrollView scrollView) {
		FrameLayout frame = new FrameLayout(activity);
		if (scrollView != null)
			scrollView.addView(frame);
		// The scroll view, when given, becomes the content, with the frame as its only child.
		activity.setContentView(scrollView != null ? scrollView : frame);
		LJPaintControl paintControl = new LJPaintControl(activity);
		frame.addView(paintControl, new ViewGroup.LayoutParams(600, 600));
		paintControl.setTag(R.id.PAINT_CONTROL_PTR_KEY, 3L);
		paintControl.InitPaintControl(1);
		paintControl.setGestureListener(new LJNativeOnGestureListener(4));
		paintControl.setScaleGestureListener(new LJNativeOnScaleGestureListener(6));
		// Runs the setup's posted work, then drops its printed lines so a test sees only the calls
		// it causes.
		runPosted();
		nativeCalls();
		return paintControl;
	}

	/** Two fingers at 100 and 500 that spread to 50 and 550, then to 0 and 600. */
	protected void pinch(View target) {
		target.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		// The second finger keeps the first at 100 and adds one at 500, so the spread goes 400,
		// 500, then 600.
		target.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_DOWN), 100, 300, 500, 300));
		target.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 300, 550, 300));
		target.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300, 600, 300));
		target.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_UP), 0, 300, 600, 300));
	}

	/** The second finger going down or up. */
	protected static int second(int pointerAction) {
		// ACTION_POINTER_INDEX_SHIFT is 8, so this marks pointer index 1: ACTION_POINTER_DOWN, 5,
		// becomes 5 | 256 = 261.
		return pointerAction | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}
}
