/*
 * Lets the user pick a target audience from two sex options and four age bands, kept as the
 * bitmasks mSexOptions (male 2, female 1) and mAgeOptions (bits 1, 2, 4, 8 for age boxes 0 to 3).
 * The masks come from saved state or the Intent (defaults 3 and 15). They are turned into check
 * states in setupCheckViews and rebuilt from all six boxes after each tap. The right title button
 * returns them as the result. The back key and the left button finish without calling setResult.
 */
package com.baidu.weiwenda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.utils.MyLogger;

public class PeopleCategoryActivity extends TitleActivity implements View.OnClickListener {

	TextView mTvTitle;
	Button mBtnBack;

	CheckedTextView mCtvSexMale;
	CheckedTextView mCtvSexFemale;
	CheckedTextView mCtvAge0;
	CheckedTextView mCtvAge1;
	CheckedTextView mCtvAge2;
	CheckedTextView mCtvAge3;

	private MyLogger mLogger = MyLogger.getLogger("SendPeopleActivity");

	/**
	 * -1 marks an unset mask; initFlags and setupCheckViews replace any negative value with all
	 * options selected.
	 */
	int mSexOptions = -1;
	int mAgeOptions = -1;

	/**
	 * Index 0 of mSexFlags holds the male bit (2) and index 1 the female bit (1); index i of
	 * mAgeFlags holds bit 1<<i. Both are filled by initFlags.
	 */
	SparseArray<Boolean> mSexFlags = new SparseArray<Boolean>(2);
	SparseArray<Boolean> mAgeFlags = new SparseArray<Boolean>(4);

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mLogger.d("+++onCreate!!");

		// Saved state takes priority over the Intent so that choices survive recreation;
		// Bundle.getInt yields 0 for a missing key.
		if (null != icicle) {
			mSexOptions = icicle.getInt("send_people_sex");
			mAgeOptions = icicle.getInt("send_people_age");
		} else {
			mSexOptions = getIntent().getIntExtra("send_people_sex", 3);// 3: 两种性别都选中
			mAgeOptions = getIntent().getIntExtra("send_people_age", 15);// 15: 四个年龄段都选中
		}
		mLogger.d("+++onCreate,mSexOptions:" + mSexOptions);
		initFlags();
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_people_cat);
		setupViews();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("send_people_sex", mSexOptions);
		outState.putInt("send_people_age", mAgeOptions);
	}

	/**
	 * Example: mSexOptions 2 gives male true and female false; mAgeOptions 5 gives ages 0 and 2
	 * true and ages 1 and 3 false.
	 */
	private void initFlags() {
		if (mSexOptions < 0) {
			mSexOptions = 3;
		}
		if (mAgeOptions < 0) {
			mAgeOptions = 15;
		}
		int i = 0;
		if ((mSexOptions & 2) != 0) {
			mSexFlags.put(i, true);
		} else {
			mSexFlags.put(i, false);
		}
		i++;
		if ((mSexOptions & 1) != 0) {
			mSexFlags.put(i, true);
		} else {
			mSexFlags.put(i, false);
		}
		i = 0;
		if ((mAgeOptions & 1) != 0) {
			mAgeFlags.put(i, true);
		} else {
			mAgeFlags.put(i, false);
		}
		i++;
		if ((mAgeOptions & 2) != 0) {
			mAgeFlags.put(i, true);
		} else {
			mAgeFlags.put(i, false);
		}
		i++;
		if ((mAgeOptions & 4) != 0) {
			mAgeFlags.put(i, true);
		} else {
			mAgeFlags.put(i, false);
		}
		i++;
		if ((mAgeOptions & 8) != 0) {
			mAgeFlags.put(i, true);
		} else {
			mAgeFlags.put(i, false);
		}
	}

	public void setupViews() {
		super.setupViews();
		setupTitle();
		mCtvSexMale = (CheckedTextView) findViewById(R.id.send_people_sex_male);
		mCtvSexMale.setOnClickListener(this);
		mCtvSexFemale = (CheckedTextView) findViewById(R.id.send_people_sex_female);
		mCtvSexFemale.setOnClickListener(this);
		mCtvAge0 = (CheckedTextView) findViewById(R.id.send_people_age_0);
		mCtvAge0.setOnClickListener(this);
		mCtvAge1 = (CheckedTextView) findViewById(R.id.send_people_age_1);
		mCtvAge1.setOnClickListener(this);
		mCtvAge2 = (CheckedTextView) findViewById(R.id.send_people_age_2);
		mCtvAge2.setOnClickListener(this);
		mCtvAge3 = (CheckedTextView) findViewById(R.id.send_people_age_3);
		mCtvAge3.setOnClickListener(this);
		setupCheckViews();
	}

	private void setupTitle() {
		setTitleText(R.string.receive_people);
		setLeftBtnResAndText(R.drawable.ic_back, R.string.back);
		setLeftPadding(22, 10, 3, 4);
		setRightBtnResAndText(R.drawable.bg_people_cat, R.string.finish);
		setRightPadding(10, 10, 3, 4);
		setBtnVisibility(View.VISIBLE, View.VISIBLE);
	}

	/**
	 * Applies the same bit-to-box mapping as initFlags to the views, and does nothing if any of
	 * the six views was not found.
	 */
	private void setupCheckViews() {
		if (mCtvSexMale != null && mCtvSexFemale != null && mCtvAge0 != null && mCtvAge1 != null && mCtvAge2 != null && mCtvAge3 != null) {
			if (mSexOptions < 0) {
				mSexOptions = 3;
			}
			if (mAgeOptions < 0) {
				mAgeOptions = 15;
			}
			if ((mSexOptions & 2) != 0) {
				mCtvSexMale.setChecked(true);
			} else {
				mCtvSexMale.setChecked(false);
			}
			if ((mSexOptions & 1) != 0) {
				mCtvSexFemale.setChecked(true);
			} else {
				mCtvSexFemale.setChecked(false);
			}
			if ((mAgeOptions & 1) != 0) {
				mCtvAge0.setChecked(true);
			} else {
				mCtvAge0.setChecked(false);
			}
			if ((mAgeOptions & 2) != 0) {
				mCtvAge1.setChecked(true);
			} else {
				mCtvAge1.setChecked(false);
			}
			if ((mAgeOptions & 4) != 0) {
				mCtvAge2.setChecked(true);
			} else {
				mCtvAge2.setChecked(false);
			}
			if ((mAgeOptions & 8) != 0) {
				mCtvAge3.setChecked(true);
			} else {
				mCtvAge3.setChecked(false);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Finishes on key down without setting a result, so the caller receives no masks.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		finish();
	}

	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		gotoBack();
	}

	/**
	 * Toggles the tapped box, then rebuilds both masks from all six boxes, so the masks match the
	 * boxes after every tap.
	 */
	private void clickCheckView(View v) {
		if (v != null && v instanceof CheckedTextView) {
			CheckedTextView ctv = (CheckedTextView) v;
			if (ctv.isChecked()) {
				ctv.setChecked(false);
			} else {
				ctv.setChecked(true);
			}
			mLogger.d("+++clickCheckView,before,mSexOptions:" + mSexOptions);
			buildPeopleOptions();
			mLogger.d("+++clickCheckView,after,mSexOptions:" + mSexOptions);
		}
	}

	/**
	 * Example: male unchecked, female checked, and ages 1 and 3 checked give a sex mask of 1 and
	 * an age mask of 10. Only bits 1, 2, 4 and 8 are touched, so any other bits passed in keep
	 * their value.
	 */
	private void buildPeopleOptions() {
		if (mCtvSexMale != null && mCtvSexFemale != null && mCtvAge0 != null && mCtvAge1 != null && mCtvAge2 != null && mCtvAge3 != null) {
			if (mCtvSexMale.isChecked()) {
				mSexOptions |= 2;
			} else {
				mSexOptions &= ~2;
			}
			if (mCtvSexFemale.isChecked()) {
				mSexOptions |= 1;
			} else {
				mSexOptions &= ~1;
			}
			if (mCtvAge0.isChecked()) {
				mAgeOptions |= 1;
			} else {
				mAgeOptions &= ~1;
			}
			if (mCtvAge1.isChecked()) {
				mAgeOptions |= 2;
			} else {
				mAgeOptions &= ~2;
			}
			if (mCtvAge2.isChecked()) {
				mAgeOptions |= 4;
			} else {
				mAgeOptions &= ~4;
			}
			if (mCtvAge3.isChecked()) {
				mAgeOptions |= 8;
			} else {
				mAgeOptions &= ~8;
			}
		}
	}

	/**
	 * Uses the same keys that onCreate reads, so the caller can pass the masks back in on the next
	 * launch.
	 */
	private boolean gotoBack() {
		mLogger.d("+++gotoBack,mSexOptions:" + mSexOptions);
		Intent result = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("send_people_sex", mSexOptions);
		bundle.putInt("send_people_age", mAgeOptions);
		result.putExtras(bundle);
		setResult(RESULT_OK, result);
		finish();
		return true;
	}

	/**
	 * Any view other than mBtnBack goes to clickCheckView, which ignores views that are not
	 * CheckedTextView.
	 */
	@Override
	protected void onCustomClick(View v) {
		mLogger.d("!!onClick");
		if (v == mBtnBack) {
			gotoBack();
		} else {
			clickCheckView(v);
		}
	}
}
