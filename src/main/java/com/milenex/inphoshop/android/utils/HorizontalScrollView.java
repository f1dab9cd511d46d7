/*
 * Pages a horizontally scrolled row between three positions: after the finger lifts, a repeating
 * task moves the scroll by 30 pixels every 50 ms and stops on a boundary at 0 or at the width
 * OSInfo reports. onScrollChanged records where a gesture began and where it is now, and onTouch
 * hands an ACTION_UP to startScrollerTask, which picks the direction from those two values and
 * shares it through CommonMenu.left. When the task settles, it stores the page in TemporaryUtils
 * and the scroll X in HolderLastPositionUtils, then re-arms UpTouch for the next gesture. An
 * optional listener is told about edge positions once on the first layout and again on every
 * scroll change.
 */
package com.milenex.inphoshop.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.milenex.inphoshop.android.activity.CommonMenu;

public class HorizontalScrollView extends android.widget.HorizontalScrollView
        implements View.OnTouchListener {
	private int positionLayout=0;
	/**
	 * Delay in milliseconds before the first step and between later steps of scrollerTask.
	 */
	int newCheck = 50;
	/**
	 * Becomes true only once prepare has actually notified a listener, so that first-layout
	 * notification happens once.
	 */
	boolean stopPrepare = false;
	public interface OnScrollStoppedListener{
		void onScrollStopped();
	}
	private boolean left = false;
	private int currentX;
	private int initialX;
	private Runnable scrollerTask;
	/**
	 * Scroll X before the last rightward step, and -1 after each reset; if scrollTo leaves the
	 * position unchanged, the value matches and rightward stepping stops.
	 */
	private int flagStopAnime = -1;
	public  interface IScrollStateListener {
		void onScrollMostLeft();
		void onScrollMostRight();
		void onScrollFromMostLeft();
		void onScrollFromMostRight();
	}

	private IScrollStateListener scrollStateListener;
	/**
	 * While true, the next scroll change is taken as the start of a gesture and its old X becomes
	 * initialX.
	 */
	private boolean UpTouch=true;
	
	public HorizontalScrollView(Context context) {
		super(context);
	}
    private final int distance = 30;
    private int jump=30;
	/**
	 * Page the running task is heading for; it is copied to currentPage only when the task
	 * settles.
	 */
	private int tempPage = 1;
	private int currentPage=1;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Only this constructor registers the touch listener and builds scrollerTask.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	public HorizontalScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			setOnTouchListener(this);
			disableGraphicCache();
			// Steps the scroll position towards the next page after the finger is lifted
			scrollerTask = new Runnable() {
				public void run() {
					// Moving left: from page 3 it steps back until X plus one step falls below the
					// boundary width, and then marks page 2; otherwise it keeps stepping toward 0
					// and aims at page 1.
					if (left)
					{
						if(getScrollX()>OSInfo.getInstance().getWidth()&&currentPage ==3)
						{
							scrollTo(getScrollX()-jump, 0);
	
							postDelayed(this, newCheck);
							tempPage=2;
	
							if(getScrollX()+jump<OSInfo.getInstance().getWidth())
							{
								currentPage =2;
							
							}
						}
						else if(getScrollX()>0&&(currentPage ==2||getScrollX()+jump<OSInfo.getInstance().getWidth()))
						{
							scrollTo(getScrollX()-jump, 0);
	
							postDelayed(this, newCheck);
							tempPage=1;
	
						}
	
						else
						{
							currentPage =tempPage;
							TemporaryUtils.getInstance().setCurrentPage(currentPage);
							UpTouch=true;
							updateHashMapValue(currentPage,getScrollX());						}
					}
					else
					{
						// Moving right with width 480 from X 400 on page 1: steps to 430 and then
						// 460, then 490, which is no longer below 480; page 1 fails the page-2
						// check, so it settles with page 2.
						if (getScrollX() < OSInfo.getInstance().getWidth()
								&& flagStopAnime != getScrollX())
						{
							flagStopAnime = getScrollX();
							scrollTo(getScrollX()+jump, 0);
	
							postDelayed(this, newCheck);
							tempPage=2;
	
						}
						else if (getScrollX() > OSInfo.getInstance().getWidth()
								&& currentPage ==2
								&& flagStopAnime != getScrollX())
						{
	
							flagStopAnime = getScrollX();
							scrollTo(getScrollX()+jump, 0);
	
							postDelayed(this, newCheck);
							tempPage=3;
						}
						else
						{
							UpTouch=true;
							currentPage =tempPage;
							TemporaryUtils.getInstance().setCurrentPage(currentPage);
							updateHashMapValue(currentPage,getScrollX());
	
						}
					}
					invalidateView();

				}

			};
		}
	}

	public HorizontalScrollView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode()){
			disableGraphicCache();
		}
	}

    @SuppressWarnings("deprecation")
	public void disableGraphicCache(){
    	this.setAnimationCacheEnabled(false);
    	this.setDrawingCacheEnabled(false);
        this.setChildrenDrawingCacheEnabled(false);
        this.setChildrenDrawnWithCacheEnabled(false);
        this.setAlwaysDrawnWithCacheEnabled(false);
    }
    
    /**
     * The map key is "page" plus the page number, and the stored value is the second argument,
     * which callers pass as the scroll X.
     */
    public void updateHashMapValue(int page,int flagStopAnime) {
		HolderLastPositionUtils.getInstance().getHm().put("page"+page, flagStopAnime);
    }
    
	/**
	 * Expects the first child to be a ViewGroup and invalidates only its direct children.
	 */
	public void invalidateView() {
		invalidate();
		ViewGroup v = (ViewGroup) getChildAt(0);
		v.invalidate();
		for (int i = 0; i < v.getChildCount(); i++) {
			v.getChildAt(i).invalidate();
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		prepare();
	}

	/**
	 * Runs on every layout, but the listener is notified only on the first layout where one is
	 * set.
	 */
	private void prepare() {

		positionLayout = getChildAt(0).getWidth();
		if (scrollStateListener != null && stopPrepare == false)
		{
			View content = getChildAt(0);
			if (content.getLeft() >= 0)
			{
				scrollStateListener.onScrollMostLeft();
			}
	
			if (content.getLeft() < 0)
			{
				scrollStateListener.onScrollFromMostLeft();
			}
	
			if (content.getRight() <= getWidth())
			{
				scrollStateListener.onScrollMostRight();
			}
	
			if (content.getLeft() > getWidth())
			{
				scrollStateListener.onScrollFromMostRight();
			}
	
			stopPrepare = true;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (UpTouch==true)
		{
			UpTouch=false;
			initialX = oldl;
		}

		currentX=l;
		if (null != scrollStateListener) {
			if (l == 0) {
				scrollStateListener.onScrollMostLeft();
			} else if (oldl == 0) {
				scrollStateListener.onScrollFromMostLeft();
			}

			// Content 1440 wide in a 480-wide view gives 960, so any l of 960 or more counts as
			// the right edge.
			int mostRightL = (getChildAt(0).getWidth() - getWidth());
			if (l >= mostRightL) {
				scrollStateListener.onScrollMostRight();
			}
			if (oldl >= mostRightL && l < mostRightL) {
				scrollStateListener.onScrollFromMostRight();
			}
			invalidateView();

		}
	}

	public void setScrollStateListener(IScrollStateListener _scrollStateListener) {
		this.scrollStateListener = _scrollStateListener;
	}
	public void SetScrollToRight()
	{
		// Fixed X of 500, clamped by scrollTo to the scrollable range.
		scrollTo(500, 0);
	}
	
	/**
	 * With initialX 100, currentX 160 gives 60 > 30, so it moves right; 90 gives -10, so the
	 * previous CommonMenu.left is reused.
	 */
	public void startScrollerTask() {

		if(this.currentX-this.initialX>distance) { 
			this.left=false;
			CommonMenu.left=false;
		} else if(this.currentX-this.initialX<-distance) { 
			this.left=true;
			CommonMenu.left=true;
		} else{
			this.left=CommonMenu.left;
		}

	  // Resets the stall marker so the first rightward step is never blocked.
	  flagStopAnime=-1;
	  postDelayed(scrollerTask, newCheck);
	 }
	@Override
	public boolean onTouch(View arg0, MotionEvent event)
	{
		// Returning true for the up event keeps the view's own up handling from running, so this
		// task does the settling; other events return false and scroll normally.
		if(event.getAction()==MotionEvent.ACTION_UP){

			startScrollerTask();
		} else {
			return false;
		}
		return true;

	}
	
	public void setUpTouch(){
		UpTouch=true;
		
	}


}
