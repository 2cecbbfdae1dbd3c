package com.midadex.library;

import android.app.Activity;
import android.os.Looper;
import android.view.InputDevice;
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

	/** A touch with one pointer for each x, y pair. */
	protected MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		eventTime += 10;
		return MotionEvent.obtain(1, eventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The second finger going down or up. */
	protected static int second(int pointerAction) {
		return pointerAction | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}
}
