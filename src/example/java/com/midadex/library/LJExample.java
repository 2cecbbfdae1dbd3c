/*
 * Drives the library's views the way host native code would, under Robolectric: it builds a layout
 * holding a scroll view with a paint control, a horizontal scroll view and three buttons, then
 * draws the window, taps, drags two fingers, presses each button, shares a file three ways and
 * receives one. Each stage prints a label first. Size changes and button commands are posted
 * rather than sent at once, so each stage ends with idle() to let them reach native code before
 * the next label.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.midadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: does what the host app's native code does with this library, under Robolectric,
 * with the native-activity stand-in loaded. Every "LJ...native..." line is a call that reached the
 * stand-in. Run it with: mvn -B -q test -Dtest=LJExample
 */
@RunWith(RobolectricTestRunner.class)
public class LJExample {
	/**
	 * Set once in run; printShared reads the activities started from it.
	 */
	private Activity activity;
	/**
	 * touch adds 10 before each event, so the first event is at time 11 and the next at 21, always
	 * later than the one before.
	 */
	private long lEventTime = 1;

	@Test public void run() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("example: lay out the views");
		LJAbsoluteLayout layout = new LJAbsoluteLayout(activity);
		// Each native pointer here is a distinct small number, so every printed native line shows
		// which object it came from.
		layout.setPaintBackground(11);
		layout.SetMouseHandler(12);
		layout.setTag(R.id.SIZE_CHANGED_PTR, 13L);
		// Attaching the layout lays it out, and its size change posts a runnable with pointer 13
		// that runs at the next idle().
		activity.setContentView(layout);

		LJScrollView scrollView = new LJScrollView(activity);
		LJPaintControl paintControl = new LJPaintControl(activity);
		scrollView.addView(paintControl, new LJScrollView.LayoutParams(400, 400));
		layout.addView(scrollView, new AbsoluteLayout.LayoutParams(400, 400, 0, 0));
		paintControl.setTag(R.id.PAINT_CONTROL_PTR_KEY, 21L);
		// Touches reach native code only after InitPaintControl; the tag set just before holds the
		// pointer printed with its touches.
		paintControl.InitPaintControl(20);
		paintControl.setGestureListener(new LJNativeOnGestureListener(22));
		paintControl.setScaleGestureListener(new LJNativeOnScaleGestureListener(23));
		// With two-finger pan on, the later two-finger drag reaches listener 22 as a scroll;
		// without it that drag pans nothing.
		paintControl.EnableTwoFingerPanGesture(true);

		LJHorizontalScrollView horizontalScrollView = new LJHorizontalScrollView(activity);
		horizontalScrollView.addView(new RelativeLayout(activity));
		layout.addView(horizontalScrollView, new AbsoluteLayout.LayoutParams(400, 50, 0, 400));

		LJCoolButton checkButton = new LJCoolButton(activity, 30);
		checkButton.setId(101);
		checkButton.setTag(R.id.COOL_BUTTON_PTR_KEY, 31L);
		checkButton.setText("Check");
		// In check style a release toggles checked instead of leaving the button pressed.
		checkButton.setCheckStyle(true);
		layout.addView(checkButton, new AbsoluteLayout.LayoutParams(100, 40, 0, 450));

		LJCoolButton dropdownButton = new LJCoolButton(activity, 30);
		dropdownButton.setId(102);
		dropdownButton.setTag(R.id.COOL_BUTTON_PTR_KEY, 32L);
		dropdownButton.setText("Menu");
		dropdownButton.setShowBackground(true);
		dropdownButton.setDropdown(true);
		// A dropdown release sends 201 in place of its id 102.
		dropdownButton.setDropDownCommandID(201);
		layout.addView(dropdownButton, new AbsoluteLayout.LayoutParams(100, 40, 100, 450));

		LJImageButton imageButton = new LJImageButton(activity, 40);
		imageButton.setId(103);
		imageButton.setTag(R.id.COOL_BUTTON_PTR_KEY, 41L);
		// On an image button a background resource becomes its image.
		imageButton.setBackgroundResource(R.drawable.coolbtn_dropdown);
		// In up-down mode the press sends the second argument and the release the first: 301, then
		// 302.
		imageButton.SetUpDown(302, 301);
		layout.addView(imageButton, new AbsoluteLayout.LayoutParams(40, 40, 200, 450));
		idle();

		System.out.println("example: draw the window");
		// Drawing the decor view draws the whole tree, so the layout, whose background pointer is
		// nonzero, and the paint control both reach nativeOnDraw.
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));

		System.out.println("example: tap the paint control");
		touch(paintControl, MotionEvent.ACTION_DOWN, 50, 50);
		touch(paintControl, MotionEvent.ACTION_UP, 50, 50);
		// The paint control posts its down and up, so they reach native code only here.
		idle();

		System.out.println("example: drag two fingers on the paint control");
		touch(paintControl, MotionEvent.ACTION_DOWN, 100, 300);
		// The action carries pointer index 1: ACTION_POINTER_DOWN 5 | 1 << 8 gives 261. Two
		// coordinate pairs make two pointers.
		touch(paintControl, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300);
		// Both fingers rise from y 300 to y 200, so the gesture listener gets distances 0 and 100.
		touch(paintControl, MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
		touch(paintControl, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
		touch(paintControl, MotionEvent.ACTION_UP, 100, 200);
		idle();

		System.out.println("example: press and release each button");
		// Each button gets a down and an up in turn; their commands are posted and arrive at the
		// idle() after the loop.
		for (View button : new View[] { checkButton, dropdownButton, imageButton }) {
			touch(button, MotionEvent.ACTION_DOWN, 5, 5);
			touch(button, MotionEvent.ACTION_UP, 5, 5);
		}
		idle();
		// Buttons that sent a command stay pressed until finishCommand, as the button tests
		// expect, which the second print shows changing.
		System.out.println("example: checked " + checkButton.isChecked() + ", menu pressed " + dropdownButton.isPressed()
				+ ", image pressed " + imageButton.isPressed());
		dropdownButton.finishCommand();
		imageButton.finishCommand();
		System.out.println("example: after finishCommand, menu pressed " + dropdownButton.isPressed()
				+ ", image pressed " + imageButton.isPressed());

		// A real file in the app's files directory, so each share has an existing path.
		File file = new File(activity.getFilesDir(), "report.txt");
		FileWriter writer = new FileWriter(file);
		writer.write("report\n");
		writer.close();
		// The same path twice, so the multi-file shares carry two entries.
		String[] files = { file.getPath(), file.getPath() };
		String[] emails = { "someone@example.com" };

		System.out.println("example: share one file: "
				+ LJIntent.ContentShare(activity, "com.midadex", 1, "Share", file.getPath(), "text/plain"));
		// printShared takes the next activity started for a result, so it must follow exactly one
		// share.
		printShared();
		System.out.println("example: share several files as e-mail: "
				+ LJIntent.ContentShare(activity, "com.midadex", 2, "Share", files, "message/rfc822", emails, "Report", "See the files."));
		printShared();
		System.out.println("example: share through an e-mail app: "
				+ LJIntent.ShareContentViaEmail(activity, "com.midadex", 3, "Mail", files, "text/plain", emails, "Report", "See the files."));
		printShared();

		// An incoming share as another app would send it, with the file as its stream.
		Intent received = new Intent(Intent.ACTION_SEND);
		received.setType("text/plain");
		received.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		LJContentReceiverBase receiver = new LJContentReceiverBase();
		receiver.Init(activity, "text/|image/");
		receiver.Receive(received);
		System.out.println("example: received " + receiver.GetCount() + ": " + receiver.GetResolved(0)
				+ " from " + receiver.GetRawUri(0));
	}

	/**
	 * Runs every task queued on the main looper, including the posted size change, touches and
	 * button commands.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a view a touch, as the window would. */
	private void touch(View view, int action, float... xy) {
		// Raised before each event so event times keep increasing across the whole run.
		lEventTime += 10;
		// Goes through the view's normal dispatch, so its listeners and onTouchEvent see it like a
		// real touch.
		view.dispatchTouchEvent(obtainTouch(lEventTime, action, xy));
	}

	/** A touch with one finger for each x, y pair. */
	static MotionEvent obtainTouch(long lEventTime, int action, float... xy) {
		// An odd number of values drops the last one; pointer ids run from 0 to count - 1.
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
		// Every event has down time 1, no meta or button state, precision 1 and a touchscreen
		// source.
		return MotionEvent.obtain(1, lEventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The intent inside the chooser that the last share started. */
	private void printShared() {
		// The share starts a chooser; its EXTRA_INTENT extra holds the intent that was actually
		// built.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Bundle extras = intent.getExtras();
		System.out.println("example:   " + intent.getAction() + " type " + intent.getType()
				+ (intent.getSelector() != null ? " selector " + intent.getSelector().getData() : ""));
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			System.out.println("example:   " + key + " = "
					+ (value instanceof String[] ? java.util.Arrays.toString((String[]) value) : value));
		}
	}
}
