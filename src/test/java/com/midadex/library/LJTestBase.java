package com.midadex.library;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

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
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private PrintStream savedOut;
	private long eventTime = 1;

	@Before public void captureNativeCalls() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		savedOut = System.out;
		System.setOut(new PrintStream(output, true));
	}

	@After public void restoreOut() {
		System.setOut(savedOut);
	}

	/** The stand-in's lines since the last call. */
	protected String nativeCalls() {
		String calls = output.toString();
		output.reset();
		return calls;
	}

	protected static void runPosted() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch with one pointer for each x, y pair, later than the one before. */
	protected MotionEvent touch(int action, float... xy) {
		eventTime += 10;
		return LJExample.obtainTouch(eventTime, action, xy);
	}

	/** The second finger going down or up. */
	protected static int second(int pointerAction) {
		return pointerAction | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}
}
