package com.baidu.weiwenda.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.weiwenda.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The help pager: setCurrentScreen and a swipe each move one page and tell the listener. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest
{
	private final List<Integer> mCurrents = new ArrayList<Integer>();

	private static void touch(View v, int action, long time, float x)
	{
		MotionEvent ev = MotionEvent.obtain(0, time, action, x, 100, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void setCurrentScreenAndSwipeMovePagesAndTellListener()
	{
		Context context = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup help = (ViewGroup) inflater.inflate(R.layout.help, null);
		Workspace workspace = (Workspace) help.findViewById(R.id.help_workspace);
		for (int i = 0; i < 3; i++)
		{
			workspace.addView(inflater.inflate(R.layout.help_item, null));
		}
		workspace.setWorkspaceListener(new Workspace.IWorkspaceListener()
		{
			@Override
			public void onUpdateTotalNum(int total)
			{
			}

			@Override
			public void onUpdateCurrent(int current)
			{
				mCurrents.add(current);
			}
		});
		help.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		help.layout(0, 0, 320, 480);
		assertEquals(320, workspace.getChildAt(1).getLeft());

		workspace.setCurrentScreen(1);
		assertEquals(1, workspace.getCurrentScreen());
		assertEquals(320, workspace.getScrollX());

		// A quick swipe to the left, well short of half a page, still goes on one page.
		touch(workspace, MotionEvent.ACTION_DOWN, 0, 300);
		touch(workspace, MotionEvent.ACTION_MOVE, 20, 250);
		touch(workspace, MotionEvent.ACTION_MOVE, 40, 200);
		touch(workspace, MotionEvent.ACTION_UP, 50, 200);
		assertEquals(2, workspace.getCurrentScreen());

		workspace.setCurrentScreen(9);
		assertEquals(2, workspace.getCurrentScreen());
		assertEquals(640, workspace.getScrollX());
		assertEquals("[1, 2, 2]", mCurrents.toString());
	}
}
