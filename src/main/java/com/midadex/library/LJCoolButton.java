/*
 * A Button whose look and click handling are driven by a bit set of flags and by native callbacks.
 * The flag setters recompute the background through _getBackgroundResource and reapply the stored
 * compound drawables, swapping the right-hand one for the dropdown arrow while FLAG_DROPDOWN is
 * set. A touch release toggles the checked or pressed state, marks a pending command and posts
 * nativeOnCoolButtonClick with either the dropdown command id or the view id. Framework calls to
 * setPressed are ignored, so the pressed look is cleared only by finishCommand or realSetPressed.
 * Native calls use the handle in the COOL_BUTTON_PTR_KEY tag, and a zero window pointer disables
 * both touch and owner drawing.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.midadex.R;

public class LJCoolButton extends Button {
	private Handler handler;
	/**
	 * Must be nonzero for touch handling and owner drawing. DestroyCoolButton resets it to zero.
	 */
	private long pWindow = 0;
	private boolean bShowBackground = false;
	private int iFlags = 0;
	private boolean bVertical;

	/**
	 * These hold the last drawable ids passed in, so later flag changes can reapply them.
	 */
	private int iResLeft;
	private int iResTop;
	private int iResRight;
	private int iResBottom;

	/**
	 * Each flag is its own bit (1, 2, 4, 8, 16, 32), so all of them combine in iFlags.
	 */
	private static final int FLAG_NOBORDER   = (1 << 0);
	private static final int FLAG_DROPDOWN   = (1 << 1);
	private static final int FLAG_CHECKSTYLE = (1 << 2);
	private static final int FLAG_CHECKED    = (1 << 3);
	private static final int FLAG_OWNERDRAW  = (1 << 4);
	private static final int FLAG_PENDINGCMD = (1 << 5);

	/**
	 * Sent as the command id for a dropdown click until setDropDownCommandID changes it.
	 */
	private int iDropDownCommandID = -1;
	
	private boolean isCheckStyle() {
		return (0 != (iFlags & FLAG_CHECKSTYLE));
	}
	
	public LJCoolButton(Context context, long windowPtr) {
		super(context);
		InitCoolButton(windowPtr);
	}
	
	public LJCoolButton(Context context, long windowPtr, AttributeSet attrs) {
		this(context, windowPtr, attrs, 0);
	}
	
	public LJCoolButton(Context context, long windowPtr, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitCoolButton(windowPtr);
	}
	
	private void InitCoolButton(long windowPtr)
	{
		pWindow = windowPtr;
		handler = new Handler();
		bVertical = false;
		iResLeft = 0;
		iResTop = 0;
		iResRight = 0;
		iResBottom = 0;
		iFlags = 0;
	}
	
	private void DestroyCoolButton()
	{
		pWindow = 0;
	}
	
	private int _getBackgroundResource() {
		if (!bShowBackground)
			return 0;
		
		if (0 != (iFlags & FLAG_NOBORDER)) 
			return R.drawable.coolbtn_background_noborder;
		
		if (isCheckStyle()) 
			return isChecked() ? R.drawable.coolbtn_checkstyle_background_checked : 
						         R.drawable.coolbtn_checkstyle_background;
		
		return R.drawable.coolbtn_background;
	}
	
	public void setDropDownCommandID(int iDDCommandID) {
		iDropDownCommandID = iDDCommandID;
	}
	
	/**
	 * This only stores the value and triggers no redraw.
	 */
	public void setVertical(boolean vertical) {
		bVertical = vertical;	
	}
	
	public boolean isVertical() {
		return bVertical;
	}
	
	public void setNoBorder(boolean noBorder) {
		if (noBorder)
			iFlags |= FLAG_NOBORDER;
		else
			iFlags &= ~FLAG_NOBORDER;
		super.setBackgroundResource(_getBackgroundResource());
	}
	
	public void setShowBackground(boolean showBackground) {
		bShowBackground = showBackground;
		super.setBackgroundResource(_getBackgroundResource());
	}
	
	/**
	 * Takes effect on the next onDraw. Nothing here requests a redraw.
	 */
	public void setOwnerDraw(boolean ownerDraw) {
		if (ownerDraw) 
			iFlags |= FLAG_OWNERDRAW;
		else
			iFlags &= ~FLAG_OWNERDRAW;			
	}
	
	public void setDropdown(boolean dropdown) {
		if (dropdown) 
			iFlags |= FLAG_DROPDOWN;
		else
			iFlags &= ~FLAG_DROPDOWN;
		
		super.setBackgroundResource(_getBackgroundResource());
		// Calls super so the arrow id is not saved into iResRight. The arrow replaces the right
		// drawable only while the flag is set.
		super.setCompoundDrawablesWithIntrinsicBounds(
			iResLeft, iResTop, ( ((iFlags & FLAG_DROPDOWN) != 0) ? R.drawable.coolbtn_dropdown : iResRight), iResBottom);
	}
	
	public void setCheckStyle(boolean checkStyle) {
		if (checkStyle) 
			iFlags |= FLAG_CHECKSTYLE;
		else
			iFlags &= ~FLAG_CHECKSTYLE;
		
		super.setBackgroundResource(_getBackgroundResource());
		super.setCompoundDrawablesWithIntrinsicBounds(iResLeft, iResTop, iResRight, iResBottom);
	}
	
	public native void nativeOnDraw(long pCoolButton, Canvas canvas);
	
	@Override 
	public void onDraw(Canvas canvas) {
		if (0 == (iFlags & FLAG_OWNERDRAW)) {
			super.onDraw(canvas);
			return ;
		}
		
		if (pWindow == 0)
			return ;
		
		// The tag must hold a Long, or this cast throws.
		nativeOnDraw(((Long)getTag(R.id.COOL_BUTTON_PTR_KEY)).longValue(), canvas);
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
			int right, int bottom) {
		iResLeft = left;
		iResTop = top;
		iResRight = right;
		iResBottom = bottom;
		// The caller's right id is kept even when the arrow is shown, so clearing the dropdown
		// flag restores it.
		super.setCompoundDrawablesWithIntrinsicBounds(
			iResLeft, iResTop, ( ((iFlags & FLAG_DROPDOWN) != 0) ? R.drawable.coolbtn_dropdown : iResRight), iResBottom);
	}
	
	@Override 
	public void setBackgroundResource(int resid) {
		// The id becomes both the background and the stored left compound drawable.
		iResLeft = resid;
		super.setBackgroundResource(resid);
		super.setCompoundDrawablesWithIntrinsicBounds(
			iResLeft, iResTop, ( ((iFlags & FLAG_DROPDOWN) != 0) ? R.drawable.coolbtn_dropdown : iResRight), iResBottom);
	}
	
	// Pressed state is only changed through realSetPressed and finishCommand
	@Override 
	public void setPressed(boolean pressed) {
	}
	
	public void realSetPressed(boolean pressed) 
	{
		// Clears the pending mark so a later finishCommand does not undo this state.
		iFlags &= ~FLAG_PENDINGCMD;
		super.setPressed(pressed);
	}
	
	public native void nativeOnCoolButtonClick(long pCoolButton, int nID);
	
	@Override 
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false lets the event go elsewhere when there is no window or the button is
		// disabled.
		if (pWindow == 0 || !isEnabled())
			return false;
		
		// Only a release acts. Every other action is consumed by the final return true with no
		// effect.
		if (ev.getAction() == MotionEvent.ACTION_UP) {			
			if (isCheckStyle())
				setChecked(!isChecked());
			else {
				super.setPressed(!isPressed());
			}
			iFlags |=  FLAG_PENDINGCMD;

			Runnable run = new Runnable() {
				public void run() {
					// The tag is read when the runnable runs, after touch handling has returned,
					// so the native click sees the new checked or pressed state.
					long pWnd = ((Long)getTag(R.id.COOL_BUTTON_PTR_KEY)).longValue();
					nativeOnCoolButtonClick(pWnd, isDropDown() ? iDropDownCommandID : getId());
			}};
			handler.post(run);
		}
		
		return true;	
	}
	
	/**
	 * Unpresses only if a click is still pending, so a state set through realSetPressed is left
	 * alone.
	 */
	public void finishCommand() {
		if (0 != (iFlags & FLAG_PENDINGCMD)) {
			iFlags &= ~FLAG_PENDINGCMD;
			super.setPressed(false);
		}
	}
 
	/**
	 * setShowBackground runs with the old flags, then setCheckStyle recomputes with the new ones.
	 * Checked gives the checked check-style background, and unchecked hides the background
	 * entirely (resource 0).
	 */
	public void setChecked(boolean checked) {
		setShowBackground(checked);
		
		if (checked) {
			iFlags |= FLAG_CHECKED;
			iFlags &= ~FLAG_NOBORDER;
		} else {
		 	iFlags &= ~FLAG_CHECKED;
		 	iFlags |= FLAG_NOBORDER;
		}
		setCheckStyle(true);
	}
	
	public boolean isChecked() {
		return (0 != (iFlags & FLAG_CHECKED));
	}

	static {
        System.loadLibrary("native-activity");
    }

	/**
	 * Chooses whether a click sends iDropDownCommandID or the view id.
	 */
	public boolean isDropDown() {
		return (0 != (iFlags & FLAG_DROPDOWN));
	}
}
