/*
 * Lets the user pick friends from a paged friend list with letter separator rows, per-row
 * checkboxes and a select-all box, then returns the chosen uids. loadFriendList asks
 * FriendController for a page, and its listener posts the result to mHandler. The handler appends
 * the page to mOriginalFriendList (friends only) and to mFriendList (a proxy that also yields
 * separator positions), advances the offset and calls doAfterLoadFriendList to build or refresh
 * the list, footer and selection. mSelectedList is shared by the select-all box, row checkboxes
 * and finish button. Each request also starts a 15-second timeout timer.
 */
package com.baidu.weiwenda.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.FriendController;
import com.baidu.weiwenda.controller.ImageController;
import com.baidu.weiwenda.model.FriendListModel;
import com.baidu.weiwenda.model.FriendListProxyModel;
import com.baidu.weiwenda.model.FriendModel;
import com.baidu.weiwenda.net.FriendRequestAdapter;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

import java.util.ArrayList;

/**
 * The finish button returns RESULT_OK with the selected uids. The back key and the left button
 * finish without setting a result.
 */
public class FriendSelectActivity extends TitleActivity {

	private static final String TAG = "FriendSelectActivity";

	private LinearLayout mEmptyLayout;

	private RelativeLayout mFriendLayout;

	private BaseAdapter mFriendListAdapter;

	// 原始被选中的用户
	private ArrayList<String> mPreSelectedList;

	private ProgressBar mFriendListMoreProgressBar;

	private TextView mFriendListMoreTxt;

	/**
	 * Every friend received so far, without separator rows. Selection, the select-all size
	 * comparison and uid lookups all use this list rather than mFriendList.
	 */
	private FriendListModel mOriginalFriendList = new FriendListModel();

	private final int LOAD_FRIEND_LIST = 0;

	// 好友分页的pn
	private int mPnFriendList;
	// 总好友列表
	private FriendListProxyModel mFriendList;

	private FriendController.IFriendListener mFriendListListener;

	private ListView mFriendListView;

	private ImageController mImageController;

	private LinearLayout mFriendListFootView;

	// FOOT VIEW状态变量
	private boolean mIsFirendListFootShowing = false;

	private int mPhotoSize;

	private Drawable mDefaultPhoto;

	private TextView mTopFloatingTxt;

	private boolean mIsAllSelected = false;

	private CheckBox mSelectAllCheckBox;

	private RelativeLayout mSelectAllLayout;

	private int mItemSize;

	private int mSplitSize;

	private LayoutInflater inflater;

	private int mDeviderSize;

	private boolean mIsNewQuestion;

	/**
	 * Sequence number of the latest timed request. startTimer increments it, and a timeout message
	 * is honoured only if it still carries the current value.
	 */
	private int count;

	/**
	 * Loading flags indexed by the action code given to startTimer. Here only index 0 (the friend
	 * list) is ever set; it is cleared when the list arrives or the request fails.
	 */
	private boolean[] mIsLoading = new boolean[5];

	/**
	 * Passed as the count argument of each getFriendList call. mPnFriendList grows by this amount
	 * for every page handled.
	 */
	private final int FRIEND_RN = 10000;

	private static final int REQUEST_SHOW_FRIEND_PROFILE = 0;

	/**
	 * Codes for mHandler. MSG_FRIEND_LIST_LOADED also serves as the index into mIsLoading.
	 */
	private static final int MSG_FRIEND_LIST_LOADED = 0;

	private static final int MSG_FRIEND_DELETED = 2;

	private static final int MSG_IMAGE_LOADED = 5;

	private static final int MSG_NETWORK_EXCEPTION = 6;

	private static final int MSG_SERVER_FAILURE = 7;

	private static final int MSG_TIME_OUT = 8;

	private static final int MSG_DISMISS_LOADING = 9;

	/**
	 * Friends currently ticked; the finish button returns them as uids. The field is final, so
	 * anonymous listeners and row wrappers all work on one instance that is cleared and refilled,
	 * never replaced.
	 */
	private final FriendListModel mSelectedList = new FriendListModel();

	/**
	 * 处理结果
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Sorts the page and appends it to the plain list. At offset 0 the page is wrapped in
			// a new proxy; otherwise it is appended to the existing proxy. The offset then
			// advances, so after the first page mPnFriendList equals FRIEND_RN.
			case MSG_FRIEND_LIST_LOADED:
				LogUtil.d(TAG, "MSG_FRIEND_LIST_LOADED");
				FriendListModel friendList = (FriendListModel) msg.obj;
				if (friendList != null) {
					friendList.sort();
				}
				mOriginalFriendList.addAll(friendList);
				LogUtil.d("orisize", friendList.size() + "");

				if (mPnFriendList == 0) {
					mFriendList = new FriendListProxyModel(friendList);
				} else {
					mFriendList.addAll(friendList);
				}
				mPnFriendList+=FRIEND_RN;
				doAfterLoadFriendList();
				break;
			case MSG_NETWORK_EXCEPTION:
				LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
				// Clearing the flag makes the pending timeout for this request do nothing. The tip
				// is dismissed later by onTimeOut.
				mIsLoading[MSG_FRIEND_LIST_LOADED] = false;
				showToast(R.string.alert_network_unavailable);
				onTimeOut();
				break;
			case MSG_SERVER_FAILURE:
				LogUtil.d(TAG, "MSG_SERVER_FAILURE");
				mIsLoading[MSG_FRIEND_LIST_LOADED] = false;
				showToast(R.string.server_error);
				onTimeOut();
				break;
			case MSG_TIME_OUT:
				int reqid = msg.arg1;
				int msgwhat = msg.arg2;

				// Only the latest request's timer counts. For example, if requests 1 and 2 were
				// made, request 1's timer carries arg1=1 while count is 2, so it is dropped.
				// Request 2's timer acts only if mIsLoading[0] is still true, meaning no list or
				// error has arrived yet.
				if (reqid == count && mIsLoading[msgwhat]) {
					LogUtil.d(TAG, "MSG_TIME_OUT");
					showToast(R.string.time_out);
					onTimeOut();
				}
				break;

			case MSG_DISMISS_LOADING:
				TipHelper.dismiss();
				break;
			}
		}
	};

	/**
	 * Runs after each page is handled, with mPnFriendList already advanced. The adapter is created
	 * only once; later pages only notify it. For the first page, an existing adapter is
	 * re-attached first. An empty result resets the offset to 0, so the next load starts again
	 * from the beginning, and shows the empty screen.
	 */
	protected void doAfterLoadFriendList() {
		mIsLoading[MSG_FRIEND_LIST_LOADED] = false;
		TipHelper.dismiss();
		if ((mFriendList != null) && (mFriendList.size() > 0)) {
			// 如果是第一次获取，但是东西被清空了，则刷新一下
			if (mPnFriendList == 0 || mPnFriendList == FRIEND_RN) {
				if (mFriendListAdapter != null) {
					resetFriendListView();
				}
			}

			if (mFriendListAdapter == null) {
				fillFriendListView();
			} else {
				refreshFriendListView();
			}
			showFriendList();
		} else {
			mPnFriendList = 0;
			showEmpty();
		}
	}

	/**
	 * checkFriendListFooter runs before setAdapter because older ListView versions accept footer
	 * views only before an adapter is set.
	 */
	private void fillFriendListView() {
		checkFriendListFooter();
		refreshFriendListHeight();

		mFriendListAdapter = createFriendListAdapter();
		mFriendListView.setAdapter(mFriendListAdapter);
		mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Separator rows are disabled through isEnabled, so clicks arrive only for friend
				// rows, whose wrapper holds mFriend.
				FriendListViewWrapper viewWrapper = (FriendListViewWrapper) view.getTag();
				showFriendDetails(viewWrapper.mFriend);
			}

		});

		mFriendListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {

			}

			@Override
			public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Shows the letter for the topmost visible position as a floating header.
				// Positions include separator rows, and mFriendList resolves both kinds.
				mTopFloatingTxt.setText(mFriendList.getFirstChar(firstVisibleItem) + "");
				mTopFloatingTxt.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The profile's RESULT_OK result comes back to onActivityResult, which uses it to drop a
	 * friend from all lists.
	 */
	private void showFriendDetails(FriendModel friend) {
		Intent intent = new Intent(this, ProfileUserActivity.class);
		intent.putExtra("uid", friend.mUid);
		intent.putExtra("nickname", friend.mNickName);
		intent.putExtra("icon", friend.mIcon);
		startActivityForResult(intent, REQUEST_SHOW_FRIEND_PROFILE);

	}

	/**
	 * Setting the same adapter again makes the ListView rebuild its rows and pick up the footer
	 * change.
	 */
	private void resetFriendListView() {
		checkFriendListFooter();
		if (mFriendListAdapter != null) {
			mFriendListView.setAdapter(mFriendListAdapter);
		}
	}

	private void refreshFriendListView() {
		checkFriendListFooter();
		if (mFriendListAdapter != null) {
			mFriendListAdapter.notifyDataSetChanged();
			refreshFriendListHeight();
		}
	}

	/**
	 * Resets the footer to its idle text with no spinner. It then keeps the footer only while
	 * mFriendList.size() is below getTotalCount(). The showing flag stops the same footer view
	 * from being added twice.
	 */
	private void checkFriendListFooter() {
		mFriendListMoreProgressBar.setVisibility(View.GONE);
		mFriendListMoreTxt.setText("更多");
		if (mFriendList == null) {
			hideFriendListFooter();
		} else if (mFriendList.size() < mFriendList.getTotalCount()) {
			if (!mIsFirendListFootShowing) {
				showFriendListFooter();
			}
		} else {
			hideFriendListFooter();
		}

	}

	private void showFriendListFooter() {
		LogUtil.d("size", "show friend list footer");
		mIsFirendListFootShowing = true;
		mFriendListView.setFooterDividersEnabled(true);
		mFriendListView.addFooterView(mFriendListFootView);
	}

	private void hideFriendListFooter() {
		mIsFirendListFootShowing = false;
		mFriendListView.removeFooterView(mFriendListFootView);
		mFriendListView.setFooterDividersEnabled(false);
	}

	/**
	 * Runs on every loaded page, so the selection is rebuilt or extended each time new friends
	 * arrive.
	 */
	private void showFriendList() {
		showRightBtn();
		checkSelectAllButton();
		initSelectedList();
		mEmptyLayout.setVisibility(View.GONE);
		mFriendLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Requests the page at the current offset. The listener is created once and reused; it removes
	 * itself from the controller on each callback. The timer is started after the request, so
	 * count identifies this newest request.
	 */
	private void loadFriendList() {
		if (!isFinishing()) {
			TipHelper.showLoadingTip(this, R.string.loading);
		}

		if (mFriendListListener == null) {
			mFriendListListener = createFriendListListener();
		}

		FriendController.getInstance(this).getFriendList(mFriendListListener, mPnFriendList, FRIEND_RN);
		startTimer(MSG_FRIEND_LIST_LOADED);
	}

	/**
	 * 展示好友列表为空时的界面
	 */
	private void showEmpty() {
		hideRightBtn();
		mFriendLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips mIsAllSelected when it disagrees with the sizes. For example, with 10 friends all
	 * selected, unticking one leaves 9 selected, so the flag becomes false and the box is
	 * unticked; ticking the tenth does the reverse. setChecked does not fire the box's click
	 * listener, so the selection is left as it is.
	 */
	private void checkAllSelected() {
		if (mSelectedList == null || mOriginalFriendList == null) {
			return;
		}
		LogUtil.d("selected", "selected size:" +mSelectedList.size() + " friendlist size:" + mOriginalFriendList.size());
		// 检查选择状态
		if ((mIsAllSelected && (mSelectedList.size() != mOriginalFriendList.size()))
				|| (mIsAllSelected == false && (mSelectedList.size() == mOriginalFriendList.size()))) {
			mIsAllSelected = !mIsAllSelected;
			mSelectAllCheckBox.setChecked(mIsAllSelected);
		}
	}

	@Override
	protected void onCustomClick(View v) {
		switch (v.getId()) {
		// A click on the row area is passed on as a click on the box, so the box's own click
		// listener runs.
		case R.id.friend_select_layout_select_all:
			mSelectAllCheckBox.performClick();
			break;
		}
	}

	@Override
	protected void onLeftBtnClick() {
		finish();
	}

	@Override
	protected void onRightBtnClick() {
		// The total comes from mFriendList.getTotalCount, or 0 when no list has loaded.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("rec_uids", mSelectedList != null ? mSelectedList.getStringUidList() : null);
		bundle.putInt("total", mFriendList != null ? mFriendList.getTotalCount() : 0);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void checkSelectAllButton() {
		if (mFriendList != null && mFriendList.size() > 0) {
			showRightBtn();
		} else {
			hideRightBtn();
		}
	}

	/**
	 * Leaves the error toast showing and dismisses the loading tip 15 seconds later through
	 * MSG_DISMISS_LOADING.
	 */
	private void onTimeOut() {
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 15000);
	}

	/**
	 * Marks the action as loading and posts a timeout in 15 seconds. arg1 carries the new request
	 * number and arg2 carries the action index.
	 */
	private void startTimer(int action) {
		mIsLoading[action] = true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIME_OUT, ++count, action), 15000);
	}

	/**
	 * Reads the new_question extra each time it runs. isFirstPage holds right after the first page
	 * because the offset has already advanced to FRIEND_RN.
	 */
	private void initSelectedList() {
		Intent intent = getIntent();

		mIsNewQuestion = intent.getBooleanExtra("new_question", false);
		boolean isFirstPage = mPnFriendList == FRIEND_RN;
		if (isFirstPage) {
			mIsAllSelected = mIsNewQuestion;
		}
		LogUtil.d("mIsNewQuestion",  "" + mIsNewQuestion);
		mSelectAllCheckBox.setChecked(mIsAllSelected);
		// On the first page, new_question decides whether everything is selected. On later pages
		// the current select-all state decides, so a select-all made earlier also covers friends
		// from newly loaded pages.
		if (isFirstPage ? mIsNewQuestion : mIsAllSelected) {
			mSelectedList.clear();
			mSelectedList.addAll(mOriginalFriendList);
		} else if (!mIsNewQuestion) {
			// Otherwise the uids the caller passed in rec_uids are ticked again. Uids not among
			// loaded friends and friends already selected are skipped, and later pages add their
			// own matches when they load.
			mPreSelectedList = (ArrayList<String>) intent.getSerializableExtra("rec_uids");
			LogUtil.d("askselect", "f:" + (mPreSelectedList == null ? 0 : mPreSelectedList.size()));
			LogUtil.d("prese", String.valueOf(mPreSelectedList));
			if (mPreSelectedList != null && mFriendList != null) {
				for (String uid : mPreSelectedList) {
					FriendModel friend = mOriginalFriendList.get(uid);
					LogUtil.d("frienddd", (friend == null) + "");
					if (friend != null && !mSelectedList.contains(friend)) {
						mSelectedList.add(friend);
					}
				}
			}
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleText(R.string.friend_select_title);
		setLeftBtnResAndText(R.drawable.ic_back, R.string.back);
		setLeftPadding(22, 10, 3, 4);
		setRightBtnResAndText(R.drawable.bg_people_cat, R.string.finish);
		setRightPadding(10, 10, 3, 4);
		hideRightBtn();

		mFriendLayout = (RelativeLayout) findViewById(R.id.friend_select_layout);
		mTopFloatingTxt = (TextView) findViewById(R.id.friend_select_txt_top);
		mFriendListView = (ListView) findViewById(R.id.friend_select_list);
		mEmptyLayout = (LinearLayout) findViewById(R.id.friend_select_layout_empty);
		mFriendListFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		// Loads the next page at the current offset and switches the footer to its loading state.
		// checkFriendListFooter resets it once the page is handled.
		mFriendListFootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadFriendList();
				mFriendListMoreProgressBar.setVisibility(View.VISIBLE);
				mFriendListMoreTxt.setText("加载中,请稍候...");
			}
		});
		mFriendListMoreProgressBar = (ProgressBar) mFriendListFootView.findViewById(R.id.foot_progress_bar);
		mFriendListMoreTxt = (TextView) mFriendListFootView.findViewById(R.id.foot_text);
		mFriendListMoreTxt.setTextColor(Color.rgb(94, 94, 94));
		mDefaultPhoto = getResources().getDrawable(R.drawable.ic_friend_add_photo_default);
		mSelectAllLayout = (RelativeLayout) findViewById(R.id.friend_select_layout_select_all);
		mSelectAllCheckBox = (CheckBox) findViewById(R.id.friend_select_checkbox);

		mSelectAllLayout.setOnClickListener(this);
		// isChecked already reflects the new state when the click listener runs.
		// notifyDataSetChanged rebinds the rows so every checkbox follows mSelectedList.
		mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsAllSelected = mSelectAllCheckBox.isChecked();
				toggleSelectAll();
				mFriendListAdapter.notifyDataSetChanged();
				checkFriendListFooter();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before setupViews, which looks up views by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_select);
		mPhotoSize = (int) getResources().getDimension(R.dimen.friend_list_img_size);
		setupViews();

		mItemSize = (int) getResources().getDimension(R.dimen.friend_select_item_height);

		mSplitSize = (int) getResources().getDimension(R.dimen.friend_list_split_height);

		mDeviderSize = (int) getResources().getDimension(R.dimen.friend_add_split_height);

		mImageController = new ImageController(this, true);

		loadFriendList();

		// inflater is needed only by row wrappers, which getView creates when rows are built.
		inflater = LayoutInflater.from(this);

	}

	/**
	 * Positions cover both friend rows and letter separators from mFriendList. isItem tells them
	 * apart, and areAllItemsEnabled together with isEnabled keep separators unclickable.
	 */
	private BaseAdapter createFriendListAdapter() {
		return new BaseAdapter() {

			@Override
			public int getCount() {
				return mFriendList == null ? 0 : mFriendList.size();
			}

			@Override
			public FriendModel getItem(int position) {
				return mFriendList == null ? null : mFriendList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return mFriendList.isItem(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				// Each row view carries its FriendListViewWrapper as its tag. A recycled view is
				// therefore rebound rather than inflated again, and one layout shows either its
				// friend part or its separator part.
				if (convertView == null) {
					FriendListViewWrapper viewWrapper = new FriendListViewWrapper();

					view = viewWrapper.getView();
				} else {
					view = convertView;
				}
				FriendListViewWrapper viewWrapper = (FriendListViewWrapper) view.getTag();
				if (mFriendList.isItem(position)) {
					viewWrapper.setContent(getApplicationContext(), null, getItem(position));
				} else {
					viewWrapper.setContent(mFriendList.getFirstChar(position) + "");
				}
				return view;
			}
		};
	}

	/**
	 * The height is friend rows × (item height + divider) plus separators × split height, capped
	 * at the display height. For example, 3 friends and 2 letters with 60, 1 and 20 pixels give
	 * 3×61 + 2×20 = 223.
	 */
	private void refreshFriendListHeight() {
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mFriendListView.getLayoutParams();
		LogUtil.d("dimens", "2131165210");
		int listHeight = mFriendList.getItemSize() * (mItemSize + mDeviderSize) + mFriendList.getSplitSize()
				* mSplitSize;
		Display d = getWindowManager().getDefaultDisplay();
		if (listHeight > d.getHeight()) {
			listHeight = d.getHeight();
		}
		linearParams.height = listHeight;
		mFriendListView.setLayoutParams(linearParams);
	}

	/**
	 * Replaces the selection with all loaded friends, or empties it, following mIsAllSelected.
	 */
	private void toggleSelectAll() {
		if (mIsAllSelected == false) {
			mSelectedList.clear();
		} else {
			mSelectedList.clear();
			mSelectedList.addAll(mOriginalFriendList);
			LogUtil.d("orsize", mOriginalFriendList.size() + "");
		}
	}

	private void showToast(int resId) {
		if (!isFinishing()) {
			TipHelper.showTipByLongToast(this, getString(resId));
		}
	}

	/**
	 * Callbacks that carry results remove this listener from the controller, then forward to
	 * mHandler, which handles them on the thread that created it.
	 */
	private FriendController.IFriendListener createFriendListListener() {
		return new FriendController.IFriendListener() {

			@Override
			public void onFriendSearched(FriendListModel searchedList) {

			}

			@Override
			public void onFriendListGot(FriendListModel friendList) {
				FriendController.getInstance(FriendSelectActivity.this).removeListener(this);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_FRIEND_LIST_LOADED, friendList));
			}

			@Override
			public void onFriendApplyListGot(FriendListModel friendApplyList) {

			}

			@Override
			public void onFriendAdded(String uid, boolean result) {

			}

			@Override
			public void onFriendDeleted(boolean result) {
				FriendController.getInstance(FriendSelectActivity.this).removeListener(this);
				mHandler.sendEmptyMessage(MSG_FRIEND_DELETED);
			}

			@Override
			public void onServerFailure() {
				FriendController.getInstance(FriendSelectActivity.this).removeListener(this);
				mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
			}

			@Override
			public void onNetworkUnavailable() {
				FriendController.getInstance(FriendSelectActivity.this).removeListener(this);
				mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
			}

			@Override
			public void onFriendConfirmed(FriendRequestAdapter requestAdapter, boolean result) {

			}

			@Override
			public void onFriendIgnored(FriendRequestAdapter requestAdapter, boolean result) {

			}

		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK profile result is acted on, and it is passed to deleteFriend.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SHOW_FRIEND_PROFILE:
				deleteFriend(data);
				break;
			}
		}
	}

	/**
	 * Removes the returned uid from the selection, the plain list and the proxy, then recomputes
	 * the finish button, select-all state and list height.
	 */
	private void deleteFriend(Intent data) {
		String uid = data.getStringExtra("uid");
		int friendship = data.getIntExtra("friendship", -1);
		// A friendship value of 3, or a uid that Utils.isVoid rejects, leaves every list
		// unchanged.
		if (friendship == 3 || Utils.isVoid(uid)) {
			return;
		}

		if (mSelectedList != null) {
			mSelectedList.remove(uid);
		}

		if (mOriginalFriendList != null) {
			mOriginalFriendList.remove(uid);
		}

		if (mFriendList != null) {
			mFriendList.remove(uid);
		}

		// When no friend rows remain (getItemSize is 0), any leftover separators are cleared and
		// the empty screen is shown.
		if (mFriendList != null && mFriendList.getItemSize() == 0) {
			mFriendList.clear();
			showEmpty();
		}
		checkSelectAllButton();
		checkAllSelected();
		refreshFriendListHeight();
		// A fresh adapter is set so every row is rebuilt from the updated proxy.
		if (mFriendListAdapter != null) {
			mFriendListAdapter = createFriendListAdapter();
			mFriendListView.setAdapter(mFriendListAdapter);
			mFriendListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TipHelper.dismiss();
		FriendController.getInstance(this).clearListeners();
	}

	/**
	 * Holds one row view, stored as its tag, and binds either a letter or a friend to it. It also
	 * registers itself with ImageController to receive that friend's photo.
	 */
	final class FriendListViewWrapper implements FriendController.IFriendListener, ImageController.IImageListener {

		View mItem;

		View mSplit;

		ImageView mPhotoImg;

		TextView mNickNameTxt;

		TextView mCharTxt;
		LinearLayout mInfoLayout;

		RelativeLayout mAddImgLayout;

		View mView;

		String mPhotoUid;

		FriendModel mFriend;

		Bitmap mBitmap;

		CheckBox mCheckBox;

		boolean isSubmittingAdd = false;

		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_IMAGE_LOADED:
					// mPhotoUid is set from the image owner in onGetImage. The check makes sure
					// the row still shows that friend, since recycled rows change mFriend.
					if (mPhotoUid.equals(mFriend.mUid)) {
						if (msg.obj != null) {
							showPhoto(msg.obj);
							removeGetPhotoListener();
						}
					}
					break;
				case MSG_NETWORK_EXCEPTION:
					LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
					// The network toast appears only while an add submission is flagged; in every
					// case listeners are removed and the select area is enabled again.
					if (isSubmittingAdd) {
						showToast(R.string.alert_network_unavailable);
					}
					onTimeOut();
					isSubmittingAdd = false;
					FriendController.getInstance(FriendSelectActivity.this).removeListener(FriendListViewWrapper.this);
					removeGetPhotoListener();
					mAddImgLayout.setEnabled(true);
					break;
				case MSG_SERVER_FAILURE:
					LogUtil.d(TAG, "MSG_SERVER_FAILURE");
					showToast(R.string.server_error);
					onTimeOut();
					isSubmittingAdd = false;
					FriendController.getInstance(FriendSelectActivity.this).removeListener(FriendListViewWrapper.this);
					removeGetPhotoListener();
					mAddImgLayout.setEnabled(true);
					break;
				case MSG_TIME_OUT:
					LogUtil.d(TAG, "MSG_TIME_OUT");
					showToast(R.string.time_out);
					FriendController.getInstance(FriendSelectActivity.this).removeListener(FriendListViewWrapper.this);
					removeGetPhotoListener();
					onTimeOut();
					break;
				}
			}
		};

		FriendListViewWrapper() {
			init();
		}

		/**
		 * 初始化各个控件
		 */
		private void init() {
			// The row is inflated with the list as its parent but not attached to it, so the
			// list's layout params apply. mSplit doubles as the TextView for the separator letter.
			mView = inflater.inflate(R.layout.friend_add_item_combined, mFriendListView, false);
			mItem = mView.findViewById(R.id.friend_add_item);
			mSplit = mView.findViewById(R.id.friend_add_item_split);
			mPhotoImg = (ImageView) mView.findViewById(R.id.friend_select_img_photo);
			mNickNameTxt = (TextView) mView.findViewById(R.id.friend_select_txt_nickname);
			mInfoLayout = (LinearLayout) mView.findViewById(R.id.friend_select_layout_info);
			mAddImgLayout = (RelativeLayout) mView.findViewById(R.id.friend_select_layout_select);
			mCheckBox = (CheckBox) mView.findViewById(R.id.friend_select_checkbox);

			mCharTxt = (TextView) mSplit;

			mView.setTag(this);

		}

		private View getView() {
			return mView;
		}

		private boolean checkPreSelected(String uid) {
			if (mPreSelectedList == null) {
				return false;
			}
			return mPreSelectedList.contains(uid) ? true : false;
		}

		public void setContent(String charStr) {
			mItem.setVisibility(View.GONE);
			mSplit.setVisibility(View.VISIBLE);
			mCharTxt.setText(charStr);
		}

		/**
		 * The photo starts as the given bitmap or the default drawable until loadPhoto replaces
		 * it.
		 */
		public void setContent(Context context, Bitmap photo, final FriendModel friend) {
			mItem.setVisibility(View.VISIBLE);
			mSplit.setVisibility(View.GONE);
			if (photo != null) {
				showPhoto(photo);
			} else {
				showPhoto(mDefaultPhoto);
			}
			mFriend = friend;
			mPhotoImg.bringToFront();
			mNickNameTxt.setText(friend.mNickName);
			mNickNameTxt.bringToFront();

			// Returning true consumes every touch on the select area. Only ACTION_UP toggles the
			// checkbox, so a press toggles it once.
			mAddImgLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mCheckBox.toggle();
					}
					return true;
				}
			});
			// The listener is set before setChecked below, so the programmatic change also updates
			// mSelectedList and the select-all state when the state differs. The listener reads
			// the mFriend field, so it follows whichever friend the wrapper currently holds.
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!mSelectedList.contains(mFriend.mUid)) {
							mSelectedList.add(mFriend);
						}
					} else {
						mSelectedList.remove(mFriend);
					}
					checkAllSelected();
				}
			});
			LogUtil.d("allselect", mIsAllSelected + ":" + mSelectedList.contains(mFriend.mUid) + ":" + checkPreSelected(mFriend.mUid));
			if (mSelectedList.contains(mFriend.mUid)) {
				mCheckBox.setChecked(true);
			} else {
				mCheckBox.setChecked(false);
			}

			if (mCheckBox.isChecked() && !mSelectedList.contains(mFriend.mUid)) {
				mSelectedList.add(mFriend);
			}
			LogUtil.d("setcontent", mFriend.mNickName + ":icon:" + mFriend.mIcon);
			loadPhoto();
		}

		public void removeAddFriendListener() {
			isSubmittingAdd = false;
			FriendController.getInstance(FriendSelectActivity.this).removeListener(this);
			mAddImgLayout.setEnabled(true);
		}

		public void removeGetPhotoListener() {
			mImageController.removeListener(this);
		}

		/**
		 * Skips friends with no icon. On a cache hit the photo is shown at once. Otherwise an
		 * async request tagged with the friend's uid is made, and this wrapper listens for the
		 * result.
		 */
		private void loadPhoto() {
			if (!Utils.isVoid(mFriend.mIcon)) {

				String url = "http://imgsrc.baidu.com:80/appno/abpic/item/" + mFriend.mIcon + ".jpg";
				Bitmap bitmap = mImageController.getCacheImage(url);
				if (bitmap != null) {

					LogUtil.d("listsize", "cache:" + mFriendList.size());
					showPhoto(bitmap);
				} else {
					LogUtil.d("listsize", "listsize:" + mFriendList.size());
					mImageController.asyncGetImage(url, mFriend.mUid);
					mImageController.addListener(this);
				}
			}
		}

		/**
		 * Accepts a Drawable or a Bitmap and scales it to a square thumbnail of mPhotoSize. The
		 * new bitmap is set before the previous one is recycled, so the ImageView never holds a
		 * recycled bitmap.
		 */
		private void showPhoto(Object obj) {
			Bitmap bitmap = null;
			if (obj != null) {
				if (obj instanceof Drawable) {
					bitmap = BitmapUtil.drawableToBitmap((Drawable) obj);
				} else if (obj instanceof Bitmap) {
					bitmap = (Bitmap) obj;
				}
				if (bitmap != null) {
					bitmap = BitmapUtil.extractThumbnail(bitmap, mPhotoSize, mPhotoSize, 1);
					mPhotoImg.setImageBitmap(bitmap);
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
					mBitmap = bitmap;
				}
			}
		}

		@Override
		public void onFriendSearched(FriendListModel searchedList) {

		}

		@Override
		public void onFriendListGot(FriendListModel friendList) {

		}

		@Override
		public void onFriendApplyListGot(FriendListModel friendApplyList) {

		}

		@Override
		public void onFriendAdded(String uid, boolean result) {

		}

		@Override
		public void onFriendDeleted(boolean result) {

		}

		@Override
		public void onServerFailure() {
			mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
		}

		@Override
		public void onNetworkUnavailable() {
			mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
		}

		/**
		 * Ignores images for other owners, since every wrapper listening to the controller
		 * receives every image. A match records the owner and stops listening, then hands the
		 * bitmap to this wrapper's Handler.
		 */
		@Override
		public void onGetImage(ImageRequestAdapter requestAdapter, Bitmap bitmap) {
			String ownerUid = requestAdapter.getOwnerUid();
			if (ownerUid == null || !ownerUid.equals(mFriend.mUid)) {
				return;
			}
			mPhotoUid = ownerUid;
			mImageController.removeListener(this);
			mHandler.sendMessage(mHandler.obtainMessage(MSG_IMAGE_LOADED, bitmap));
		}

		@Override
		public void onFriendConfirmed(FriendRequestAdapter requestAdapter, boolean result) {

		}

		@Override
		public void onFriendIgnored(FriendRequestAdapter requestAdapter, boolean result) {

		}
	}

}
