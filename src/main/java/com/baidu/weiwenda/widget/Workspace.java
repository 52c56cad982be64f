/*
 * Pages its children horizontally: each child is measured and laid out at the container's full
 * size, child i starting at i times the width, and the scroll offset picks what shows. A drag
 * scrolls with the finger; on release, snapToScreen animates with the Scroller, which
 * computeScroll steps each frame, while setCurrentScreen jumps at once. Both go through
 * setCurrent, which clamps the index and tells the listener.
 */
package com.baidu.weiwenda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one screen wide, laid side by side. A swipe moves at most one
 * page; the listener hears every page change.
 */
public class Workspace extends ViewGroup
{
	public interface IWorkspaceListener
	{
		void onUpdateTotalNum(int total);

		void onUpdateCurrent(int current);
	}

	/**
	 * Pixels per second, as the tracker computes velocity over 1000 ms; a faster release turns one
	 * page by direction, whatever the offset.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private IWorkspaceListener mListener;
	private int mCurrentScreen = 0;
	private float mLastMotionX;
	private boolean mScrolling = false;
	private int mTouchSlop;

	public Workspace(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setWorkspaceListener(IWorkspaceListener listener)
	{
		mListener = listener;
	}

	public int getCurrentScreen()
	{
		return mCurrentScreen;
	}

	/**
	 * Jumps to the page without scrolling through the ones between.
	 */
	public void setCurrentScreen(int screen)
	{
		if (!mScroller.isFinished())
		{
			mScroller.abortAnimation();
		}
		setCurrent(screen);
		scrollTo(mCurrentScreen * getWidth(), 0);
	}

	private void setCurrent(int screen)
	{
		// With no children, the min gives -1 and the max lifts it to 0; the listener is told even
		// when the index is unchanged.
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		if (mListener != null)
		{
			mListener.onUpdateCurrent(mCurrentScreen);
		}
	}

	private void snapToScreen(int screen)
	{
		setCurrent(screen);
		int delta = mCurrentScreen * getWidth() - getScrollX();
		// The animation runs 2 ms per pixel: from offset 300 to page 1 at width 480, delta is 180,
		// so it takes 360 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A size change realigns the current page to the new width, unless an animation is still
		// moving the scroll.
		if (changed && mScroller.isFinished())
		{
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch landing while the pager still animates is taken at once, so the page can be
			// caught mid-flight.
			mScrolling = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop)
			{
				mScrolling = true;
				// Restarting from here keeps the drag from jumping by the slop distance, since
				// onTouchEvent gets no down when it takes over from a child.
				mLastMotionX = ev.getX();
			}
			break;
		default:
			mScrolling = false;
			break;
		}
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
			{
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			// Moving the finger left raises the offset: last x 300, x 250 and offset 0 give 50,
			// which is then clamped between the first and last page.
			int scrollX = (int) (getScrollX() + mLastMotionX - x);
			scrollTo(Math.max(0, Math.min(scrollX, max)), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Finds the nearest page by rounding: width 480 and offset 250 give 490 / 480 = 1;
			// max(1, ...) avoids dividing by zero before layout.
			int screen = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			if (velocityX > SNAP_VELOCITY)
			{
				screen = mCurrentScreen - 1;
			}
			else if (velocityX < -SNAP_VELOCITY)
			{
				screen = mCurrentScreen + 1;
			}
			// The target stays within one page of the current index, so a fling never skips a
			// page.
			snapToScreen(Math.max(mCurrentScreen - 1, Math.min(screen, mCurrentScreen + 1)));
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mScrolling = false;
			break;
		}
		return true;
	}
}
