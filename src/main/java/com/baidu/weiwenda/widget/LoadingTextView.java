/*
 * TextView that shows a base string followed by a run of zero to three dots, stepping the count
 * once a second. It keeps running only while it is both started and its window is visible. start
 * and stop set the started flag, the window callbacks set the visible flag, and updateRunning
 * combines the two flags. When the combined state changes, updateRunning either posts the first
 * delayed Handler message or removes any pending one, and each handled message schedules the next
 * step.
 */
package com.baidu.weiwenda.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.weiwenda.utils.LogUtil;

public class LoadingTextView extends TextView {
	private static final String TAG = "LoadingTextView";

	private static final int UPDATE = 1;

	private static final String DOT = ".";
	
	private boolean mRunning;
	private boolean mStarted;
	private boolean mVisible;
	
	private final int MAX_DOT_NUM = 3;

	String mBase = "";
	/**
	 * Starts at 3, so the first text shows three dots and the next step wraps the count to 0.
	 */
	int mNum = 3;
	
	final int REFRESH_DELAY_TIME = 1000;

	public LoadingTextView(Context context) {
		this(context, null);
	}

	public LoadingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void start(String base) {
		// A null or empty base is ignored, and the started state stays as it was.
		if(base == null || base.length() == 0)
			return;
		LogUtil.d(TAG, "+++start,1111");

		mStarted = true;
		mBase = base;
		updateRunning();
	}

	public void stop() {
		mStarted = false;
		updateRunning();
	}

	private void updateRunning() {
		boolean running = mVisible && mStarted;
		// Acting only on a change keeps repeated start calls from queuing a second message chain.
		if (running != mRunning) {
			if (running) {
				updateText();
				mHandler.sendMessageDelayed(Message.obtain(mHandler, UPDATE), REFRESH_DELAY_TIME);
			} else {
				mHandler.removeMessages(UPDATE);
			}
			mRunning = running;
		}
	}
	
	private synchronized void updateText() {
		final StringBuilder text = new StringBuilder();
		text.append(mBase);
		for(int i=0; i<mNum; i++) {
			text.append(DOT);
		}
		LogUtil.d(TAG,"+++updateText,22222");

		setText(text.toString());
	}
	
	private void updateNum() {
		mNum++;
		// The count runs 3, 0, 1, 2, 3 and so on.
		if(mNum > MAX_DOT_NUM) {
			mNum = 0;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message handled after running has turned false does nothing and posts no
			// follow-up.
			if (mRunning) {
				updateNum();
				updateText();
				sendMessageDelayed(Message.obtain(this, UPDATE), 1000);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Detaching counts as not visible, so the message chain stops even if start was called.
		mVisible = false;
		updateRunning();
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		mVisible = visibility == VISIBLE;
		updateRunning();
	}

}
