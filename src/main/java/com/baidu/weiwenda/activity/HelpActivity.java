/*
 * Shows a swipeable introduction of four image pages with a page indicator, and leaves when the
 * user moves past the last page or presses back. Each page's button slides the current page out
 * and the next one in. The end of that slide-out advances the Workspace by one screen, and
 * Workspace callbacks keep DocIndicator in step. Leaving starts LoginIndexActivity when
 * LoginHelper.isFirst returns true, and finishes this activity in either case.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.widget.CellLayout;
import com.baidu.weiwenda.widget.DocIndicator;
import com.baidu.weiwenda.widget.Workspace;

import java.util.ArrayList;

public class HelpActivity extends Activity implements View.OnClickListener,Workspace.IWorkspaceListener {

	protected static final String TAG = "HelpActivity";
	private Workspace mWorkspace = null;
	private DocIndicator mDocIndicator = null;
	private Animation mAnimationLeftOut = null;
	private Animation mAnimationRightIn = null;
	/**
	 * Cells in the same order they were added to the Workspace, so a screen index also indexes
	 * this list.
	 */
	private ArrayList<CellLayout> cellList = new ArrayList<CellLayout>();
	/**
	 * Set once leaving starts; onUpdateCurrent checks it so later screen changes do not call
	 * doStartActivity again.
	 */
	private boolean mExited = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features are requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.help);
		setupViews();
		mAnimationLeftOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_left_help);
		mAnimationRightIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right_help);
		mAnimationLeftOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The page moves only after the slide-out animation has finished.
				mWorkspace.setCurrentScreen(mWorkspace.getCurrentScreen() + 1);

			}
		});
	}

	protected void setupViews() {
		mWorkspace = (Workspace) findViewById(R.id.help_workspace);
		mDocIndicator = (DocIndicator) findViewById(R.id.help_indicator);
		mWorkspace.setWorkspaceListener(this);
		initCells();
		updateIndicatorFromWorkspace();
	}

	private void initCells() {
		mWorkspace.addView(createCellLayout(R.drawable.help_img_1));
		mWorkspace.addView(createCellLayout(R.drawable.help_img_2));
		mWorkspace.addView(createCellLayout(R.drawable.help_img_3));
		mWorkspace.addView(createCellLayout(R.drawable.help_img_4));
		// Trailing blank cell; scrolling onto it, at screen index 4, triggers the exit in
		// onUpdateCurrent.
		CellLayout cell = new CellLayout(this);
		mWorkspace.addView(cell);
		cellList.add(cell);
	}

	private void updateIndicatorFromWorkspace() {
		// The blank cell is not counted, so five children give an indicator of 4 pages.
		mDocIndicator.setTotal(mWorkspace.getChildCount() - 1);
		mDocIndicator.setCurrent(mWorkspace.getCurrentScreen());
	}

	private CellLayout createCellLayout(int imgid) {
		CellLayout cellLayout = (CellLayout) getLayoutInflater().inflate(
				R.layout.help_item, null);
		ImageView img = (ImageView) cellLayout.findViewById(R.id.help_item_img);
		ImageButton imgBtn = (ImageButton) cellLayout
				.findViewById(R.id.help_item_img_btn);
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both bounds use the Workspace child count, which equals cellList's size because
				// each cell enters both in the same order.
				if (mWorkspace.getCurrentScreen() < mWorkspace.getChildCount()) {
					cellList.get(mWorkspace.getCurrentScreen()).startAnimation(
							mAnimationLeftOut);
				}
				if (mWorkspace.getCurrentScreen() + 1 < mWorkspace
						.getChildCount()) {
					cellList.get(mWorkspace.getCurrentScreen() + 1)
							.startAnimation(mAnimationRightIn);
				}

			}
		});
		img.setImageResource(imgid);

		cellList.add(cellLayout);
		return cellLayout;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void doStartActivity() {
		Intent intent = null;
		if (LoginHelper.isFirst(this)) {
			intent = new Intent(this, LoginIndexActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onUpdateTotalNum(int total) {
		if (mDocIndicator != null) {
			mDocIndicator.setTotal(total);
		}
	}

	@Override
	public void onUpdateCurrent(int current) {
		if (mDocIndicator != null) {
			mDocIndicator.setCurrent(current);
		}
		// Index 4 is the blank cell after the four images.
		if (current >= 4 && !mExited) {
			mExited = true;
			doStartActivity();
		}
		LogUtil.d("current", "current:" + current);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back leaves from any page and skips the remaining images; setting mExited stops a
			// later screen change from leaving again.
			mExited = true;
			doStartActivity();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
