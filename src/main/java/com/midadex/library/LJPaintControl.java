/*
 * Bridges a custom View to native code for drawing, touch, generic motion and size changes. Native
 * calls use a Long window pointer stored in the view's PAINT_CONTROL_PTR_KEY tag. The pWindow
 * field is only a gate: while it is zero, most handlers do nothing. Touch events go first to the
 * scale detector, then to the gesture detector, and then to native code. Single-pointer moves go
 * straight through, while down and up are posted. A parent LJScrollView may take over the scale
 * detector, and its intercepting and zoom are switched on and off as gestures start and end.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.midadex.R;

public class LJPaintControl extends View
{
    static {
        // Runs once when the class loads, so the native methods below can resolve.
        System.loadLibrary("native-activity");
    }

    private long pWindow;
    private LJNativeOnScaleGestureListener scaleGestureListener;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    /**
     * False when an enclosing LJScrollView owns the scale detector and feeds it from its own
     * dispatch.
     */
    private boolean bHandleScaleEvent = true;
    /**
     * Set while a pinch is in progress and cleared on up or pointer up. While it is set, the
     * gesture detector is skipped.
     */
    private boolean bScaling;
    private boolean bIsOpaque = true;
    private boolean bIsCapture = false;
    private LJNativeOnGestureListener gestureListener;
    private Context context;

    public LJPaintControl(Context context) {
        super(context);
        this.context = context;
        bScaling = false;
    }
    public LJPaintControl(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        bScaling = false;
    }
    public LJPaintControl(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        bScaling = false;
    }

    /**
     * Clears the will-not-draw flag so that onDraw is called. The pointer given here only gates
     * the handlers; native calls read the tag.
     */
    public void InitPaintControl(long pWindow)
    {
        this.pWindow = pWindow;
        setWillNotDraw(false);
    }

    public void setIsOpaque(boolean bIsOpaque)
    {
        this.bIsOpaque = bIsOpaque;
    }

    /**
     * Returning true tells the framework that this view covers every pixel it owns, so views
     * behind it need not be drawn.
     */
    public boolean isOpaque()
    {
        return this.bIsOpaque;
    }
    public void setCapture(boolean bIsCapture) { this.bIsCapture = bIsCapture; }

    /**
     * Zeroing pWindow makes later handlers return early, including already posted touch runnables.
     */
    private void DestroyPaintControl()
    {
        pWindow = 0;
        if(gestureListener != null) {
            gestureListener.Destroy();
            gestureListener = null;
        }
        if(scaleGestureListener != null) {
            scaleGestureListener.Destroy();
            scaleGestureListener = null;
        }
    }

    /**
     * Starts at the parent, not at the view itself. It returns the nearest LJScrollView, or null
     * once a parent is not a View, such as the root.
     */
    public static View findParentScrollView(View view) {
        while (view != null) {
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) return null;
            view = (View)parent;
            if (view instanceof LJScrollView) return view;
        }
        return null;
    }

    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        gestureDetector = new GestureDetector(listener);
        // The listener must be an LJNativeOnGestureListener, or this cast throws
        // ClassCastException.
        gestureListener = (LJNativeOnGestureListener)listener;
    }

    public void setScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        scaleGestureDetector = new ScaleGestureDetector(context, listener);
        scaleGestureListener = (LJNativeOnScaleGestureListener)listener;
        // The lookup happens now, so the control must already sit under its scroll view for the
        // detector to be handed over.
        View scrollView = findParentScrollView(this);
        if(scrollView == null) {
            bHandleScaleEvent = true;
        } else {
            bHandleScaleEvent = false;
            ((LJScrollView)scrollView).setScaleGestureDetector(scaleGestureDetector);
        }
    }

    public void EnableTwoFingerPanGesture(boolean bEnabled){
        if(gestureListener != null){
            gestureListener.bIsTwoFingerScrollEnabled = bEnabled;
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(this.pWindow == 0) return;

        Long ptrWindow = (Long)getTag(R.id.PAINT_CONTROL_PTR_KEY);
        if (ptrWindow != null) {
            nativeOnDraw(ptrWindow, canvas);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if(this.pWindow == 0) return false;

        if(!isEnabled()) return false;

        if (this.bIsCapture) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        int pointerCount = event.getPointerCount();

        // The detector is only fed when this view owns it. The event is consumed only while a
        // pinch is actually in progress.
        if(bHandleScaleEvent && scaleGestureDetector != null && scaleGestureDetector.onTouchEvent(event) && scaleGestureDetector.isInProgress()) {
            bScaling = true;
            return true;
        }

        // A gesture was recognised: the nearest LJScrollView is told not to intercept, so this
        // view keeps the stream. With two-finger pan on, that view's zoom is switched off until
        // the finger lifts.
        if (!bScaling && gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            getParent().requestDisallowInterceptTouchEvent(false);
            View scrollView = findParentScrollView(this);
            if(scrollView != null) {
                ((ViewParent)scrollView).requestDisallowInterceptTouchEvent(true);
                if(gestureListener.bIsTwoFingerScrollEnabled) {
                    ((LJScrollView)scrollView).EnableZoom(false);
                }
            }
            return true;
        }

        if(this.pWindow == 0) return false;

        // Masking drops the pointer index, so every pointer down compares equal to
        // ACTION_POINTER_DOWN. For example, 0x0105 & 0xff gives 5.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Up resets the scale state and gives interception and zoom back to the scroll view. It
        // then still falls through to be posted below.
        if (action == MotionEvent.ACTION_UP) {
            bScaling = false;
            if(this.gestureListener != null && this.gestureListener.bIsScrolling) this.gestureListener.onScrollEnd();
            View scrollView = findParentScrollView(this);
            if(scrollView != null) {
                ((ViewParent)scrollView).requestDisallowInterceptTouchEvent(false);
                if(gestureListener != null && gestureListener.bIsTwoFingerScrollEnabled) {
                    ((LJScrollView)scrollView).EnableZoom(true);
                }
            }
        }

        if (action == MotionEvent.ACTION_MOVE) {
            Long ptrWindow = (Long)getTag(R.id.PAINT_CONTROL_PTR_KEY);

            // Multi-finger moves never reach native code, but the event is still consumed.
            if(ptrWindow != null && pointerCount < 2 ) {
                nativeOnTouch(ptrWindow, event);
            }

            return true;
        }

        // Down and up are copied because the framework recycles the original event after dispatch,
        // and the copy is handled on a later message loop pass. A posted event is dropped if
        // isTouchHandlerActive is already set when it runs. The copy is recycled once handled or
        // dropped.
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            final MotionEvent newEvent = MotionEvent.obtainNoHistory(event);
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the control may be destroyed between the post and the
                    // run.
                    if(LJPaintControl.this.pWindow == 0) { newEvent.recycle(); return; }

                    if(LJPaintControl.this.gestureListener != null) {
                        if (LJPaintControl.this.gestureListener.isTouchHandlerActive) {
                            newEvent.recycle();
                            return;
                        } else {
                            // Marks a native touch as running until native returns, so a posted
                            // down or up is dropped while the flag is set.
                            LJPaintControl.this.gestureListener.isTouchHandlerActive = true;
                        }
                    }
                    Long ptrWindow = (Long)getTag(R.id.PAINT_CONTROL_PTR_KEY);

                    if(ptrWindow != null) {
                        nativeOnTouch(ptrWindow, newEvent);
                    }
                    if(LJPaintControl.this.gestureListener != null) LJPaintControl.this.gestureListener.isTouchHandlerActive = false;
                    newEvent.recycle();
                }
            });
            return true;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger counts only if the gesture detector takes it. Otherwise false is
            // returned.
            if(gestureDetector != null && gestureDetector.onTouchEvent(event)) {
                getParent().requestDisallowInterceptTouchEvent(false);
                View scrollView = findParentScrollView(this);
                if(scrollView != null) {
                    ((ViewParent)scrollView).requestDisallowInterceptTouchEvent(true);
                    if(gestureListener.bIsTwoFingerScrollEnabled) {
                        ((LJScrollView) scrollView).EnableZoom(false);
                    }
                }
                return true;
            }
            return false;
        } else if(action == MotionEvent.ACTION_POINTER_UP) {
            bScaling = false;
            if(this.gestureListener != null && this.gestureListener.bIsScrolling) {
                this.gestureListener.onScrollEnd();
            }
            View scrollView = findParentScrollView(this);
            if(scrollView != null) {
                ((ViewParent)scrollView).requestDisallowInterceptTouchEvent(false);
                if(gestureListener != null && gestureListener.bIsTwoFingerScrollEnabled) {
                    ((LJScrollView)scrollView).EnableZoom(true);
                }
            }
            return false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // ViewGroup passes a disallow request to its parent only when the value changes.
            // Setting true and then false therefore makes sure false reaches every ancestor.
            getParent().requestDisallowInterceptTouchEvent(true);
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    /**
     * Hover and scroll-wheel events go to native code on API 18 and above when the tag holds a
     * nonzero pointer. This path does not check pWindow.
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        Long ptrWindow = (Long)getTag(R.id.PAINT_CONTROL_PTR_KEY);

        if(ptrWindow != null && ptrWindow != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            return nativeOnGenericMotionEvent(ptrWindow, event);
        } else {
            return super.onGenericMotionEvent(event);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Native code is told about a new size only after initialisation and once the tag is set.
        if(this.pWindow == 0) return;

        Long ptrWindow = (Long)getTag(R.id.PAINT_CONTROL_PTR_KEY);
        if (ptrWindow == null) return;

        nativeOnSizeChanged(ptrWindow);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public native void nativeOnDraw(long ptrWindow, Canvas canvas);
    public native void nativeOnTouch(long ptrWindow, MotionEvent event);
    public native boolean nativeOnGenericMotionEvent(long ptrWindow, MotionEvent event);
    public native void nativeOnSizeChanged(long ptrWindow);

}
