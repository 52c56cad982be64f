/*
 * Draws page dots: one slot of dotWidth pixels per page, each holding its image centred, the light
 * image in the current page's slot and the dark one elsewhere. Layout attributes give the images
 * and starting values, and setTotal and setCurrent change them later.
 */
package com.baidu.weiwenda.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.weiwenda.R;

/**
 * Page dots: one slot of dotWidth per page, the current page light, the others dark.
 */
public class DocIndicator extends View
{
	private Drawable mLightImage;
	private Drawable mDarkImage;
	private int mDotWidth;
	private int mTotal;
	private int mCurrent;

	public DocIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DocIndicator);
		mLightImage = a.getDrawable(R.styleable.DocIndicator_lightImage);
		mDarkImage = a.getDrawable(R.styleable.DocIndicator_darkImage);
		mDotWidth = a.getDimensionPixelSize(R.styleable.DocIndicator_dotWidth, 0);
		mTotal = a.getInt(R.styleable.DocIndicator_total, 0);
		mCurrent = a.getInt(R.styleable.DocIndicator_current, 0);
		a.recycle();
	}

	public void setTotal(int total)
	{
		mTotal = total;
		// The measured width depends on the total, so a new total needs a layout as well as a
		// redraw; setCurrent only redraws.
		requestLayout();
		invalidate();
	}

	public void setCurrent(int current)
	{
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = mDarkImage == null ? 0 : mDarkImage.getIntrinsicHeight();
		if (mLightImage != null)
		{
			height = Math.max(height, mLightImage.getIntrinsicHeight());
		}
		// Measure specs are ignored; the height is the taller image's, or 0 when both are missing.
		setMeasuredDimension(mTotal * mDotWidth, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for (int i = 0; i < mTotal; i++)
		{
			Drawable dot = i == mCurrent ? mLightImage : mDarkImage;
			if (dot == null)
			{
				continue;
			}
			int w = dot.getIntrinsicWidth();
			int h = dot.getIntrinsicHeight();
			// Centres the dot in slot i: with dotWidth 32 and a 10-pixel dot, slot 2 starts at 64
			// + 11 = 75.
			int left = i * mDotWidth + (mDotWidth - w) / 2;
			int top = (getHeight() - h) / 2;
			dot.setBounds(left, top, left + w, top + h);
			dot.draw(canvas);
		}
	}
}
