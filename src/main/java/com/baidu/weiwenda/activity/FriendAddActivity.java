/*
 * Searches for users by a typed condition, lists the results a page of 20 at a time, and lets each
 * row send a friend request or accept a pending one. A click on the search button or the list
 * footer calls search(), which registers the activity with FriendController and starts a 15-second
 * timeout. The controller's callbacks are turned into messages on mHandler, so list and view
 * changes happen there. mPn holds the paging offset: the first page replaces mFriendList and later
 * pages are appended to it. Each row's ViewWrapper has its own Handler and listens for its own
 * add, confirm and avatar callbacks. A profile opened from a row reports the new friendship state
 * back through onActivityResult.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.net.util.HttpUtils;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.FriendController;
import com.baidu.weiwenda.controller.ImageController;
import com.baidu.weiwenda.model.FriendListModel;
import com.baidu.weiwenda.model.FriendModel;
import com.baidu.weiwenda.net.FriendRequestAdapter;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

/**
 * 查找朋友Activity
 */
public class FriendAddActivity extends TitleActivity implements
		FriendController.IFriendListener, ImageController.IImageListener {
	private static final String TAG = "FriendAddActivity";
	
	/**
	 * Message codes for mHandler. The MSG_GET_IMAGE case does nothing, and MSG_TIME_OUT carries a
	 * timer number in msg.obj.
	 */
	private static final int MSG_FRIEND_SEARCHED = 1;
	private static final int MSG_FRIEND_ADDED = 2;
	private static final int MSG_GET_IMAGE = 4;
	private static final int MSG_NETWORK_EXCEPTION = 5;
	private static final int MSG_SERVER_FAILURE = 6;
	private static final int MSG_TIME_OUT = 7;
	private static final int MSG_DISMISS_LOADING = 8;
	
	/**
	 * Passed to startActivityForResult in showFriendDetails and matched again in onActivityResult.
	 */
	private final int REQUEST_SHOW_FRIEND_PROFILE = 0;
	
	/**
	 * Offset of the next page to request. onCustomClick sets it to 0 for a new search, and the
	 * handler adds RN after each page arrives. For example it is 0 before the first request, 20
	 * after the first page and 40 after the second.
	 */
	private int mPn;									// 起始下标
	private final int RN = 20;							// 每页大小
	private Drawable mDefaultPhoto;						// 默认头像
	private EditText mSearchEdtTxt;						// 搜索输入框
	private Button mSearchBtn;							// 搜索按钮
	private ListView mListView;							// 结果列表
	private BaseAdapter mAdapter;						// 列表适配器
	private TextView mMoreTxt;							// 更多文字
	private LinearLayout mFootView;						// 列表尾部
	private ProgressBar mMoreProgressBar;				// 更多进度
	private ImageView mMoreSplitImg;					// 更多分隔
	/**
	 * Shared with the adapter and the row wrappers. The first page replaces it and later pages are
	 * appended. Its mTotalCount decides whether the "more" footer is shown.
	 */
	private FriendListModel mFriendList;				// 好友列表
	private LinearLayout mEmptyLayout;					// 无结果说明布局
	private ImageController mImageController;
	/**
	 * Indexed directly by FriendModel.mSex in setContent, so mSex must be a valid index into
	 * gender_array.
	 */
	private CharSequence[] mSexArray;					// 性别数组
	
	/**
	 * Item and split heights, used by refreshFriendListHeight to size the list to its rows.
	 */
	private int mItemHeight;							// 条目高度
	private int mSplitHeight;							// 分隔高度
	private int mPhotoSize;								// 头像大小
	
	/**
	 * Full footer sizes that setFooterHeight restores when the footer is shown again.
	 */
	private int mFooterHeight;							// 尾部高度
	private int mMoreProgressHeight;					// 更多进度高度
	private int mMoreTxtHeight;							// 更多文字高度
	private int mMoreSplitHeight;						// 更多分隔高度
	
	/**
	 * Index of the first visible row, recorded when scrolling stops.
	 */
	private int mListPos = 0;							// 列表滚动位置
	
	
	// listview滚动监听器
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Recorded only at idle, not on every scroll frame.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mListPos = mListView.getFirstVisiblePosition();
				LogUtil.i(TAG, "listview position:  " + mListPos);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	/**
	 * Set by startTimer. It is cleared when results arrive, when an add completes and on failure.
	 * The timeout message checks it so that a request that has already finished does not show a
	 * timeout.
	 */
	private boolean mIsLoading = false;					// 是否正在加载
	/**
	 * Lets checkFooter skip expanding a footer that is already expanded.
	 */
	private boolean mIsFootShowing = false;				// 尾部区域是否显示

	/**
	 * 显示Toast
	 * @param resId 资源Id
	 */
	private void showToast(int resId) {
		// Messages can arrive after the activity starts finishing, so the toast is skipped then.
		if (!isFinishing()) {
			TipHelper.showTipByLongToast(this, getString(resId));
		}
	}
	
	/**
	 * Created on the thread that runs onCreate. Controller callbacks only post messages here, so
	 * all view changes happen on that thread.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FRIEND_SEARCHED:
				LogUtil.d(TAG, "MSG_FRIEND_SEARCHED");
				// The page delivered by onFriendSearched.
				FriendListModel list = (FriendListModel) msg.obj;

				if (mFriendList != null) {
					LogUtil.d("friendaddd", "before size: " + mFriendList.size());
				}
				
				// 第一页时覆盖，其他页时添加
				if (mPn == 0) {
					mFriendList = list;
				} else {
					mFriendList.addAll(list);
				}
				// Advanced after merging, so doAfterLoad sees mPn == RN exactly when the first
				// page of a search was just loaded.
				mPn += RN;
				
				LogUtil.d("friendaddd", "after size: " + mFriendList.size());
				
				doAfterLoad();
				
				break;
			case MSG_FRIEND_ADDED:
				LogUtil.d(TAG, "MSG_FRIEND_ADDED");
				doAfterAdd();
				break;
			case MSG_GET_IMAGE:
				
				break;
			// Re-enables the search button and resets the footer so the user can retry. onTimeOut
			// schedules the loading tip to be dismissed 15 seconds later.
			case MSG_NETWORK_EXCEPTION:
				LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
				showToast(R.string.alert_network_unavailable);
				mSearchBtn.setClickable(true);
				mMoreProgressBar.setVisibility(View.GONE);
				mMoreTxt.setText("更多");
				mIsLoading = false;
				
				onTimeOut();
				break;
			case MSG_SERVER_FAILURE:
				LogUtil.d(TAG, "MSG_SERVER_FAILURE");
				
				showToast(R.string.server_error);
				mSearchBtn.setClickable(true);
				mMoreProgressBar.setVisibility(View.GONE);
				mMoreTxt.setText("更多");
				
				mIsLoading = false;
				
				onTimeOut();
				break;
			case MSG_TIME_OUT:
				// The number that startTimer stamped on this timer.
				int timerCount = (Integer) msg.obj;
				// 只处理最近一次计时
				if (timerCount == count) {
					// If the response already arrived, mIsLoading is false and the timer is
					// ignored. For example, with two searches in flight count is 2, so the message
					// carrying 1 is dropped by the check above.
					if (mIsLoading) {
						LogUtil.d(TAG, "MSG_TIME_OUT");
						
						showToast(R.string.time_out);
						mSearchBtn.setClickable(true);
						mMoreProgressBar.setVisibility(View.GONE);
						mMoreTxt.setText("更多");
						
						mIsLoading = false;
						
						onTimeOut();
					}
				}
				break;
			// Posted by onTimeOut 15 seconds after a failure.
			case MSG_DISMISS_LOADING:
				TipHelper.dismiss();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 网络超时
	 */
	private void onTimeOut() {
		// 15秒后关闭加载提示
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 15 * 1000);
	}
	
	/**
	 * 加载后的处理
	 */
	protected void doAfterLoad() {
		// Ends the loading state started by startTimer and re-enables the search button.
		mIsLoading = false;
		
		TipHelper.dismiss();
		mSearchBtn.setClickable(true);
		
		// An empty page on a fresh search replaces the list with the empty-result layout.
		if (mFriendList.size() <= 0) {
			mListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		} else {
			// 第一页和第二页重新填充
			if (mPn == 0 || mPn == RN) {
				// mPn has already been advanced, so mPn == RN means a new search's first page.
				// Re-attaching the existing adapter rebuilds the list from the new data.
				if (mAdapter != null) {
					resetListView();
				}
			}
			
			// The adapter is built once, on the first non-empty result. After that it is only
			// refreshed.
			if (mAdapter == null) {
				fillListView();
			} else {
				refreshListView();
			}
			
			mEmptyLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 关闭输入法
	 */
	private void closeInputMethod() {
		// Hides the keyboard using the window token of whichever view has focus.
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 刷新列表高度
	 */
	private void refreshFriendListHeight() {
		// The list is given an explicit height of rows × (item + split), capped at the empty
		// layout's height. For example, with item 60 and split 1, 5 rows give 305 and stay 305 if
		// the layout is 400 high, while 30 rows give 1830, which is capped to 400. The cast
		// requires the list's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		int layoutHeight = mEmptyLayout.getHeight();
		int viewHeight = mFriendList.size() * (mItemHeight + mSplitHeight);
		
		LogUtil.d("refriend", "size: " + mFriendList.size());
		LogUtil.d("lheight", "Layout Height: " + layoutHeight);
		LogUtil.d("lheight", "View Height: " + viewHeight);
		
		// View高度不大于Layout高度
		if (layoutHeight != 0) {
			if (viewHeight > layoutHeight) {
				viewHeight = layoutHeight;
			}
		}
		
		linearParams.height = viewHeight;
		mListView.setLayoutParams(linearParams);
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshListView() {
		// Sets the footer state first, then the height, and only then tells the adapter that the
		// data changed.
		checkFooter();
		
		if (mAdapter != null) {
			refreshFriendListHeight();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 重置列表
	 */
	private void resetListView() {
		checkFooter();
		
		if (mAdapter != null) {
			// Setting the same adapter again makes the list drop its old rows and bind again from
			// the current mFriendList.
			mListView.setAdapter(mAdapter);
		}
	}
	
	/**
	 * 检查尾部区域
	 */
	private void checkFooter() {
		// Puts the footer back in its idle "more" state. It stays expanded only while fewer rows
		// are loaded than mTotalCount: with a total of 45, 40 loaded shows it and 45 loaded hides
		// it.
		mMoreProgressBar.setVisibility(View.GONE);
		mMoreTxt.setText("更多");
		if (mFriendList.size() < mFriendList.mTotalCount){
			if (!mIsFootShowing) {
				showFooter();
			}
		} else {
			hideFooter();
		}
	}
	
	/**
	 * 填充列表
	 */
	private void fillListView() {
		checkFooter();
		
		// Every method reads the field mFriendList live, so replacing or appending to it shows up
		// after notifyDataSetChanged or setAdapter.
		mAdapter = new BaseAdapter() {
			LayoutInflater inflater = LayoutInflater.from(FriendAddActivity.this);
			
			@Override
			public int getCount() {
				return mFriendList.size();
			}

			@Override
			public FriendModel getItem(int position) {
				return mFriendList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				
				// 第一次加载时创建
				ViewWrapper wrapper;
				// A row is inflated only when no recycled view is offered. Its child views are
				// cached in a ViewWrapper stored as the tag, and recycled rows reuse that wrapper
				// with a different friend.
				if (convertView == null) {
					// 解析xml
					view = inflater.inflate(R.layout.friend_add_search_list_item, parent, false);
					
					wrapper = new ViewWrapper();
					
					wrapper.mPhotoImg = (ImageView) view.findViewById(R.id.friend_add_list_img_photo);
					wrapper.mNickNameTxt = (TextView) view.findViewById(R.id.friend_add_list_txt_nickname);
					
					wrapper.mInfoLayout = (RelativeLayout) view.findViewById(R.id.friend_add_list_layout_info);
					wrapper.mAddFriendBtn = (TextView) view.findViewById(R.id.friend_add_list_btn_add);
					wrapper.mFriendAddedTxt = (TextView) view.findViewById(R.id.friend_add_list_txt_added);
					
					wrapper.mUsernameTxt = (TextView) view.findViewById(R.id.friend_add_list_txt_uname);
					wrapper.mSexTxt = (TextView) view.findViewById(R.id.friend_add_list_txt_sex);
					wrapper.mAddressTxt = (TextView) view.findViewById(R.id.friend_add_list_txt_address);
					
					view.setTag(wrapper);
				} else {
					view = convertView;
					wrapper = (ViewWrapper) convertView.getTag();
				}
				
				// 填充内容
				wrapper.setContent(getApplicationContext(), null, getItem(position));
				
				return view;
			}
		};
		
		// The height is set before the adapter is attached, so the first layout already uses it.
		refreshFriendListHeight();
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The friend is read from the row's wrapper, which setContent last bound to that
				// row.
				ViewWrapper wrapper = (ViewWrapper) view.getTag();
				FriendModel friend = wrapper.mFriend;
				
				showFriendDetails(friend);
			}
		});
	}
	
	/**
	 * 显示好友详细信息
	 * @param friend
	 */
	private void showFriendDetails(FriendModel friend) {
		// A null friend opens nothing. The profile screen gets the uid, nickname and icon id, and
		// returns a result to onActivityResult.
		if (friend != null) {
			Intent intent = new Intent(this, ProfileUserActivity.class);
			intent.putExtra("uid", friend.mUid);
			intent.putExtra("nickname", friend.mNickName);
			intent.putExtra("icon", friend.mIcon);
			startActivityForResult(intent, REQUEST_SHOW_FRIEND_PROFILE);
		}
	}
	
	/**
	 * 添加好友后处理
	 */
	private void doAfterAdd() {
		// Ends the loading state and closes the tip when MSG_FRIEND_ADDED reaches the activity
		// handler.
		mIsLoading = false;
		TipHelper.dismiss();
	}

	
	/**
	 * Holds a row's views and is also that row's listener for add, confirm and avatar callbacks.
	 * Because a row is rebound to other friends as it is recycled, each result is written into the
	 * shared FriendModel by uid, and the views are redrawn only if the row still shows that uid.
	 */
	final class ViewWrapper implements FriendController.IFriendListener, ImageController.IImageListener{
		/**
		 * Codes for this wrapper's own Handler. They are separate from the activity's codes even
		 * where the numbers match.
		 */
		private static final int MSG_FRIEND_ADDED = 1;		// 添加好友消息
		private static final int MSG_FRIEND_CONFIRMED = 2;	// 确认好友
		private static final int MSG_GET_IMAGE = 4;
		private static final int MSG_NETWORK_EXCEPTION = 5;
		private static final int MSG_SERVER_FAILURE = 6;
		private static final int MSG_TIME_OUT = 7;
		
		ImageView mPhotoImg;
		TextView mNickNameTxt;
		
		RelativeLayout mInfoLayout;
		TextView mAddFriendBtn;
		TextView mFriendAddedTxt;
		
		TextView mUsernameTxt;
		TextView mSexTxt;
		TextView mAddressTxt;
		
		FriendModel mFriend;		// 好友
		
		/**
		 * True from a click on the add button until an add response or a failure. A
		 * network-failure toast is shown only while it is set.
		 */
		boolean isSubmittingAdd = false;		// 是否正在提交添加好友请求
		
		/**
		 * The thumbnail this row currently shows. showPhoto recycles it when a new one replaces
		 * it.
		 */
		Bitmap mBitmap;			// 头像
		/**
		 * Owner uid of the last image delivered. MSG_GET_IMAGE compares it with mFriend so that an
		 * image that arrives after the row was rebound is dropped.
		 */
		String mPhotoUid;
		
		/**
		 * 添加好友后处理
		 * @param uid
		 */
		private void doAfterAdd(String uid) {
			// Friendship codes follow showAddFriendBtn: 0 none, 1 waiting for this user's
			// confirmation, 2 request sent, 3 already friends. The model is updated even when the
			// row now shows someone else, so the state survives recycling.
			if (!Utils.isVoid(uid)) {
				FriendModel friend = mFriendList.get(uid);
				if (friend != null) {
					// 已发送请求
					friend.mFriendship = 2;
					if (uid.equals(mFriend.mUid)) {
						showAddFriendBtn();
					}
				}
			}
		}
		
		/**
		 * 确认好友后处理
		 * @param uid
		 */
		private void doAfterConfirm(String uid) {
			// Same pattern as doAfterAdd, except the friendship becomes 3 (already friends).
			if (!Utils.isVoid(uid)) {
				FriendModel friend = mFriendList.get(uid);
				if (friend != null) {
					// 已是好友
					friend.mFriendship = 3;
					if (uid.equals(mFriend.mUid)) {
						showAddFriendBtn();
					}
				}
			}
		}
		
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
				case MSG_FRIEND_ADDED:
					LogUtil.d(TAG, "MSG_FRIEND_ADDED");
					isSubmittingAdd = false;
					
					String uid = (String) msg.obj;
					
					// arg1 is 1 when onFriendAdded reported success. On failure mFriendship is
					// unchanged, so showAddFriendBtn restores the button that addFriend hid.
					if (msg.arg1 == 1) {
						doAfterAdd(uid);
					} else {
						showAddFriendBtn();
					}
					
					break;
				case MSG_FRIEND_CONFIRMED:
					isSubmittingAdd = false;
					
					LogUtil.d(TAG, "MSG_FRIEND_CONFIRMED");
						
					// The uid comes from the request adapter's friend and is null when there is
					// none.
					uid = (String) msg.obj;
					
					doAfterConfirm(uid);
					
					break;
				case MSG_GET_IMAGE:
					// The image is shown only if its owner is still the friend this row displays.
					if (mPhotoUid.equals(mFriend.mUid)) {
						if (msg.obj != null) {
							showPhoto(msg.obj);
							
							removeGetPhotoListener();
						}
					}
					
					break;
				case MSG_NETWORK_EXCEPTION:
					LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
					// The toast is shown only for an add submission, not for an avatar load.
					if (isSubmittingAdd) {
						showToast(R.string.alert_network_unavailable);
					}
					
					showAddFriendBtn();
					onTimeOut();
					
					isSubmittingAdd = false;
					// Both listeners are removed so that later callbacks from that request no
					// longer reach this row.
					FriendController.getInstance(FriendAddActivity.this).removeListener(
							ViewWrapper.this);
					removeGetPhotoListener();
					
					break;
				case MSG_SERVER_FAILURE:
					LogUtil.d(TAG, "MSG_SERVER_FAILURE");
					
					showToast(R.string.server_error);
					
					showAddFriendBtn();
					onTimeOut();
					
					isSubmittingAdd = false;
					FriendController.getInstance(FriendAddActivity.this).removeListener(
							ViewWrapper.this);
					removeGetPhotoListener();
					
					break;
				case MSG_TIME_OUT:
					LogUtil.d(TAG, "MSG_TIME_OUT");
					showToast(R.string.time_out);
					
					showAddFriendBtn();
					FriendController.getInstance(FriendAddActivity.this).removeListener(ViewWrapper.this);
					removeGetPhotoListener();
					onTimeOut();
					
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * The adapter passes null for photo, so the default image is shown first and loadPhoto may
		 * replace it. mFriend must be set before showAddFriendBtn and loadPhoto, because both read
		 * it.
		 */
		public void setContent(Context context, Bitmap photo, FriendModel friend) {
			if (photo != null) {
				showPhoto(photo);
				mPhotoImg.setImageBitmap(photo);
			} else {
				showPhoto(mDefaultPhoto);
			}
			mFriend = friend;
			
			// Raises the photo above sibling views that overlap it in the row layout.
			mPhotoImg.bringToFront();
			mNickNameTxt.setText(friend.mNickName);
			
			mUsernameTxt.setText(getString(R.string.friend_add_txt_id, mFriend.mUname));
			mSexTxt.setText(mSexArray[mFriend.mSex]);
			
			// The address is shown only when both province and city are present. Otherwise it is
			// cleared so a recycled row keeps no old text.
			if (!Utils.isVoid(mFriend.mProvince) && !Utils.isVoid(mFriend.mCity)) {
				mAddressTxt.setText(getString(R.string.profile_txt_address, mFriend.mProvince, mFriend.mCity));
			} else {
				mAddressTxt.setText("");
			}
			
			// 好友关系
			showAddFriendBtn();
			
			LogUtil.d("mfm", "a:" + ((mFriend.mFriendship == 0) ? false : true));
			
			// The listener is replaced on each bind, so a click acts on the friend currently
			// shown.
			mAddFriendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 提交添加好友请求
					isSubmittingAdd = true;
					addFriend();
				}
				
			});
			
			loadPhoto();
		}
		
		/**
		 * 显示添加好友按钮
		 */
		private void showAddFriendBtn() {
			// Codes 0 and 1 show the enabled button with "add" or "accept" text. Codes 2 and 3
			// hide it and show a status text instead. Any other value, such as -1 from
			// refreshFriend, leaves the views as they were.
			switch (mFriend.mFriendship) {
			case 0:		// 非好友
				mAddFriendBtn.setText(R.string.friend_add_btn_add_friend);
				mAddFriendBtn.setVisibility(View.VISIBLE);
				mFriendAddedTxt.setVisibility(View.GONE);
				
				mAddFriendBtn.setEnabled(true);
				
				break;
			case 1:		// 待确认
				mAddFriendBtn.setText(R.string.friend_add_btn_receive);
				mAddFriendBtn.setVisibility(View.VISIBLE);
				mFriendAddedTxt.setVisibility(View.GONE);
				
				mAddFriendBtn.setEnabled(true);
				break;
			case 2:		// 已发送请求
				mFriendAddedTxt.setText(R.string.friend_add_btn_sent);
				mFriendAddedTxt.setVisibility(View.VISIBLE);
				mAddFriendBtn.setVisibility(View.GONE);
				
				break;
			case 3:		// 已是好友
				mFriendAddedTxt.setText(R.string.friend_add_btn_is_friend);
				mFriendAddedTxt.setVisibility(View.VISIBLE);
				mAddFriendBtn.setVisibility(View.GONE);
				
				break;
			default:
				break;
			}
		}
		
		/**
		 * 添加好友
		 */
		private void addFriend() {
			// The views switch to the expected outcome as soon as the request is sent. mFriendship
			// changes only when the callback arrives, and on failure showAddFriendBtn redraws from
			// it. Codes 2 and 3 send nothing.
			switch (mFriend.mFriendship) {
			case 0:		// 非好友
				FriendController.getInstance(FriendAddActivity.this).addFriend(
						this, mFriend.mUid);
				mFriendAddedTxt.setText(R.string.friend_add_btn_sent);
				mFriendAddedTxt.setVisibility(View.VISIBLE);
				mAddFriendBtn.setVisibility(View.GONE);
				
				break;
			case 1:		// 待确认
				LogUtil.d("friendship", "FRIENDSHIP_TO_CONFIRM");
				FriendController.getInstance(FriendAddActivity.this).confirmFriend(
						this, mFriend.mUid);
				mFriendAddedTxt.setText(R.string.friend_add_btn_is_friend);
				mFriendAddedTxt.setVisibility(View.VISIBLE);
				mAddFriendBtn.setVisibility(View.GONE);
				
				break;
			default:
				break;
			}
		}
		
		/**
		 * 移除添加好友监听器
		 */
		public void removeAddFriendListener() {
			// Clears the submitting flag and stops this row from receiving friend callbacks.
			isSubmittingAdd = false;
			FriendController.getInstance(FriendAddActivity.this).removeListener(this);
		}
		
		/**
		 * 停止接收头像
		 */
		public void removeGetPhotoListener() {
			mImageController.removeListener(this);
		}
		
		/**
		 * 加载头像
		 */
		private void loadPhoto() {
			// Runs only when the friend has an icon id, and builds the photo URL from that id. A
			// cached bitmap is shown at once. On a cache miss, a fetch tagged with the friend's
			// uid is started, and this row registers to receive it in onGetImage.
			if (!Utils.isVoid(mFriend.mIcon)) {
				String url = "http://img.example:80/appno/abpic/item/" + mFriend.mIcon + ".jpg";
				Bitmap bitmap = mImageController.getCacheImage(url);
				if (bitmap != null) {
					showPhoto(bitmap);
				} else {
					mImageController.asyncGetImage(url, mFriend.mUid);
					LogUtil.d("loadphoto", url);
					mImageController.addListener(this);
				}
			}
		}
		
		/**
		 * 显示头像
		 * @param obj
		 */
		private void showPhoto(Object obj) {
			// Accepts a Drawable or a Bitmap and ignores other types. The result is cut to a
			// square thumbnail mPhotoSize wide before it is shown.
			Bitmap bitmap = null;
			if (obj != null) {
				if (obj instanceof Drawable) {
					bitmap = BitmapUtil.drawableToBitmap((Drawable) obj);
				} else if (obj instanceof Bitmap) {
					bitmap = (Bitmap) obj;
				}
				if (bitmap != null) {
					bitmap = BitmapUtil.extractThumbnail(bitmap, mPhotoSize,
							mPhotoSize, 1);
					mPhotoImg.setImageBitmap(bitmap);
					// 回收原来的头像
					if ((mBitmap != null) && !mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
					// Kept so that the next call can recycle it.
					mBitmap = bitmap;
				}
			}
		}

		@Override
		public void onFriendSearched(FriendListModel friendList) {
		}

		@Override
		public void onFriendListGot(FriendListModel friendList) {
		}

		@Override
		public void onFriendApplyListGot(FriendListModel friendApplyList) {
		}

		/**
		 * Runs outside the Handler, so the boolean is passed as arg1 (1 or 0) and the uid as obj.
		 */
		@Override
		public void onFriendAdded(String uid, boolean added) {
			// 向uid加好友
			mHandler.sendMessage(mHandler.obtainMessage(MSG_FRIEND_ADDED, added ? 1 : 0, 0, uid));
		}

		@Override
		public void onFriendDeleted(boolean deleted) {
		}

		@Override
		public void onServerFailure() {
			mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
		}

		@Override
		public void onNetworkUnavailable() {
			mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
		}

		@Override
		public void onGetImage(ImageRequestAdapter requestAdapter, Bitmap bitmap) {
			// Ignores images whose owner uid does not match the friend this row currently shows.
			String ownerUid = requestAdapter.getOwnerUid();
			if (ownerUid == null || !ownerUid.equals(mFriend.mUid)) {
				return;
			}
			mPhotoUid = ownerUid;
			// The row stops listening after the first matching image.
			mImageController.removeListener(this);
			mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_IMAGE, bitmap));
		}

		@Override
		public void onFriendConfirmed(FriendRequestAdapter requestAdapter,
				boolean confirmed) {
			// May be null, in which case the message carries a null uid.
			FriendModel friend = requestAdapter.getFriend();
			mHandler.sendMessage(mHandler.obtainMessage(MSG_FRIEND_CONFIRMED, friend!=null?friend.mUid:null));
		}

		@Override
		public void onFriendIgnored(FriendRequestAdapter requestAdapter,
				boolean ignored) {
		}
	}
	
	/**
	 * 计时器序号
	 */
	private int count;
	
	/**
	 * 开启计时器
	 */
	private void startTimer() {
		// Each new timer gets the next number, so the timeout handler can tell the latest timer
		// from older ones still pending.
		mIsLoading = true;
		LogUtil.d("timer", "start");
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIME_OUT, ++count), 15 * 1000);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.d(TAG, "onCreate");
		
		setContentView(R.layout.friend_add);
		
		// Read before setupViews, because the footer layout there uses mFooterHeight.
		mPhotoSize = (int) getResources().getDimension(R.dimen.friend_list_img_size);
		mItemHeight = (int) getResources().getDimension(R.dimen.friend_add_item_height);
		mSplitHeight = (int) getResources().getDimension(R.dimen.friend_add_split_height);
		
		mFooterHeight = (int) getResources().getDimension(R.dimen.friend_list_footer_height);
		mMoreProgressHeight = (int) getResources().getDimension(R.dimen.friend_list_footer_progress_height);
		mMoreTxtHeight = (int) getResources().getDimension(R.dimen.friend_list_footer_txt_height);
		mMoreSplitHeight = (int) getResources().getDimension(R.dimen.friend_list_footer_split_height);
		
		mSexArray = getResources().getStringArray(R.array.gender_array);
		
		setupViews();
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		
		setTitleText(R.string.friend_add_title);
		// Hides both title-bar buttons.
		setBtnVisibility(View.GONE, View.GONE);
		
		
		mSearchEdtTxt = (EditText) findViewById(R.id.friend_add_edt_btn_search);
		mSearchBtn = (Button) findViewById(R.id.friend_add_btn_search);
		mListView = (ListView) findViewById(R.id.friend_add_list_result);
		mListView.setOnScrollListener(mScrollListener);
		
		mEmptyLayout = (LinearLayout) findViewById(R.id.friend_add_layout_empty);
		
		
		mDefaultPhoto = getResources().getDrawable(R.drawable.ic_friend_add_photo_default);
		
		// Avatar loader shared by all row wrappers.
		mImageController = new ImageController(this, true);
		
		// The footer is inflated without a parent, and its size is set from mFooterHeight below. A
		// click on it requests the next page at the current mPn without resetting it, so results
		// continue from the offset already reached.
		mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mFootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String condition = mSearchEdtTxt.getText().toString().trim();
				// isEmpty shows a tip on empty input, and isNetworkConnected posts the
				// network-failure message when offline. A request is sent only if both checks
				// pass.
				if (!isEmpty(condition)) {
					if (isNetworkConnected()) {
						mSearchBtn.setClickable(false);
						
						closeInputMethod();
						
						search(condition);
						
						// Shows progress in the footer until checkFooter or a failure resets it.
						mMoreProgressBar.setVisibility(View.VISIBLE);
						mMoreTxt.setText("加载中,请稍候...");
					}
				}
			}
			
		});
		
		mMoreProgressBar = (ProgressBar) mFootView.findViewById(R.id.foot_progress_bar);
		mMoreTxt = (TextView) mFootView.findViewById(R.id.foot_text);
		mMoreSplitImg = (ImageView) mFootView.findViewById(R.id.foot_split);
		
		mMoreTxt.setTextColor(Color.rgb(0x5e, 0x5e, 0x5e));
		
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, mFooterHeight);
		mFootView.setLayoutParams(params);
		
		// Added before any adapter is set.
		mListView.addFooterView(mFootView);
		
		// The activity itself is the search button's click listener.
		mSearchBtn.setOnClickListener(this);
	}
	
	/**
	 * 显示尾部区域
	 */
	private void showFooter() {
		// The footer is resized only when exactly one footer is attached. It is collapsed rather
		// than removed.
		mIsFootShowing = true;
		if (mFootView != null) {
			if (mListView.getFooterViewsCount() == 1) {
				setFooterHeight(mFooterHeight);
			}
		}
	}
	
	/**
	 * 隐藏尾部区域
	 */
	private void hideFooter() {
		mIsFootShowing = false;
		if (mFootView != null) {
			if (mListView.getFooterViewsCount() == 1) {
				setFooterHeight(0);
			}
		}
	}
	
	/**
	 * 设置尾部区域
	 * @param height 高度
	 */
	private void setFooterHeight(int height) {
		// Collapses the footer and its children to height 0, or restores all four stored sizes.
		// Any non-zero argument gives the same stored sizes.
		AbsListView.LayoutParams paramsFooterView = (AbsListView.LayoutParams) mFootView.getLayoutParams();
		ViewGroup.LayoutParams paramsMoreProgress = mMoreProgressBar.getLayoutParams();
		ViewGroup.LayoutParams paramsMoreTxt = mMoreTxt.getLayoutParams();
		ViewGroup.LayoutParams paramsSplitImg = mMoreSplitImg.getLayoutParams();
		
		// height为0，隐藏
		if (height == 0) {
			paramsFooterView.height = 0;
			paramsMoreProgress.height = 0;
			paramsMoreTxt.height = 0;
			paramsSplitImg.height = 0;
		} else {
			paramsFooterView.height = mFooterHeight;
			paramsMoreProgress.height = mMoreProgressHeight;
			paramsMoreTxt.height = mMoreTxtHeight;
			paramsSplitImg.height = mMoreSplitHeight;
		}
		
		mFootView.setLayoutParams(paramsFooterView);
		mMoreProgressBar.setLayoutParams(paramsMoreProgress);
		mMoreTxt.setLayoutParams(paramsMoreTxt);
		mMoreSplitImg.setLayoutParams(paramsSplitImg);
	}

	@Override
	protected void onCustomClick(View v) {
		switch (v.getId()){
		case R.id.friend_add_btn_search:
			// Writes the trimmed text back and puts the cursor at the end.
			String condition = mSearchEdtTxt.getText().toString().trim();
			
			if (!Utils.isVoid(condition)) {
				mSearchEdtTxt.setText(condition);
				mSearchEdtTxt.setSelection(condition.length());
			}
			
			if (!isEmpty(condition)) {
				if (isNetworkConnected()) {
					mSearchBtn.setClickable(false);
					
					closeInputMethod();
					
					// A new search starts at offset 0, so the handler replaces the list instead of
					// appending.
					mPn = 0;
					showSearching();
					search(condition);
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断是否输入为空
	 * @param condition
	 * @return
	 */
	private boolean isEmpty(String condition) {
		// Returns true for void input and shows an image tip unless the activity is finishing.
		if (Utils.isVoid(condition)) {
			if (!isFinishing()) {
				TipHelper.showImageTipByToast(this,
						R.string.friend_add_alert_input_empty);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 判断网络是否连接，未连接时显示错误提示
	 * @return
	 */
	private boolean isNetworkConnected() {
		// When offline, the failure goes through mHandler's network case, which also schedules the
		// tip to be dismissed.
		if (!HttpUtils.isNetworkConnected(this)) {
			mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
			return false;
		}
		return true;
	}
	
	/**
	 * 显示加载中动画
	 */
	private void showSearching() {
		if (!isFinishing()) {
			TipHelper.showLoadingTip(this, R.string.searching);
		}
	}
	
	/**
	 * 搜索
	 * @param condition
	 */
	private void search(String condition) {
		// Registers this activity as the listener for the condition, offset mPn and page size RN,
		// then starts the timeout.
		FriendController.getInstance(this).search(this, condition, mPn, RN);
		
		// 开始计时
		startTimer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK from the profile screen updates the row.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SHOW_FRIEND_PROFILE:
				refreshFriend(data);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 刷新列表中的某个好友
	 * @param data
	 */
	private void refreshFriend(Intent data) {
		// The profile screen returns the uid and the new friendship code. A missing code becomes
		// -1. The shared model is updated and the list is redrawn so the row shows the new state.
		String uid = data.getStringExtra("uid");
		if (!Utils.isVoid(uid)) {
			int friendship = data.getIntExtra("friendship", -1);
			FriendModel friend = mFriendList.get(uid);
			if (friend != null) {
				friend.mFriendship = friendship;
				
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Clears every FriendController listener, so no search or row callbacks arrive while the
		// activity is paused, and closes any open tip.
		super.onPause();
		
		LogUtil.d(TAG, "onPause");
		
		// 取消监听
		FriendController.getInstance(this).clearListeners();
		
		// 关闭提示
		TipHelper.dismiss();
	}
	
	@Override
	public void onFriendSearched(FriendListModel friendList) {
		// The listener is removed once results arrive, and each search() registers it again.
		FriendController.getInstance(this).removeListener(this);
		
		mHandler.sendMessage(mHandler.obtainMessage(MSG_FRIEND_SEARCHED, friendList));
	}

	@Override
	public void onFriendListGot(FriendListModel friendList) {
	}

	@Override
	public void onFriendAdded(String uid, boolean added) {
	}

	@Override
	public void onFriendDeleted(boolean deleted) {
	}

	@Override
	public void onServerFailure() {
		// Failure also removes the listener before the handler resets the UI.
		FriendController.getInstance(this).removeListener(this);
		mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
	}

	@Override
	public void onNetworkUnavailable() {
		FriendController.getInstance(this).removeListener(this);
		mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
	}

	@Override
	public void onGetImage(ImageRequestAdapter requestAdapter, Bitmap bitmap) {
		// Stops listening and forwards the bitmap to mHandler, whose MSG_GET_IMAGE case does
		// nothing.
		mImageController.removeListener(this);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_IMAGE, bitmap));
	}

	@Override
	public void onFriendConfirmed(FriendRequestAdapter requestAdapter,
			boolean confirmed) {
		
	}

	@Override
	public void onFriendIgnored(FriendRequestAdapter requestAdapter,
			boolean ignored) {
		
	}

	@Override
	public void onFriendApplyListGot(FriendListModel friendApplyList) {
	}
}
