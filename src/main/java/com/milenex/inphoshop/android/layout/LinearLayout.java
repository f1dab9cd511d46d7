/*
 * A LinearLayout with animation and drawing caches turned off in both constructors; it reports
 * every touch as consumed and only D-pad left and right keys as handled.
 */
package com.milenex.inphoshop.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableGraphicCache();
    }
    
    public void disableGraphicCache() {
    	setAnimationCacheEnabled(false);
    	setDrawingCacheEnabled(false);
    	setChildrenDrawingCacheEnabled(false);
    	setChildrenDrawnWithCacheEnabled(false);
    	setAlwaysDrawnWithCacheEnabled(false);
    }

    public LinearLayout(Context context) {
        super(context); 
        disableGraphicCache();
    }

    /**
     * Children still get the event through super, but true is returned regardless.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       super.dispatchTouchEvent(ev);
       return true;
    }
    
    /**
     * The result of super is dropped, so other keys count as unhandled even when super handled
     * them; onKeyDown does the same.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
       super.onKeyUp(keyCode, event);
        return event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
        		|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       super.onKeyDown(keyCode, event);
        return event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
        		|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT;
    }
}
