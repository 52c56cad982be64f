/*
 * Lays children on a grid whose column and row counts, paddings and cell sizes swap with
 * orientation. onMeasure works out the grid rectangle and cell size from the given size and the
 * XML attributes, keeps them in fields and measures each child against them. onLayout reads those
 * fields, so it depends on a measure pass having run first.
 */
package com.baidu.weiwenda.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.weiwenda.R;

/**
 * Grid of cells. The long axis is the taller side of the layout. Child i takes cell i in reading
 * order and is centred there; a match_parent side spans the whole grid instead. Without
 * cellWidth/cellHeight the grid is shared evenly.
 */
public class CellLayout extends ViewGroup
{
	private int mCellWidth;
	private int mCellHeight;
	private int mLongAxisStartPadding;
	private int mLongAxisEndPadding;
	private int mShortAxisStartPadding;
	private int mShortAxisEndPadding;
	private int mShortAxisCells;
	private int mLongAxisCells;

	private int mColumns;
	private int mGridLeft;
	private int mGridTop;
	private int mGridWidth;
	private int mGridHeight;
	private int mCellW;
	private int mCellH;

	public CellLayout(Context context)
	{
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout);
		mCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 0);
		mCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 0);
		mLongAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisStartPadding, 0);
		mLongAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisEndPadding, 0);
		mShortAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisStartPadding, 0);
		mShortAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisEndPadding, 0);
		mShortAxisCells = a.getInt(R.styleable.CellLayout_shortAxisCells, 1);
		mLongAxisCells = a.getInt(R.styleable.CellLayout_longAxisCells, 1);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A square counts as portrait, and in portrait the short-axis cells are the columns.
		// Example: 480 by 800 with four short-axis cells, five long-axis cells and no padding
		// gives 4 columns of 120 and 5 rows of 160.
		boolean portrait = height >= width;
		mColumns = portrait ? mShortAxisCells : mLongAxisCells;
		int rows = portrait ? mLongAxisCells : mShortAxisCells;
		mGridLeft = portrait ? mShortAxisStartPadding : mLongAxisStartPadding;
		mGridTop = portrait ? mLongAxisStartPadding : mShortAxisStartPadding;
		mGridWidth = width - mGridLeft - (portrait ? mShortAxisEndPadding : mLongAxisEndPadding);
		mGridHeight = height - mGridTop - (portrait ? mLongAxisEndPadding : mShortAxisEndPadding);
		// Integer division leaves any spare pixels at the grid's end; the cell counts must be at
		// least 1, here and in onLayout, which divides by mColumns.
		mCellW = mCellWidth > 0 ? mCellWidth : mGridWidth / mColumns;
		mCellH = mCellHeight > 0 ? mCellHeight : mGridHeight / rows;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(childSpec(lp.width, mGridWidth, mCellW), childSpec(lp.height, mGridHeight, mCellH));
		}
		// Takes the given sizes whatever the spec modes are.
		setMeasuredDimension(width, height);
	}

	private static int childSpec(int size, int grid, int cell)
	{
		if (size == LayoutParams.MATCH_PARENT)
		{
			return MeasureSpec.makeMeasureSpec(grid, MeasureSpec.EXACTLY);
		}
		if (size >= 0)
		{
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		// wrap_content, or any other negative size, may use up to one cell.
		return MeasureSpec.makeMeasureSpec(cell, MeasureSpec.AT_MOST);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Child i goes to column i % mColumns and row i / mColumns. With 4 columns, child 5 is
			// in column 1, row 1, and a 100-wide child in 120-wide cells gets x = left + 120 + 10.
			// A child larger than its cell gets a negative offset.
			int x = mGridLeft + (lp.width == LayoutParams.MATCH_PARENT ? 0
					: (i % mColumns) * mCellW + (mCellW - w) / 2);
			// Nothing limits the child count, so children beyond columns times rows are placed
			// below the grid.
			int y = mGridTop + (lp.height == LayoutParams.MATCH_PARENT ? 0
					: (i / mColumns) * mCellH + (mCellH - h) / 2);
			child.layout(x, y, x + w, y + h);
		}
	}
}
