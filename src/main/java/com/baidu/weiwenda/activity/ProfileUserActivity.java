/*
 * Shows another user's profile (photo, nickname, gender, address, intro, question/answer/good
 * counts and category medals) and lets the viewer add, confirm or cancel a friendship with them. A
 * profile request goes out through UserController, friend actions through FriendController and the
 * photo through ImageController; their listener callbacks only post messages to mHandler, whose
 * handleMessage does all the view work through doAfterLoad. Each request starts a 15-second
 * timeout message tagged with a counter, so only the latest request can time out. Pausing drops
 * the profile listener and flags a reload for the next resume, and back after a friend action
 * returns the new friendship state to the caller.
 */
package com.baidu.weiwenda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.FriendController;
import com.baidu.weiwenda.controller.ImageController;
import com.baidu.weiwenda.controller.UserController;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.FriendListModel;
import com.baidu.weiwenda.model.UserModel;
import com.baidu.weiwenda.net.FriendRequestAdapter;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.CleanUtil;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

import java.util.ArrayList;

public class ProfileUserActivity extends TitleActivity implements UserController.IUserListener,
		FriendController.IFriendListener, ImageController.IImageListener {
	private static final int MSG_PROFILE_LOADED = 0;
	private static final int MSG_PROFILE_UNLOADED = 1;
	private static final String TAG = "ProfileUserActivity";
	private static final int MSG_FRIEND_ADDED = 2;
	private static final int MSG_FRIEND_DELETED = 5;
	private static final int MSG_GET_IMAGE = 6;
	private static final int MSG_FRIEND_CONFIRMED = 3;
	private static final int MSG_FRIEND_IGNORED = 4;
	private static final int MSG_NETWORK_EXCEPTION = 7;
	private static final int MSG_SERVER_FAILURE = 8;
	private static final int MSG_TIME_OUT = 9;
	private static final int MSG_DISMISS_LOADING = 10;
	/**
	 * Id passed to showDialog/onCreateDialog for the cancel-friendship confirmation dialog.
	 */
	private static final int DELETE_DIALOG = 0;

	private ImageButton mPhotoImgBtn;
	private TextView mNicknameTxt;
	private TextView mGenderTxt;
	private TextView mAddressTxt;
	private TextView mIntroTxt;
	private TextView mAskNumTxt;
	private TextView mReplyNumTxt;
	private TextView mCommentGoodNumTxt;
	private Button mAddFriendBtn;
	private Button mCancelFriendBtn;
	private TextView mAddFriendTxt;
	private TableLayout mMedalsTableLayout;
	private UserModel mUser;
	/**
	 * Decoded once in setupViews and shown until the real photo arrives; recycled in clean().
	 */
	private Bitmap mDefaultPhoto;
	private ImageController mImageController;
	/**
	 * Last full-size bitmap given to showPhoto, kept so a thumbnail can be rebuilt from it;
	 * mThumbBitmap is the scaled copy on screen.
	 */
	private Bitmap mBitmap;
	private Bitmap mThumbBitmap;
	private AlertDialog mDeleteAlertDialog;
	/**
	 * True while a profile load or friend action is pending; a timeout message only acts while
	 * this is still set.
	 */
	private boolean mIsLoading = false;
	/**
	 * Bumped by startTimer for every request and carried inside its MSG_TIME_OUT message so stale
	 * timeouts can be recognised.
	 */
	private int count;
	private int mPhotoSize;
	/**
	 * Written only by doAfterLoad, which sets it true only for a successful profile load.
	 */
	private boolean mIsLoaded = false;
	/**
	 * True between load() registering with UserController and the listener being removed, so
	 * removal happens at most once.
	 */
	private boolean mIsListening = false;
	/**
	 * Set once any friend button action starts; onKeyDown then returns the friendship state as the
	 * activity result.
	 */
	private boolean mBtnClicked;
	/**
	 * Set in onPause when a profile request was cut off, so onPostResume starts it again.
	 */
	private boolean mReloadOnResume = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case feeds doAfterLoad flags in the order: dismiss loading, tip, show profile,
			// dismiss submitting, friend added, friend confirmed, profile loaded, remove profile
			// listener.
			switch (msg.what) {
			case MSG_PROFILE_LOADED:
				LogUtil.d(TAG, "MSG_PROFILE_LOADED");
				// Profile arrived: render it, mark it loaded and stop listening for profile
				// results.
				doAfterLoad(true, null, true, false, false, false, true, true);
				break;
			case MSG_PROFILE_UNLOADED:
				LogUtil.d(TAG, "MSG_PROFILE_UNLOADED");
				showToast(R.string.profile_tip_unloaded);
				doAfterLoad(false, null, false, false, false, false, false, true);
				break;
			case MSG_FRIEND_ADDED:
				LogUtil.d(TAG, "MSG_FRIEND_ADDED");
				// Friend actions end the submitting state, which also drops the FriendController
				// listener and re-enables both buttons.
				doAfterLoad(true, null, false, true, true, false, false, false);
				break;
			case MSG_FRIEND_CONFIRMED:
				LogUtil.d(TAG, "MSG_FRIEND_CONFIRMED");
				doAfterLoad(true, null, false, true, false, true, false, false);
				break;
			case MSG_FRIEND_DELETED:
				LogUtil.d(TAG, "MSG_FRIEND_DELETED");
				doAfterLoad(true, null, false, true, false, false, false, false);
				// Runs after doAfterLoad so the friendship becomes 0 and the button shows "add"
				// again.
				afterFriendDeleted();
				break;
			case MSG_FRIEND_IGNORED:
				break;
			case MSG_GET_IMAGE:// 获取用户头像
				LogUtil.d(TAG, "MSG_OPACTIVITY_LOADED");
				// Photo results arrive here from onGetImage so the bitmap is set on the view from
				// handleMessage.
				dismissLoading();
				showPhoto(msg.obj);
				break;
			case MSG_NETWORK_EXCEPTION:// 网络异常
				LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
				showToast(R.string.alert_network_unavailable);
				doAfterLoad(false, null, false, true, false, false, false, true);
				break;
			case MSG_SERVER_FAILURE:
				LogUtil.d(TAG, "MSG_SERVER_FAILURE");
				showToast(R.string.server_error);
				doAfterLoad(false, null, false, true, false, false, false, true);
				break;
			case MSG_TIME_OUT:
				// A timeout only counts if no newer request started since it was queued; e.g. a
				// profile load queues count 1, then a friend click queues count 2, so when the
				// message carrying 1 arrives, 1 != 2 and it is ignored.
				int countHistory = (Integer) msg.obj;
				if (countHistory == count && mIsLoading) {
					showToast(R.string.time_out);
					mIsLoading = false;
					doAfterLoad(false, null, false, true, false, false, false, true);
					onTimeOut();
				}
				break;
			case MSG_DISMISS_LOADING:
				TipHelper.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Queues a delayed dismissal of whatever tip is still showing after a timeout.
	 */
	private void onTimeOut() {
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 3000);
	}

	/**
	 * A non-Bitmap or null argument does not replace mBitmap; a non-null non-Bitmap argument only
	 * rebuilds the thumbnail from the previous mBitmap. The thumbnail is scaled to the square
	 * mPhotoSize from the profile_img_size dimension.
	 */
	private void showPhoto(Object obj) {
		if (null != obj) {
			if (obj instanceof Bitmap) {
				mBitmap = (Bitmap) obj;
			}
			if (null != mBitmap) {
				mThumbBitmap = BitmapUtil.extractThumbnail(mBitmap, mPhotoSize, mPhotoSize, 1);
				mPhotoImgBtn.setImageBitmap(mThumbBitmap);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_user);
		setupViews();
		// mIsLoaded starts false, so a new activity always starts the profile request here.
		if (!mIsLoaded)
			loadUserProfile();

		LogUtil.d(TAG, "onCreate");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Re-sends a profile request that onPause cut off; the flag is cleared first so a later
		// resume does not reload again.
		if (mReloadOnResume) {
			mReloadOnResume = false;
			loadUserProfile();
		}
		LogUtil.d(TAG, "onPostResume");
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// Builds a partial user from the launching intent's uid, nickname and icon extras; the
		// rest of the fields come from the profile request, whose callback replaces mUser.
		mUser = new UserModel();
		Intent intent = getIntent();
		mUser.mUid= intent.getStringExtra("uid");
		mUser.mNickName = intent.getStringExtra("nickname");
		mUser.mIcon = intent.getStringExtra("icon");
		// A missing or blank nickname falls back to the generic profile title so the title bar is
		// never empty.
		if(Utils.isVoid(mUser.mNickName))
			mUser.mNickName = getString(R.string.profile_user_txt_title);
		setTitleText(mUser.mNickName);
		setBtnVisibility(View.GONE, View.GONE);
		mPhotoSize = (int)getResources().getDimension(R.dimen.profile_img_size);
		mPhotoImgBtn = (ImageButton) findViewById(R.id.profile_user_imgbtn_photo);
		mPhotoImgBtn.setScaleType(ImageView.ScaleType.CENTER);
		mNicknameTxt = (TextView) findViewById(R.id.profile_user_txt_nickname);
		mNicknameTxt.setText(mUser.mNickName);
		mGenderTxt = (TextView) findViewById(R.id.profile_user_txt_gender);
		mAddressTxt = (TextView) findViewById(R.id.profile_user_txt_address);
		mIntroTxt = (TextView) findViewById(R.id.profile_user_txt_intro);
		mAskNumTxt = (TextView) findViewById(R.id.profile_user_txt_ask_num);
		mReplyNumTxt = (TextView) findViewById(R.id.profile_user_txt_answer_num);
		mCommentGoodNumTxt = (TextView) findViewById(R.id.profile_user_txt_comment_good_num);
		mAddFriendBtn = (Button) findViewById(R.id.profile_user_btn_add_friend);
		mCancelFriendBtn = (Button) findViewById(R.id.profile_user_btn_cancel_friend);
		mAddFriendTxt = (TextView) findViewById(R.id.profile_user_txt_add_friend);
		mMedalsTableLayout = (TableLayout) findViewById(R.id.profile_user_table_medals);
		mDefaultPhoto = BitmapUtil.getBitmapFromResources(getResources(),
				R.drawable.ic_profile_img_default);
		// Photo clicks and friend buttons go through this activity as click listener;
		// TitleActivity is expected to route them to onCustomClick.
		mImageController = new ImageController(ProfileUserActivity.this, false);
		mPhotoImgBtn.setOnClickListener(this);
		mAddFriendBtn.setOnClickListener(this);
		mCancelFriendBtn.setOnClickListener(this);
		// Counts show 0 until the profile arrives and showProfile replaces them.
		mAskNumTxt.setText(getString(R.string.profile_txt_ask_num, 0));
		mReplyNumTxt.setText(getString(R.string.profile_txt_reply_num, 0));
		mCommentGoodNumTxt.setText(getString(R.string.profile_txt_comment_good_num, 0));
		// Default photo goes through showPhoto, so it becomes mBitmap and gets the same thumbnail
		// sizing as a downloaded photo.
		showPhoto(mDefaultPhoto);
	}

	/**
	 * Resolves a string resource and passes it on to the String overload.
	 */
	private void doAfterLoad(boolean dismissLoading, int tipResId, boolean showProfile,
			boolean dismissSubmitting, boolean friendAdded, boolean friendConfirmed,
			boolean profileLoaded, boolean removeProfileListener) {
		doAfterLoad(dismissLoading, getString(tipResId), showProfile, dismissSubmitting,
				friendAdded, friendConfirmed, profileLoaded, removeProfileListener);
	}

	/**
	 * Applies, in order, the steps picked by the flags from handleMessage; the last flag always
	 * overwrites mIsLoaded, so any message other than a successful profile load leaves it false.
	 */
	private void doAfterLoad(boolean dismissLoading, String tip, boolean showProfile,
			boolean dismissSubmitting, boolean friendAdded, boolean friendConfirmed,
			boolean profileLoaded, boolean removeProfileListener) {
		if (dismissLoading)
			dismissLoading();
		// A null or blank tip shows nothing; every handler call passes null.
		if (!Utils.isVoid(tip))
			showLoadingTip(tip);
		if (showProfile) {
			showProfile();
			dismissLoading();
		}
		if (dismissSubmitting) {
			TipHelper.dismiss();
			mAddFriendBtn.setClickable(true);
			mCancelFriendBtn.setClickable(true);
			FriendController.getInstance(this).removeListener(this);
			// Only when a friend action is still marked as loading is the button redrawn from the
			// current friendship value.
			if (mIsLoading) {
				showAddFriendBtn();
				mIsLoading = false;
			}
		}
		if (friendAdded) {
			afterFriendAdded();
		}
		if (friendConfirmed) {
			afterFriendConfirmed();
		}
		// The mIsListening check keeps the UserController listener from being removed twice.
		if (removeProfileListener && mIsListening) {
			UserController.getInstance(ProfileUserActivity.this).removeListener(this);
			mIsListening = false;
		}
		mIsLoaded = profileLoaded;
	}

	private void afterFriendAdded() {
		// waiting for the other user to confirm
		mUser.mFriendship = 2;
		showTip(R.string.profile_user_alert_friend_to_be_confirmed);
		showAddFriendBtn();
	}

	private void afterFriendConfirmed() {
		// friends
		mUser.mFriendship = 3;
		showTip(R.string.profile_user_alert_friend_confirmed);
		showAddFriendBtn();
	}

	private void showTip(int id) {
		// Tips are skipped once the activity is finishing so no toast is tied to a closing screen.
		if (!isFinishing())
			TipHelper.showImageTipByToast(this, id);
	}

	private void showToast(int resId) {
		if (!isFinishing())
			TipHelper.showTipByLongToast(this, getString(resId));
	}

	private void afterFriendDeleted() {
		// not friends
		mUser.mFriendship = 0;
		showTip(R.string.profile_user_alert_friend_canceled);
		showAddFriendBtn();
	}

	private void showProfile() {
		if (mUser != null) {
			mNicknameTxt.setText(mUser.mNickName);
			setTitleText(mUser.mNickName);
			// mSex indexes gender_array directly, so it must fall inside that array.
			mGenderTxt.setText(getResources().getStringArray(R.array.gender_array)[mUser.mSex]);
			// Address is shown only when both province and city are non-blank; otherwise the text
			// is left as it was.
			if (!Utils.isVoid(mUser.mProvince) && !Utils.isVoid(mUser.mCity)) {
				mAddressTxt.setText(getString(R.string.profile_txt_address, mUser.mProvince,
						mUser.mCity));
			}

			if (!Utils.isVoid(mUser.mIntro))
				mIntroTxt.setText(mUser.mIntro);
			else
				mIntroTxt.setText(R.string.profile_default_intro);
			mAskNumTxt.setText(getString(R.string.profile_txt_ask_num, mUser.mAskNum));
			mReplyNumTxt.setText(getString(R.string.profile_txt_reply_num, mUser.mReplyNum));
			mCommentGoodNumTxt
					.setText(getString(R.string.profile_txt_comment_good_num, mUser.mGoodNum));
			showAddFriendBtn();
			showMedalsTable(mUser.mCateGood);
			// Starting the photo only after the profile has arrived uses the icon id the server
			// returned.
			loadPhoto();
		}
	}

	/**
	 * Maps the friendship code to exactly one visible control: the add/confirm button for 0 and 1,
	 * the waiting text for 2, the cancel button for 3; other values change nothing.
	 */
	private void showAddFriendBtn() {
		LogUtil.d("friendship", mUser.mFriendship+"");
		if (mUser != null)
			// 0: not friends, 1: request to confirm, 2: waiting for confirmation, 3: friends
			switch (mUser.mFriendship) {
			case 0:
				mAddFriendBtn.setText(R.string.profile_user_txt_friends_add);
				mAddFriendBtn.setClickable(true);
				mAddFriendBtn.setVisibility(View.VISIBLE);
				mAddFriendTxt.setVisibility(View.GONE);
				mCancelFriendBtn.setVisibility(View.GONE);
				break;
			case 1:
				mAddFriendBtn.setText(R.string.profile_user_txt_friends_to_confirm);
				mAddFriendBtn.setClickable(true);
				mAddFriendBtn.setVisibility(View.VISIBLE);
				mAddFriendTxt.setVisibility(View.GONE);
				mCancelFriendBtn.setVisibility(View.GONE);
				break;
			case 2:
				mAddFriendTxt.setText(R.string.profile_user_txt_friends_to_be_confirmed);
				mAddFriendBtn.setVisibility(View.GONE);
				mAddFriendTxt.setVisibility(View.VISIBLE);
				mCancelFriendBtn.setVisibility(View.GONE);
				break;
			case 3:
				mCancelFriendBtn.setText(R.string.profile_user_txt_friends_cancel);
				mCancelFriendBtn.setClickable(true);
				mAddFriendBtn.setVisibility(View.GONE);
				mAddFriendTxt.setVisibility(View.GONE);
				mCancelFriendBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
	}

	/**
	 * Appends rows without clearing the table, one cell per category with the talent suffix
	 * appended to the category name.
	 */
	private void showMedalsTable(ArrayList<CategoryGood> medalList) {
		if (null == medalList || medalList.size() == 0)
			return;
		ArrayList<String> cgTxtList = new ArrayList<String>();
		String talent = getString(R.string.profile_user_txt_talent);
		for (CategoryGood cate : medalList) {
			cgTxtList.add(cate.mCname + talent);
		}
		int size = cgTxtList.size();
		if (size > 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			TextView tv1 = null;
			TextView tv2 = null;
			TextView tv3 = null;
			// three medals per table row
			for (int i = 0; i < size; i++) {
				// With 5 medals: i=0 inflates row one into tv1, i=1 fills tv2, i=2 fills tv3, i=3
				// inflates row two into tv1, i=4 fills tv2; row two's third cell keeps its state
				// from the row layout.
				int offset = i % 3;
				String name = cgTxtList.get(i);
				if (offset == 0) {
					TableRow tr = (TableRow) inflater.inflate(
							R.layout.profile_user_medal_table_row, null);
					mMedalsTableLayout.addView(tr);
					tv1 = (TextView) tr.findViewById(R.id.text1);
					tv2 = (TextView) tr.findViewById(R.id.text2);
					tv3 = (TextView) tr.findViewById(R.id.text3);
					tv1.setText(name);
					tv1.setVisibility(View.VISIBLE);
				}
				if (offset == 1) {
					tv2.setText(name);
					tv2.setVisibility(View.VISIBLE);
				}
				if (offset == 2) {
					tv3.setText(name);
					tv3.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void loadPhoto() {
		// No icon id means the default photo stays.
		if (!Utils.isVoid(mUser.mIcon)) {
			String icon = mUser.mIcon;
			// The icon id is placed into a fixed image path with a .jpg suffix; the same string is
			// the cache key.
			String requestUrl = "http://img.example:80/appno/abpic/item/" + icon + ".jpg";
			// A cached bitmap is shown at once; otherwise the async fetch reports through
			// onGetImage.
			Bitmap bitmap = mImageController.getCacheImage(requestUrl);
			if (bitmap != null) {
				showPhoto(bitmap);
			} else {
				mImageController.asyncGetImage(requestUrl);
				mImageController.addListener(this);
			}
		}
	}

	private void showLoadingTip(String tip) {
		if (!isFinishing())
			TipHelper.showLoadingTip(this, tip);
	}

	/**
	 * Clears any current tip before showing the new loading tip.
	 */
	private void showLoadingTip(int tipResId) {
		dismissLoadingTip();
		showLoadingTip(getString(tipResId));
	}

	private void dismissLoadingTip() {
		LogUtil.d(TAG, "dismissLoadingTip");
		TipHelper.dismiss();
	}

	/**
	 * The timer starts before the request so a silent request still ends in MSG_TIME_OUT after 15
	 * seconds.
	 */
	private void loadUserProfile() {
		showLoading();
		startTimer();
		load();
	}

	private void startTimer() {
		// Pre-increment makes each timeout carry a new number, which handleMessage compares with
		// count.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIME_OUT, ++count), 15000);
	}

	private void load() {
		// mIsListening is set right after the request so onPause and doAfterLoad know a listener
		// must be removed.
		UserController.getInstance(this).getUserProfile(ProfileUserActivity.this, mUser);
		mIsListening = true;
	}

	private void showLoading() {
		mIsLoading = true;
		showLoadingTip(R.string.loading);
	}

	private void dismissLoading() {
		mIsLoading = false;
		dismissLoadingTip();
	}

	@Override
	protected void onCustomClick(View v) {
		switch (v.getId()) {
		// Preview opens only when the user has an icon id.
		case R.id.profile_user_imgbtn_photo:
			if (mUser != null && !Utils.isVoid(mUser.mIcon))
				previewImage();
			break;
		case R.id.profile_user_btn_add_friend:
		case R.id.profile_user_btn_cancel_friend:
			doAction();
			break;
		default:
			break;
		}
	}

	private void previewImage() {
		Intent intent = new Intent(this, ImageActivity.class);
		intent.putExtra("icon", mUser.mIcon);
		intent.putExtra("nickname", mUser.mNickName);
		startActivity(intent);

	}

	private void showSubmitting() {
		if (!isFinishing())
			TipHelper.showLoadingTip(this, R.string.submitting);
	}

	/**
	 * Friendship 0 sends an add request, 1 a confirm request, 3 asks first through a dialog; add
	 * and confirm disable the button until doAfterLoad re-enables it.
	 */
	private void doAction() {
		mBtnClicked = true;
		mIsLoading = true;
		startTimer();
		switch (mUser.mFriendship) {
		case 0:
			LogUtil.d("friendship", "FRIENDSHIP_TO_ADD");
			FriendController.getInstance(ProfileUserActivity.this).addFriend(
					ProfileUserActivity.this, mUser.mUid);
			showSubmitting();
			mAddFriendBtn.setClickable(false);
			break;
		case 1:
			LogUtil.d("friendship", "FRIENDSHIP_TO_CONFIRM");
			FriendController.getInstance(this).confirmFriend(this, mUser.mUid);
			showSubmitting();
			mAddFriendBtn.setClickable(false);
			break;
		case 3:
			LogUtil.d("friendship", "FRIENDSHIP_TO_CANCEL");
			// Nothing is submitted yet for a cancel, so the loading state is cleared;
			// doDeleteFriend sets it again once the dialog is accepted.
			mIsLoading = false;
			showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Called from the dialog's OK button; starts its own timeout because the one from doAction has
	 * already been neutralised.
	 */
	private void doDeleteFriend() {
		mIsLoading = true;
		startTimer();
		FriendController.getInstance(this).delFriend(ProfileUserActivity.this, mUser.mUid);
		showSubmitting();
		mCancelFriendBtn.setClickable(false);
	}

	private void showDialog() {
		if (mUser != null) {
			String tip = getString(R.string.profile_user_tip_friend_canceled, mUser.mNickName);
			mDeleteAlertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.profile_user_txt_friends_cancel).setMessage(tip)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mDeleteAlertDialog.dismiss();
							doDeleteFriend();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mDeleteAlertDialog.dismiss();
						}
					}).create();
			// Search is swallowed and back only closes the dialog, so neither key reaches the
			// activity while it is open.
			mDeleteAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean consumed = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						consumed = true;
						break;
					case KeyEvent.KEYCODE_BACK:
						consumed = true;
						dialog.dismiss();
						break;
					default:
						break;
					}
					return consumed;
				}
			});
			// Shown through the activity's managed dialogs; onCreateDialog hands back
			// mDeleteAlertDialog for this id.
			showDialog(DELETE_DIALOG);
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DELETE_DIALOG:
			dialog = mDeleteAlertDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A profile request in flight is abandoned here and marked for reload in onPostResume.
		if (mIsListening) {
			UserController.getInstance(ProfileUserActivity.this).removeListener(this);
			mIsListening = false;
			mReloadOnResume = true;
		}
		// Clearing mIsLoading makes any pending timeout ignore itself.
		mIsLoading = false;
		LogUtil.d(TAG, "onPause");
		TipHelper.dismiss();
		dismissLoadingTip();
	}

	@Override
	public void onGotUserProfile(UserModel user) {
		// mUser is replaced even on failure, so it may be null or carry an error number.
		mUser = user;
		// A non-zero mErrorNo is treated the same as a null result.
		if (user != null && user.mErrorNo == 0) {
			mHandler.sendEmptyMessage(MSG_PROFILE_LOADED);
		} else {
			mHandler.sendEmptyMessage(MSG_PROFILE_UNLOADED);
		}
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
		// The image listener is removed once the single fetch has reported back.
		mImageController.removeListener(this);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_IMAGE, bitmap));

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

	@Override
	public void onFriendAdded(String uid, boolean added) {
		// A failed add is reported as a server failure.
		mHandler.sendEmptyMessage(added ? MSG_FRIEND_ADDED : MSG_SERVER_FAILURE);

	}

	@Override
	public void onFriendDeleted(boolean deleted) {
		mHandler.sendEmptyMessage(deleted ? MSG_FRIEND_DELETED : MSG_SERVER_FAILURE);
	}

	@Override
	public void onFriendConfirmed(FriendRequestAdapter requestAdapter, boolean confirmed) {
		mHandler.sendEmptyMessage(MSG_FRIEND_CONFIRMED);
	}

	@Override
	public void onFriendIgnored(FriendRequestAdapter requestAdapter, boolean ignored) {
		mHandler.sendEmptyMessage(MSG_FRIEND_IGNORED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// Back after a friend action finishes with RESULT_OK and the uid plus current friendship
		// code so the caller can refresh its list.
		if (keyCode == KeyEvent.KEYCODE_BACK && mUser!=null && mBtnClicked) {
			Intent intent = new Intent();
			intent.putExtra("uid", mUser.mUid);
			intent.putExtra("friendship", mUser.mFriendship);
			setResult(RESULT_OK, intent);
			finish();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageController.removeListener(this);
		// Drops pending timeouts and delayed dismissals so none run after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		clean();
		LogUtil.d(TAG, "onDestroy");
	}

	/**
	 * Recycles all three bitmaps through CleanUtil and clears the references so they are not drawn
	 * again.
	 */
	private void clean() {
		CleanUtil.safeCleanBitmap(mDefaultPhoto);
		CleanUtil.safeCleanBitmap(mBitmap);
		CleanUtil.safeCleanBitmap(mThumbBitmap);

		mDefaultPhoto = null;
		mBitmap = null;
		mThumbBitmap = null;
	}

}
