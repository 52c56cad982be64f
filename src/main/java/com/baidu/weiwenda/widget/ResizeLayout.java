package com.baidu.weiwenda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tells its listener when its height shrinks (soft keyboard shown) or grows back (keyboard gone).
 */
public class ResizeLayout extends LinearLayout
{
	public interface OnResizeListener
	{
		void onResize(View v, boolean isShown);
	}

	private OnResizeListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setResizeListener(OnResizeListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (oldh 0) is no keyboard change.
		if (mListener != null && oldh != 0 && h != oldh)
		{
			mListener.onResize(this, h < oldh);
		}
	}
}
