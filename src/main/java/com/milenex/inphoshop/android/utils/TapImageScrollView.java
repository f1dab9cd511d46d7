/*
 * Horizontal scroller that snaps between five pages of equal width. onScrollChanged records where
 * a drag began and where it is now; on finger up, onTouch calls startScrollerTask, which picks the
 * target page from the drag direction, tells the activity the new index and posts scrollerTask to
 * step toward it every 50 ms. setWidthScreen and setActivity must be called before the first
 * touch-up, and only the two-argument constructor registers the touch listener and creates
 * scrollerTask.
 */
package com.milenex.inphoshop.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.milenex.inphoshop.android.activity.view.TapImageActivity;

public class TapImageScrollView extends android.widget.HorizontalScrollView implements
		View.OnTouchListener {

	private HorizontalScrollView.IScrollStateListener scrollStateListener;

	private Runnable scrollerTask;

	// Drag
	private int initialX;
	private int idxScroll = 0;
	private int widthScreen = 0;
	/**
	 * Delay in ms between snap steps.
	 */
	private int newCheck = 50;

	// Variable check event
	private boolean stopPrepare = false;
	
	private int currentX;
	/**
	 * Minimum drag in pixels that counts as a swipe; a shorter drag leaves idxScroll unchanged, so
	 * the view snaps back to the current page.
	 */
	private final int distance = 30;
	
	private boolean left = false;
	/**
	 * True when no snap is in progress; the next scroll event then records the drag's start
	 * position in initialX.
	 */
	private boolean UpTouch = true;	

	// Tap Image Activity
	private TapImageActivity tapImageActivity;

	public void setActivity(TapImageActivity tapImageActivity) {
		this.tapImageActivity = tapImageActivity;
	}

	private int[] pointScroll;

	public void setWidthScreen(int param) {

		// Page offsets are multiples of the width: with 1000 px they are 0, 1000, 2000, 3000 and
		// 4000.
		this.pointScroll = new int[5];
		this.widthScreen = param;
		for (int i = 0; i < 5; ++i) {
			this.pointScroll[i] = this.widthScreen * (i);
			
		}
	}

	public TapImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		/* Drag */
		scrollerTask = new Runnable() {
			@Override
			public void run() {

				int nSX = getScrollX();
				int seperate = 6;
				// Each step moves a sixth of a page, clamped so it stops exactly on the target:
				// from 1200 toward 2000 with 1000 px pages it goes 1366, 1532, 1698, 1864, then
				// 2000. Reaching the target sets UpTouch so the next drag records a fresh start.
				int translate = (widthScreen / seperate);
				
				if (left == true) {
					if (nSX > pointScroll[idxScroll]) {
						if (nSX - translate < pointScroll[idxScroll]) {
							translate = nSX - pointScroll[idxScroll];
						}
						scrollTo(nSX - translate, 0);
						postDelayed(scrollerTask, newCheck);
					} else
						UpTouch = true;
				} else {
					if (nSX < pointScroll[idxScroll]) {

						if (nSX + translate > pointScroll[idxScroll]) {
							translate = pointScroll[idxScroll] - nSX;
						}
						scrollTo(nSX + translate, 0);
						postDelayed(scrollerTask, newCheck);
					} else
						UpTouch = true;
				}
			}
		};
	}

	public TapImageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TapImageScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		prepare();
	}

	/**
	 * Reports the initial edge state to the listener once
	 */
	private void prepare() {
		if (this.scrollStateListener != null && !this.stopPrepare) {

			View view = this.getChildAt(0);

			if (view.getLeft() >= 0)
				this.scrollStateListener.onScrollMostLeft();

			if (view.getLeft() < 0)
				this.scrollStateListener.onScrollFromMostLeft();

			if (view.getRight() <= this.getWidth())
				this.scrollStateListener.onScrollMostRight();

			if (view.getRight() > this.getWidth())
				this.scrollStateListener.onScrollFromMostRight();

			// Set once so later layouts do not repeat these notifications.
			this.stopPrepare = true;

		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (UpTouch == true) {
			UpTouch = false;
			initialX = oldl;
		}
		currentX = l;
		
		if (this.scrollStateListener != null) {

			if (l == 0)
				this.scrollStateListener.onScrollMostLeft();
			else if (oldl == 0)
				this.scrollStateListener.onScrollFromMostLeft();

			// Maximum scroll offset: the child's width minus this view's width.
			int width = this.getChildAt(0).getWidth() - this.getWidth();

			if (l >= width)
				this.scrollStateListener.onScrollMostRight();

			if (oldl >= width && l < width)
				this.scrollStateListener.onScrollFromMostRight();

		}
	}

	public void setScrollStateListener(
			HorizontalScrollView.IScrollStateListener stuff) {
		this.scrollStateListener = stuff;
	}

	public void SetScrollToRight() {
		scrollTo(500, 0);
	}

	// snap to the next page in the swipe direction
	public void startScrollerTask() {
		int nSX = getScrollX();
		if (currentX - initialX > distance) {
			left = false;
			// A forward swipe targets the page after the interval holding the position: 1200 lies
			// in [1000, 2000], so idxScroll becomes 2. The i == 4 branch runs only when no
			// interval matched, such as beyond the last page.
			for (int i = 0; i < pointScroll.length; ++i) {
				if (i + 1 <= 4) {
					if (nSX <= pointScroll[i + 1] && nSX >= pointScroll[i]) {
						idxScroll = i + 1;
						break;
					}
				} else if (i == 4) {
					if (nSX - pointScroll[idxScroll] < widthScreen) {
						if (idxScroll < 4)
							idxScroll += 1;
					} else {
						if (nSX <= pointScroll[i])
							idxScroll = i;
					}
				}
			}
		} else if (currentX - initialX < -distance) {
			left = true;
			// A backward swipe scans intervals from the end and targets the lower bound: 1200
			// matches [1000, 2000], so idxScroll becomes 1.
			for (int i = pointScroll.length; i > 0; --i) {
				if (i - 2 >= 0) {
					if (nSX <= pointScroll[i - 1] && nSX >= pointScroll[i - 2]) {
						idxScroll = i - 2;
						break;
					}
				} else if (i == 1) {
					if (pointScroll[idxScroll] - nSX < widthScreen) {
						if (idxScroll > 0)
							idxScroll -= 1;
					} else {
						if (nSX <= pointScroll[i - 1])
							idxScroll = i - 1;
					}
				}
			}
		}
		postDelayed(scrollerTask, newCheck);
		tapImageActivity.setIndicator(idxScroll);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			startScrollerTask();
			// Returning true consumes the up event, so the base class's own handling of it does
			// not run.
			return true;
		} else
			return false;
	}

	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}

	public void setUpTouch() {
		this.UpTouch = true;
	}
}
