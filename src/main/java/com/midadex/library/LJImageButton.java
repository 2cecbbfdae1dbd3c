/*
 * An ImageButton that sends command ids to native code on touch, keeping its state in boolean
 * fields instead of flag bits. A press posts nativeOnCoolButtonClick with the view id, or with the
 * down command once SetUpDown has set a pair. A release posts the up command, but only in up/down
 * mode. Each of these toggles the pressed look and marks a pending command that finishCommand
 * later clears. The background comes from the no-border and show-background settings, while
 * setBackgroundResource and setCompoundDrawablesWithIntrinsicBounds set the image instead. Native
 * calls use the handle in the COOL_BUTTON_PTR_KEY tag and are skipped when the window pointer is
 * zero.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.midadex.R;

public class LJImageButton extends ImageButton {
	private Handler handler;
	private long pWindow = 0;
	private boolean bNoBorder = false;
	/**
	 * The background is shown by default here, unlike LJCoolButton, where it starts hidden.
	 */
	private boolean bShowBackground = true;
	private boolean bPendingCommand = false;
	private boolean bUpDown = false;
	private boolean bOwnerDraw = false;
	/**
	 * Both stay -1 until SetUpDown is called.
	 */
	private int iCommandUp = -1;
	private int iCommandDown = -1;	

	public LJImageButton(Context context, long windowPtr) {
		super(context);
		InitCoolButton(windowPtr);
	}
	
	public LJImageButton(Context context, long windowPtr, AttributeSet attrs) {
		this(context, windowPtr, attrs, 0);
	}
	
	public LJImageButton(Context context, long windowPtr, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitCoolButton(windowPtr);
	}
	
	private void InitCoolButton(long windowPtr)
	{
		pWindow = windowPtr;
		handler = new Handler();
	}
	
	private void DestroyCoolButton()
	{
		pWindow = 0;
	}
	
	/**
	 * Once set, up/down mode stays on; nothing here turns it off.
	 */
	public void SetUpDown(int commandUp, int commandDown) {
		bUpDown = true;
		iCommandUp = commandUp;
		iCommandDown = commandDown;
	}
	
	
	/**
	 * Returning 0 clears the background.
	 */
	private int _getBackgroundResource() {
		if ( !bShowBackground )
			return 0;
		
		return (bNoBorder ? R.drawable.coolbtn_background_noborder : R.drawable.coolbtn_background);
	}
	
	public void setNoBorder(boolean noBorder) {
		bNoBorder = noBorder;
		super.setBackgroundResource(_getBackgroundResource());
	}
	
	public void setShowBackground(boolean showBackground) {
		bShowBackground = showBackground;
		super.setBackgroundResource(_getBackgroundResource());
	}
	
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
			int right, int bottom) {
		// Only the left id is used, as the image. The other three ids are ignored.
		super.setImageResource(left);
	}
	
	@Override 
	public void setBackgroundResource(int resid) {
		// The id changes the image, not the background. The drawable background is controlled only
		// by setNoBorder and setShowBackground.
		super.setImageResource(resid);
	}
	
	public void setOwnerDraw(boolean ownerDraw) {
		bOwnerDraw = ownerDraw;		
	}
	
	// Pressed state is only changed through realSetPressed and finishCommand
	@Override 
	public void setPressed(boolean pressed) {
	}
	
	public void realSetPressed(boolean pressed) 
	{
		bPendingCommand = false;
		super.setPressed(pressed);
	}
	
	public native void nativeOnDraw(long pCoolButton, Canvas canvas);
	
	@Override 
	public void onDraw(Canvas canvas) {
		if (!bOwnerDraw) {
			super.onDraw(canvas);
			return ;
		}
		
		if (pWindow == 0)
			return ;
		
		// The tag must hold a Long, or this cast throws.
		nativeOnDraw(((Long)getTag(R.id.COOL_BUTTON_PTR_KEY)).longValue(), canvas);
	}
	
	public native void nativeOnCoolButtonClick(long pCoolButton, int nID);
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ( (pWindow == 0) || !isEnabled() )
			return false;

		final int action = event.getAction();
		// The command fires on press here, not on release as in LJCoolButton.
		if (action == MotionEvent.ACTION_DOWN) {			
			super.setPressed(!isPressed());
			bPendingCommand = true;

			Runnable run = new Runnable() {
				@Override
				public void run() {
					final long pWnd = ((Long)getTag(R.id.COOL_BUTTON_PTR_KEY)).longValue();
					// The mode and the id are read when the runnable runs, not when it is posted.
					final int commandId = (bUpDown ? iCommandDown : getId());
					nativeOnCoolButtonClick(pWnd, commandId);
			}};
			
			handler.post(run);
		} else if (action == MotionEvent.ACTION_UP) {
			// In plain mode the release is consumed without toggling or sending anything.
			if ( !bUpDown )
				return true;
			
			// A second toggle: starting unpressed, a press sets pressed and the release clears it
			// again, if nothing changed it in between.
			super.setPressed(!isPressed());
			bPendingCommand = true;
			
			Runnable run = new Runnable() {
				@Override
				public void run() {
					final long pWnd = ((Long)getTag(R.id.COOL_BUTTON_PTR_KEY)).longValue();
					nativeOnCoolButtonClick(pWnd, iCommandUp);
				}
			};
			
			handler.post(run);
		}
		
		// Other actions, such as moves, are consumed with no effect.
		return true;	
	}
	
	public void finishCommand() {
		// Acts only while a command is pending, so a state set through realSetPressed is kept.
		if ( bPendingCommand ) {
			bPendingCommand = false;
			super.setPressed(false);
		}
	}

	static {
        System.loadLibrary("native-activity");
    }
}
