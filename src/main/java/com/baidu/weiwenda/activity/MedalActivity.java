/*
 * Shows a list of medals that arrives in the launching Intent as a serialized list under
 * "cate_good", or an empty layout when nothing qualifies. showMedals reads the list, switches
 * between the empty layout and the scroll view, sets the bottom tip when no medal is earned, and
 * installs an anonymous adapter whose rows are filled through ViewWrapper. The counting helpers
 * all read mCateGoodList, so they return 0 until showMedals has assigned it.
 */
package com.baidu.weiwenda.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.widget.ScrollListView;

import java.util.ArrayList;

//勋章
public class MedalActivity extends TitleActivity {

	private ScrollListView mListView;
	/**
	 * Read from the Intent in showMedals; when the extra is absent this stays null and no adapter
	 * is installed.
	 */
	private ArrayList<CategoryGood> mCateGoodList;
	private ScrollView mScrollView;
	private LinearLayout mEmptyLayout;
	private TextView mTipTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal);
		setupViews();
	}

	protected void setupViews() {
		super.setupViews();
		setTitleText(R.string.medal_txt_title);
		setBtnVisibility(View.GONE, View.GONE);
		mListView = (ScrollListView) findViewById(R.id.medal_list);
		mTipTxt = (TextView) findViewById(R.id.medal_bottom_tip);
		mScrollView = (ScrollView) findViewById(R.id.medal_scroll_view);
		mEmptyLayout = (LinearLayout) findViewById(R.id.medal_layout_empty);
		showMedals();
	}

	private Drawable getMedalDrawable(int id) {
		return getResources().getDrawable(id);
	}

	private void showMedals() {
		mCateGoodList = (ArrayList<CategoryGood>) getIntent().getSerializableExtra("cate_good");
		// Example with entries (limit 5, num 5), (limit 20, num 3): the available count is 1 and
		// countMedals is 1, so the unavailable count is 0. The list still shows because the
		// available count is not zero.
		if (mCateGoodList == null || mCateGoodList.size() <= 0 || (countAvailableMedalNum() <= 0 && countUnavailableMedalNum() <= 0))// empty
		{
			mEmptyLayout.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
		} else {
			mEmptyLayout.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
		}
		// Final locals so the anonymous adapter below can capture them.
		final ArrayList<CategoryGood> cateGoodList = mCateGoodList;
		final LayoutInflater inflater = LayoutInflater.from(this);
		final Context context = getApplicationContext();
		// An available count of 0 means the very first entry is not yet earned.
		if (countAvailableMedalNum() <= 0) {
			mTipTxt.setText(R.string.medal_txt_bottom_tip_none);
		}
		if (mCateGoodList != null) {
			BaseAdapter adapter = new BaseAdapter() {

				@Override
				public int getCount() {
					// Starts from the list size and subtracts each entry whose limit exceeds its
					// count while its count is below 10. Example: (limit 10, num 12), (limit 20,
					// num 5), (limit 20, num 15) gives 2, because only the second entry is
					// dropped. getItem still indexes the list directly, so rows come from the
					// first getCount positions.
					int leng = mCateGoodList.size();
					int size = leng;
					for (int i = 0; i < size; i++) {
						CategoryGood categoryGood = mCateGoodList.get(i);
						if (categoryGood.mGoodLimit > categoryGood.mGoodNum && categoryGood.mGoodNum < 10) {
							leng--;
						}
					}
					return leng;
				}

				@Override
				public CategoryGood getItem(int i) {
					return cateGoodList.get(i);
				}

				@Override
				public long getItemId(int i) {
					return i;
				}

				public int getItemDrawableResId(int i) {
					return (getItem(i)).mCateDrawableResId;
				}

				public String getMedalName(int i) {
					return (getItem(i)).mCname;
				}

				// Limit minus count; zero or negative means the medal is earned, and setContent
				// then shows the earned icon.
				public int getShortage(int i) {
					LogUtil.d("getShortage", getItem(i).mCname + ":" + (getItem(i).mGoodLimit) + ":" + (getItem(i).mGoodNum) + ":" + (getItem(i).mGoodLimit - getItem(i).mGoodNum));
					return getItem(i).mGoodLimit - getItem(i).mGoodNum;
				}

				public int getGoodNum(int i) {
					return (getItem(i)).mGoodNum;
				}

				@Override
				public View getView(int i, View view, ViewGroup viewGroup) {
					ViewWrapper viewWrapper;
					// Inflates a row only when no recycled view is offered and caches its child
					// views in the tag, so recycled rows skip findViewById.
					if (view == null) {
						view = inflater.inflate(R.layout.medal_list_item, viewGroup, false);
						viewWrapper = new ViewWrapper();
						viewWrapper.mMedalImage = (ImageView) view.findViewById(R.id.medal_img);
						viewWrapper.mMedalType = (TextView) view.findViewById(R.id.medal_txt_type);
						viewWrapper.mMedalAbout = (TextView) view.findViewById(R.id.medal_txt_about);
						view.setTag(viewWrapper);
					} else
						viewWrapper = (ViewWrapper) view.getTag();
					viewWrapper.setContent(context, getMedalDrawable(getItemDrawableResId(i)), getMedalName(i), getShortage(i), getGoodNum(i));
					return view;
				}
			};
			mListView.setAdapter(adapter);
		}
	}

	private int countUnavailableMedalNum() {
		// Never negative: countMedals only subtracts unearned entries, and the leading earned
		// entries counted as available are never among them.
		return countMedals() - countAvailableMedalNum();
	}

	/**
	 * Returns the index of the first entry whose limit exceeds its count, i.e. the length of the
	 * leading run of earned medals. It returns the full size when all are earned and 0 for a null
	 * list. Example: earned, earned, unearned, earned gives 2.
	 */
	private int countAvailableMedalNum() {

		int a = 0;
		if (mCateGoodList != null) {
			a = mCateGoodList.size();
			LogUtil.d("madels", "leng:" + a);
			if (a != 0)
				for (int i = 0; i < a; i++) {
					CategoryGood categoryGood = mCateGoodList.get(i);
					if (categoryGood.mGoodLimit > categoryGood.mGoodNum) {
						a = i;
						break;
					}
				}
			return a;
		}
		return a;
	}

	/**
	 * Uses the same filter as the adapter's getCount, so the two agree on the number of rows.
	 */
	public int countMedals() {
		if (mCateGoodList != null) {
			int leng = mCateGoodList.size();
			int size = leng;
			for (int i = 0; i < size; i++) {
				CategoryGood categoryGood = mCateGoodList.get(i);
				if (categoryGood.mGoodLimit > categoryGood.mGoodNum && categoryGood.mGoodNum < 10) {
					leng--;
				}
			}
			LogUtil.d("medals", "length:" + leng);
			return leng;
		} else
			return 0;
	}

	final class ViewWrapper {
		ImageView mMedalImage;
		TextView mMedalType;
		TextView mMedalAbout;

		public void setContent(Context context, Drawable medalImage, String medalName, int shortage, int goodNum) {
			mMedalType.setText(getString(R.string.medal_txt_name, medalName));
			// shortage of 0 or less selects the earned text with the good count; otherwise the
			// text states how many are still needed.
			if (shortage <= 0) {
				mMedalAbout.setText(context.getString(R.string.medal_txt_comment_got, goodNum));
				mMedalImage.setImageResource(R.drawable.ic_medal);
			} else {
				mMedalImage.setImageResource(R.drawable.ic_medal_unable);
				mMedalAbout.setText(context.getString(R.string.medal_txt_comment_need, shortage));
			}

		}
	}

	/**
	 * No custom clicks are handled; setupViews hides both title buttons.
	 */
	@Override
	protected void onCustomClick(View v) {

	}

}
