/*
 * A ScrollView whose user scrolling can be switched off: while the flag is false, drag moves are
 * swallowed and the view is pinned to the top.
 */
package com.milenex.inphoshop.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CommonMenuScrollView extends ScrollView {

	/**
	 * Starts false, so dragging does not scroll until SetScrollable(true) is called.
	 */
	private boolean mScrollable = false;
	
	public CommonMenuScrollView(Context context) {
		super(context);		
	}
	public CommonMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);			
	}
	
	public CommonMenuScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public void SetScrollable(boolean scrollable)
	{
		mScrollable = scrollable;
	}
	public boolean GetScrollable()
	{
		return mScrollable; 
	}
	
	@Override 
	 public boolean onTouchEvent(MotionEvent ev) { 
		boolean isConsumed = false;
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				// When blocked, each move snaps the scroll back to (0,0) and reports the event as
				// consumed. Down, up and other actions still reach ScrollView in both states.
				if (!mScrollable)
				{
					scrollTo(0,0);
					isConsumed = true;
					break;
				}
				// scrollable: fall through to the default handling
			default:
				isConsumed = super.onTouchEvent(ev);
		}
				
			return isConsumed;			
	 } 
}
