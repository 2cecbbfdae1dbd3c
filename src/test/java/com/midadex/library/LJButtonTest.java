/*
 * Checks LJCoolButton and LJImageButton: which id or command reaches native code and when, how the
 * pressed and checked states follow touches and finishCommand, and which placeholder drawable each
 * style shows. Drawables are compared by the colour of their middle pixel.
 */
package com.midadex.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.midadex.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LJButtonTest extends LJTestBase {
	/** The colour of a drawable's middle pixel, which tells the placeholders apart. */
	private int colour(int resId) {
		return colour(activity.getResources().getDrawable(resId, null));
	}

	private static int colour(Drawable drawable) {
		// Only a BitmapDrawable can be read this way; any other drawable fails the cast.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private LJCoolButton coolButton() {
		LJCoolButton button = new LJCoolButton(activity, 1);
		button.setId(42);
		// With pointer 7 and id 42, a click prints as 7 42.
		button.setTag(R.id.COOL_BUTTON_PTR_KEY, 7L);
		return button;
	}

	private LJImageButton imageButton() {
		LJImageButton button = new LJImageButton(activity, 1);
		button.setId(42);
		button.setTag(R.id.COOL_BUTTON_PTR_KEY, 5L);
		return button;
	}

	@Test public void coolButtonReleaseSendsItsIdAndStaysPressedUntilFinishCommand() {
		LJCoolButton button = coolButton();
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		// The click is posted on release, so nothing reaches native code until runPosted.
		assertEquals("", nativeCalls());
		runPosted();
		assertEquals("LJCoolButton.nativeOnCoolButtonClick 7 42\n", nativeCalls());

		// While a command is pending the button ignores setPressed(false) and stays pressed; only
		// finishCommand releases it.
		button.setPressed(false);
		assertTrue(button.isPressed());
		button.finishCommand();
		assertFalse(button.isPressed());

		// realSetPressed clears the pending command, so finishCommand no longer unpresses.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		button.realSetPressed(true);
		button.finishCommand();
		assertTrue(button.isPressed());
	}

	@Test public void coolButtonWithoutWindowOrDisabledIgnoresTouches() {
		// Built with 0 as its second argument, the button does not take the touch.
		LJCoolButton button = new LJCoolButton(activity, 0);
		assertFalse(button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5)));
		button = coolButton();
		button.setEnabled(false);
		// A disabled button posts no click, even after posted tasks run.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		runPosted();
		assertEquals("", nativeCalls());
	}

	@Test public void coolButtonDropdownSendsItsCommandAndShowsTheArrow() {
		LJCoolButton button = coolButton();
		button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.coolbtn_background, 0);
		button.setDropdown(true);
		button.setDropDownCommandID(99);
		// Dropdown mode swaps the end drawable, index 2, for the dropdown arrow; turning it off
		// restores the drawable that was set before.
		assertEquals(colour(R.drawable.coolbtn_dropdown), colour(button.getCompoundDrawables()[2]));
		// A dropdown release sends its command 99 in place of the id 42.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		runPosted();
		assertEquals("LJCoolButton.nativeOnCoolButtonClick 7 99\n", nativeCalls());

		button.setDropdown(false);
		assertEquals(colour(R.drawable.coolbtn_background), colour(button.getCompoundDrawables()[2]));
	}

	@Test public void coolButtonBackgroundFollowsStyleAndCheckState() {
		LJCoolButton button = coolButton();
		// A borderless button shows no background until setShowBackground(true), then the
		// borderless one, even in check style; with a border, check style has its own.
		button.setNoBorder(true);
		assertNull(button.getBackground());
		button.setShowBackground(true);
		assertEquals(colour(R.drawable.coolbtn_background_noborder), colour(button.getBackground()));
		button.setCheckStyle(true);
		assertEquals(colour(R.drawable.coolbtn_background_noborder), colour(button.getBackground()));
		button.setNoBorder(false);
		assertEquals(colour(R.drawable.coolbtn_checkstyle_background), colour(button.getBackground()));
		button.setCheckStyle(false);
		assertEquals(colour(R.drawable.coolbtn_background), colour(button.getBackground()));

		// A check-style release toggles checked, and checked shows its own background.
		button.setCheckStyle(true);
		// A check-style release toggles checked at once, with no posted task, and leaves the
		// button unpressed.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		assertTrue(button.isChecked());
		assertEquals(colour(R.drawable.coolbtn_checkstyle_background_checked), colour(button.getBackground()));
		assertFalse(button.isPressed());
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		assertFalse(button.isChecked());
		assertNull(button.getBackground());
	}

	@Test public void ownerDrawButtonsPaintThroughNativeCode() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
		LJCoolButton coolButton = coolButton();
		// Without owner draw, drawing makes no native call; after setOwnerDraw(true) each button
		// paints once through nativeOnDraw with its pointer.
		coolButton.draw(canvas);
		coolButton.setOwnerDraw(true);
		coolButton.draw(canvas);
		LJImageButton imageButton = imageButton();
		imageButton.draw(canvas);
		imageButton.setOwnerDraw(true);
		imageButton.draw(canvas);
		assertEquals("LJCoolButton.nativeOnDraw 7 canvas=30x20\nLJImageButton.nativeOnDraw 5 canvas=30x20\n",
				nativeCalls());
	}

	@Test public void imageButtonPressSendsItsIdAndReleaseNothing() {
		LJImageButton button = imageButton();
		// An image button sends its id on press, not on release, and stays pressed until
		// finishCommand.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		runPosted();
		assertEquals("LJImageButton.nativeOnCoolButtonClick 5 42\n", nativeCalls());
		assertTrue(button.isPressed());
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		runPosted();
		assertEquals("", nativeCalls());
		button.finishCommand();
		assertFalse(button.isPressed());
	}

	@Test public void imageButtonInUpDownModeSendsDownAndUpCommands() {
		LJImageButton button = imageButton();
		// The second argument is sent on press and the first on release, so 10 then 11.
		button.SetUpDown(11, 10);
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		runPosted();
		assertEquals("LJImageButton.nativeOnCoolButtonClick 5 10\nLJImageButton.nativeOnCoolButtonClick 5 11\n",
				nativeCalls());
	}

	@Test public void imageButtonResourcesSetTheImageAndStylesTheBackground() {
		LJImageButton button = imageButton();
		// On an image button a background resource becomes the image, and the start drawable of a
		// compound set replaces it.
		button.setBackgroundResource(R.drawable.coolbtn_dropdown);
		assertEquals(colour(R.drawable.coolbtn_dropdown), colour(button.getDrawable()));
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coolbtn_background, 0, R.drawable.coolbtn_dropdown, 0);
		assertEquals(colour(R.drawable.coolbtn_background), colour(button.getDrawable()));

		// The real background follows setShowBackground and setNoBorder, as it does on the cool
		// button.
		button.setShowBackground(true);
		assertEquals(colour(R.drawable.coolbtn_background), colour(button.getBackground()));
		button.setNoBorder(true);
		assertEquals(colour(R.drawable.coolbtn_background_noborder), colour(button.getBackground()));
		button.setShowBackground(false);
		assertNull(button.getBackground());
	}
}
