/*
 * Shows the signed-in user's profile screen: nickname, gender, address, intro, ask/reply/good
 * counts, friends, medals, the current operations activity and the avatar, and lets the user
 * replace the avatar by camera or gallery. Profile data is taken from ProfileController's local
 * copy when it belongs to the current uid and no refresh was asked for. Otherwise a network
 * request is made, and its listener callbacks, like those for the avatar image and the operations
 * activity, only post messages to mHandler, which does every UI update, mostly through
 * doAfterLoad. A counter sent with a delayed message detects requests that took too long. A new
 * avatar goes from onActivityResult to a thumbnail preview and a file in the cache path, and from
 * there to updateProfile for upload.
 */
package com.baidu.weiwenda.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.AskController;
import com.baidu.weiwenda.controller.ImageController;
import com.baidu.weiwenda.controller.OPActivityController;
import com.baidu.weiwenda.controller.ProfileController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.OPActivityModel;
import com.baidu.weiwenda.model.ProfileModel;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.CleanUtil;
import com.baidu.weiwenda.utils.DialogUtils;
import com.baidu.weiwenda.utils.FileUtils;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.OutOfMemoryHandler;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;

import java.io.File;
import java.util.ArrayList;

public class ProfileActivity extends TitleActivity implements ProfileController.IProfileListener,
		OPActivityController.IOPActivityListener, ImageController.IImageListener {
	private static final String TAG = "ProfileActivity";
	private MyLogger mLogger = MyLogger.getLogger(TAG);
	/**
	 * Indices of the items in the avatar menu dialog, as received by onMenuItemClicked through the
	 * dialog's "which" argument.
	 */
	private final int MENU_FROM_CAMERA = 0;
	private final int MENU_FROM_GALLERY = 1;
	private final int MENU_FROM_DELETE_IMAGE = 2;

	private Dialog mPickImageDialog;
	private ImageButton mPhotoChangeImgBtn;
	private ImageButton mPhotoImgBtn;
	private TextView mNicknameTxt;
	private TextView mGenderTxt;
	private TextView mAddressTxt;
	private TextView mIntroTxt;
	private LinearLayout mEditLayout;
	private TextView mAskNumTxt;
	private TextView mReplyNumTxt;
	private TextView mCommentGoodNumTxt;
	private TextView mFriendsTxt;
	private TextView mNewFriendApplyTxt;
	private TextView mMedalTxt;
	private TextView mActivityTxt;
	private TextView mNewActivityTagTxt;
	private RelativeLayout mFriendsRelativeLayout;
	private RelativeLayout mFriendsAddRelativeLayout;
	private RelativeLayout mMedalRelativeLayout;
	private RelativeLayout mOpActivityRelativeLayout;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches on them and acts
	 * only when the result is RESULT_OK.
	 */
	private final int REQUEST_PROFILE_EDIT = 1;
	private final int REQUEST_CODE_FROM_CAMERA = 2;
	private final int REQUEST_CODE_FROM_GALLERY = 3;
	private final int REQUEST_PREVIEW_IMAGE = 4;
	private final int REQUEST_FIREND_LIST = 5;
	private final int REQUEST_OP_ACTIVITY = 6;
	private final int REQUEST_SETTINGS = 7;
	/**
	 * mBitmap holds the avatar bitmap that is currently shown; while it is non-null and
	 * mIsDefaultPhoto is false, tapping the avatar opens the preview screen instead of the pick
	 * menu. mThumbBitmap holds the scaled copy made from a downloaded image.
	 */
	private Bitmap mBitmap;
	private Bitmap mThumbBitmap;
	/**
	 * Full-size file the camera app writes into, taken from AskController before the capture
	 * starts.
	 */
	private String mCameraImagePath;
	/**
	 * Re-encoded copy of the chosen picture in the private cache directory; this is the path
	 * handed to updateProfile for upload.
	 */
	private String mCameraCachePath;// 用于提交的缓存

	private ImageController mImageController;
	/**
	 * Edge length in pixels of the avatar thumbnails, read from a dimension resource in onCreate.
	 */
	private int mPhotoSize;
	/**
	 * True while the placeholder drawable is shown; showDefaultPhoto sets it, and showPhoto and
	 * setupPreviewThumb clear it.
	 */
	private boolean mIsDefaultPhoto;
	private AskController mAskController;

	private Uri mImageUri;
	private ProfileModel mProfile;
	private OPActivityModel mOPActivity;
	private FinishActivityReceiver mReceiver;
	/**
	 * mIsLoading is true between showLoading and dismissLoading, and a timeout message acts only
	 * while it is still true. mIsLoaded is set by doAfterLoad; while it is false, onResume loads
	 * the profile again.
	 */
	private boolean mIsLoading = false;
	private boolean mIsLoaded = false;
	/**
	 * mIsListening is true only while this activity is registered with ProfileController, so the
	 * listener is removed just once. mIsRefresh makes the next loadProfile skip the local copy.
	 */
	private boolean mIsListening = false;
	private boolean mIsRefresh = false;

	/**
	 * Generation number of the network loads; each load increments it and tags its timeout message
	 * with the new value.
	 */
	private int count;

	private static final int MSG_PROFILE_LOADED = 0;
	private static final int MSG_PROFILE_UNLOADED = 1;
	private static final int MSG_OPACTIVITY_LOADED = 2;
	private static final int MSG_GET_IMAGE = 3;
	private static final int MSG_NETWORK_EXCEPTION = 4;
	private static final int MSG_SERVER_FAILURE = 5;
	private static final int MSG_TIME_OUT = 6;
	private static final int MSG_LOAD_PROFILE = 7;
	private static final int MSG_DISMISS_LOADING = 8;
	private static final int MSG_PHOTO_UPDATED = 9;

	private final long LOAD_DELAY = 1000L;
	/**
	 * Created on the activity's main thread, so controller callbacks that post here have their UI
	 * work run on that thread. Each message kind maps to one doAfterLoad flag set or to a single
	 * action.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROFILE_LOADED:
				LogUtil.d(TAG, "MSG_PROFILE_LOADED");
				doAfterLoad(true, null, true, false, true, true);
				break;
			case MSG_PROFILE_UNLOADED:
				LogUtil.d(TAG, "MSG_PROFILE_UNLOADED");
				doAfterLoad(true, R.string.profile_tip_unloaded, false, false,
						false, true);
				break;
			case MSG_OPACTIVITY_LOADED:
				LogUtil.d(TAG, "MSG_OPACTIVITY_LOADED");
				doAfterLoad(false, null, false, true, true, false);
				break;
			case MSG_GET_IMAGE:
				LogUtil.d(TAG, "MSG_OPACTIVITY_LOADED");
				dismissLoading();
				showPhoto(msg.obj);
				break;
			case MSG_NETWORK_EXCEPTION:
				LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
				doAfterLoad(true, R.string.alert_network_unavailable, false,
						false, false, true);
				OPActivityController.getInstance(ProfileActivity.this)
						.removeListener(ProfileActivity.this);
				break;
			case MSG_SERVER_FAILURE:
				LogUtil.d(TAG, "MSG_SERVER_FAILURE");
				doAfterLoad(true, R.string.server_error, false, false, false,
						true);
				OPActivityController.getInstance(ProfileActivity.this)
						.removeListener(ProfileActivity.this);
				break;
			case MSG_TIME_OUT:
				// A timeout counts only if no newer load has started and loading is still in
				// progress. Example: load 1 posts a timeout tagged 1, then a refresh makes count
				// 2; when the tag-1 message arrives, 1 != 2 and it is ignored.
				int currentCount = (Integer) msg.obj;
				if (currentCount == count && mIsLoading) {
					LogUtil.d(TAG, "MSG_TIME_OUT");
					doAfterLoad(true, R.string.time_out, false, false, false,
							true);
					OPActivityController.getInstance(ProfileActivity.this)
							.removeListener(ProfileActivity.this);
					if (mIsRefresh) {
						mIsRefresh = false;
					}
					// Clears any loading tip that a later step may still show, 15 seconds after
					// the timeout was handled.
					mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 15000);
				}
				break;
			case MSG_LOAD_PROFILE:
				loadProfile();
				break;
			case MSG_DISMISS_LOADING:
				TipHelper.dismiss();
				break;
			case MSG_PHOTO_UPDATED:
				// onProfileUpdated boxes its boolean into msg.obj, so this cast matches that
				// sender.
				boolean success = (Boolean) msg.obj;
				disableLeftLoading();
				showToast(getString(success ? R.string.profile_photo_uploaded
						: R.string.profile_photo_upload_fail));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses msg.obj as the new mBitmap only when it is a Bitmap; otherwise the previous mBitmap is
	 * scaled again. mIsDefaultPhoto is cleared even when the object is null.
	 */
	private void showPhoto(Object objPhoto) {
		mIsDefaultPhoto = false;
		if (objPhoto != null) {
			if (objPhoto instanceof Bitmap) {
				mBitmap = (Bitmap) objPhoto;
			}
			if (mBitmap != null) {
				mThumbBitmap = BitmapUtil.extractThumbnail(mBitmap, mPhotoSize,
						mPhotoSize, 1);
				mPhotoImgBtn.setImageBitmap(mThumbBitmap);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		// getDimension returns a float in pixels, and the cast truncates it.
		mPhotoSize = (int) getResources().getDimension(R.dimen.profile_img_size);
		setupViews();
		// Clears the text and counters before any load, so values from an earlier session are not
		// seen while the new profile is still loading.
		preShowProfile();
		mAskController = AskController.newInstance(this);
		LogUtil.d(TAG, "onCreate");
		registerReceiver();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.d(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
		// The first resume, or a resume after a failed load, starts a load. When launched with the
		// "from" extra set to "activate", the load is delayed by LOAD_DELAY through
		// MSG_LOAD_PROFILE.
		if (!mIsLoaded) {
			showLoading();
			if (isFromActivate()) {
				mHandler.sendEmptyMessageDelayed(MSG_LOAD_PROFILE, LOAD_DELAY);
				LogUtil.d(TAG, "from activate");
			} else {
				loadProfile();
			}
		} else {
			// After a successful load, a profile with no uid, or a uid different from the
			// signed-in one, triggers a forced refresh. In the second case the stale values are
			// cleared first.
			if (mProfile != null) {
				if (Utils.isVoid(mProfile.mUid)) {
					onLeftBtnClick();
				} else if (!mProfile.mUid.equals(LoginHelper.getUid(this))) {// 用户已切换
					preShowProfile();
					onLeftBtnClick();
				}
			}
		}

	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleText(R.string.profile_txt_title);
		setBtnResource(R.drawable.btn_title_refresh_selector,
				R.drawable.btn_title_more_selector);
		setBtnVisibility(View.GONE, View.VISIBLE);

		mPhotoImgBtn = (ImageButton) findViewById(R.id.profile_imgbtn_photo);
		mPhotoImgBtn.setScaleType(ImageView.ScaleType.CENTER);
		mPhotoChangeImgBtn = (ImageButton) findViewById(R.id.profile_imgbtn_add_photo);

		mNicknameTxt = (TextView) findViewById(R.id.profile_txt_nickname);
		mGenderTxt = (TextView) findViewById(R.id.profile_txt_gender);
		mAddressTxt = (TextView) findViewById(R.id.profile_txt_address);
		mIntroTxt = (TextView) findViewById(R.id.profile_txt_intro);
		mIntroTxt.setEllipsize(TextUtils.TruncateAt.END);
		mEditLayout = (LinearLayout) findViewById(R.id.profile_layout_edit);

		mAskNumTxt = (TextView) findViewById(R.id.profile_txt_ask_num);
		mReplyNumTxt = (TextView) findViewById(R.id.profile_txt_answer_num);
		mCommentGoodNumTxt = (TextView) findViewById(R.id.profile_txt_comment_good_num);

		mFriendsTxt = (TextView) findViewById(R.id.profile_txt_friends);
		mNewFriendApplyTxt = (TextView) findViewById(R.id.profile_txt_new_friend_apply);
		mNewFriendApplyTxt.setOnClickListener(this);
		mMedalTxt = (TextView) findViewById(R.id.profile_txt_medal);
		mActivityTxt = (TextView) findViewById(R.id.profile_txt_activity);
		mNewActivityTagTxt = (TextView) findViewById(R.id.profile_txt_activity_new);

		mFriendsRelativeLayout = (RelativeLayout) findViewById(R.id.profile_layout_friends);
		mFriendsAddRelativeLayout = (RelativeLayout) findViewById(R.id.profile_layout_friends_add);
		mMedalRelativeLayout = (RelativeLayout) findViewById(R.id.profile_layout_medal);
		mOpActivityRelativeLayout = (RelativeLayout) findViewById(R.id.profile_layout_op_activity);

		mFriendsRelativeLayout.setOnClickListener(this);
		mFriendsAddRelativeLayout.setOnClickListener(this);
		mMedalRelativeLayout.setOnClickListener(this);
		mOpActivityRelativeLayout.setOnClickListener(this);

		mActivityTxt.setText(getString(R.string.profile_txt_activity,
				getString(R.string.profile_txt_op_activity_empty)));

		mImageController = new ImageController(this, true);

		mPhotoImgBtn.setOnClickListener(this);
		mPhotoChangeImgBtn.setOnClickListener(this);
		mEditLayout.setOnClickListener(this);
	}

	/**
	 * Builds the path camera2.jpg inside the app's private "cache" directory from getDir. When
	 * that directory is missing it returns an empty string, and the later exists() checks on that
	 * path fail.
	 */
	public String getCameraCachePath() {
		File appPath = getDir("cache", MODE_PRIVATE);
		return appPath.isDirectory() && appPath.exists() ? appPath.toString()
				+ FileUtils.PATH_SEPARATOR + "camera" + 2 + ".jpg" : "";
	}

	@Override
	protected void onLeftBtnClick() {
		// Setting mIsRefresh before loadProfile makes it bypass the local copy and fetch from the
		// network.
		mIsRefresh = true;
		enableLeftLoading();
		loadProfile();
	}

	@Override
	protected void onRightBtnClick() {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivityForResult(i, REQUEST_SETTINGS);
	}

	/**
	 * Lets a broadcast with this action close the screen; the receiver is unregistered in
	 * onDestroy.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("com.baidu.weiwenda.ACTIVITY_FINISH");
		mReceiver = new FinishActivityReceiver();
		registerReceiver(mReceiver, filter);
	}

	class FinishActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	private void unRegisterReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Resolves the string resource and delegates. Callers that pass a literal null tip reach the
	 * String overload directly.
	 */
	private void doAfterLoad(boolean isDismissDialog, int resId,
			boolean isShowProfile, boolean isShowOPActivity,
			boolean isLoaded, boolean isRemoveListener) {
		doAfterLoad(isDismissDialog, getString(resId), isShowProfile,
				isShowOPActivity, isLoaded, isRemoveListener);
	}

	/**
	 * Each flag enables one step: dismiss the loading tip, toast the tip, render the profile,
	 * render the operations activity, or drop the profile listener. isLoaded is always written, so
	 * an error message resets it to false and the next onResume reloads.
	 */
	private void doAfterLoad(boolean isDismissDialog, String tip,
			boolean isShowProfile, boolean isShowOPActivity,
			boolean isLoaded, boolean isRemoveListener) {
		if (isDismissDialog) {
			dismissLoading();
		}
		if (!Utils.isVoid(tip)) {
			showToast(tip);
		}
		if (isShowProfile) {
			showProfile();
			dismissLoading();
		}
		// Checking mIsListening keeps removeListener from running when onPause or an earlier
		// message has already removed it.
		if (isRemoveListener && mIsListening) {
			ProfileController.getInstance(this).removeListener(this);
			mIsListening = false;
		}
		if (isShowOPActivity) {
			showOPActivity();
		}
		mIsLoaded = isLoaded;
	}

	/**
	 * The title falls back to the "empty" string when there is no activity or it has no id, and to
	 * the "new" string when it has an id but no title.
	 */
	private void showOPActivity() {
		String opActivityTitle;
		if (mOPActivity == null || Utils.isVoid(mOPActivity.mId)) {
			opActivityTitle = getString(R.string.profile_txt_op_activity_empty);
		} else {
			opActivityTitle = Utils.isVoid(mOPActivity.mTitle) ? getString(R.string.profile_txt_op_activity_new)
					: mOPActivity.mTitle;
		}
		mActivityTxt.setText(opActivityTitle);
		// The "new" tag is shown only for an existing activity the user has not enrolled in.
		mNewActivityTagTxt
				.setVisibility(mOPActivity != null
						&& !Utils.isVoid(mOPActivity.mId)
						&& !mOPActivity.mEnrolled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Renders the profile only when the server reported no error and the user is still signed in;
	 * otherwise it shows the not-logged-in tip unless the activity is finishing.
	 */
	private void showProfile() {
		if (mProfile != null) {
			if (mProfile.mErrorNo == 0 && LoginHelper.isLogin(this)) {
				mNicknameTxt.setText(mProfile.mNickName);
				// mSex is used directly as an index into gender_array, so it must lie within that
				// array's bounds.
				mGenderTxt.setText(getResources().getStringArray(
						R.array.gender_array)[mProfile.mSex]);
				// The address text is set only when both province and city are present; otherwise
				// the label keeps its earlier text.
				if (!Utils.isVoid(mProfile.mProvince)
						&& !Utils.isVoid(mProfile.mCity)) {
					mAddressTxt.setText(getString(
							R.string.profile_txt_address, mProfile.mProvince,
							mProfile.mCity));
				}
				if (!Utils.isVoid(mProfile.mIntro)) {
					mIntroTxt.setText(mProfile.mIntro);
				} else {
					mIntroTxt.setText(R.string.profile_default_intro);
				}

				mAskNumTxt.setText(getString(R.string.profile_txt_ask_num,
						mProfile.mAskNum));
				mReplyNumTxt.setText(getString(R.string.profile_txt_reply_num,
						mProfile.mReplyNum));
				mCommentGoodNumTxt.setText(getString(
						R.string.profile_txt_comment_good_num, mProfile.mGoodNum));

				mFriendsTxt.setText(getString(R.string.profile_txt_friends,
						mProfile.mFriendNum));
				mNewFriendApplyTxt.setText(mProfile.mNewFriendApply + "");
				mNewFriendApplyTxt
						.setVisibility(mProfile.mNewFriendApply > 0
								? View.VISIBLE
								: View.GONE);

				int acquired = countAvailableMedalNum();
				int notAcquired = countUnavailableMedalNum();
				String acquiredStr = getString(
						R.string.profile_txt_medal_acquired, acquired);
				String notAcquiredStr = getString(
						R.string.profile_txt_medal_not_acquired, notAcquired);
				// When no medal is missing, only the acquired part is shown.
				if (notAcquired > 0) {
					mMedalTxt.setText(acquiredStr + notAcquiredStr);
				} else {
					mMedalTxt.setText(acquiredStr);
				}
				// The avatar is requested last, after the text fields are filled.
				loadPhoto();
			} else if (!isFinishing()) {
				TipHelper.showImageTipByToast(this,
						R.string.login_not_loged);
			}
		}
	}

	private void preShowProfile() {
		mNicknameTxt.setText("");// 不显示上次登录用户的信息
		showDefaultPhoto();

		mAskNumTxt.setText(getString(R.string.profile_txt_ask_num, 0));
		mReplyNumTxt.setText(getString(R.string.profile_txt_reply_num, 0));
		mCommentGoodNumTxt.setText(getString(
				R.string.profile_txt_comment_good_num, 0));

		mFriendsTxt.setText(getString(R.string.profile_txt_friends, 0));
		mNewFriendApplyTxt.setVisibility(View.GONE);

		mNewActivityTagTxt.setVisibility(View.GONE);

		mMedalTxt.setText(getString(R.string.profile_txt_medal_acquired, 0));
	}

	/**
	 * The icon id from the profile is turned into an image address. A cached bitmap is shown at
	 * once; on a cache miss an async request is started and this activity listens until
	 * onGetImage. With no icon id, the placeholder is shown.
	 */
	private void loadPhoto() {
		if (mProfile != null && !Utils.isVoid(mProfile.mIcon)) {
			String imgContainer = mProfile.mIcon;
			String urlString = "http://imgsrc.example:80/appno/abpic/item/"
					+ imgContainer + ".jpg";
			Bitmap pic = mImageController.getCacheImage(urlString);
			if (pic != null) {
				showPhoto(pic);
				dismissLoading();
			} else {
				mImageController.asyncGetImage(urlString);
				mImageController.addListener(this);
			}
		} else {
			showDefaultPhoto();
		}
	}

	/**
	 * Medals not yet acquired: the countMedals total minus the countAvailableMedalNum count.
	 */
	private int countUnavailableMedalNum() {
		return countMedals() - countAvailableMedalNum();
	}

	/**
	 * Returns the index of the first category whose mGoodLimit exceeds mGoodNum, which is the
	 * number of leading categories that reached their limit. It returns the full size when all
	 * did, and 0 for a null or empty list. Example: (limit,num) pairs (5,7),(20,3),(20,15) give 1.
	 * It needs a non-null mProfile.
	 */
	private int countAvailableMedalNum() {
		int count = 0;
		ArrayList<CategoryGood> cateGoods = mProfile.mCateGood;
		if (cateGoods != null) {
			int size = cateGoods.size();
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					CategoryGood cateGood = cateGoods.get(i);
					if (cateGood.mGoodLimit > cateGood.mGoodNum) {
						return i;
					}
				}
				return size;
			}
		}
		return count;
	}

	/**
	 * Starts from the list size and subtracts one for each category below its limit with fewer
	 * than 10 goods. Example: (5,7),(20,3),(20,15) gives 3-1=2, so with 1 available, 1 is shown as
	 * not acquired. It needs a non-null mProfile.
	 */
	public int countMedals() {
		int count = 0;
		ArrayList<CategoryGood> cateGoods = mProfile.mCateGood;
		if (cateGoods != null) {
			count = cateGoods.size();
			for (int i = 0, size = count; i < size; i++) {
				CategoryGood cateGood = cateGoods.get(i);
				if (cateGood.mGoodLimit <= cateGood.mGoodNum) {
					continue;
				}
				if (cateGood.mGoodNum < 10) {
					count--;
				}
			}
		}
		return count;
	}

	private void showToast(String tip) {
		if (!isFinishing()) {
			TipHelper.showTipByLongToast(this, tip);
		}
	}

	private void showLoadingTip(int resId) {
		if (!isFinishing()) {
			TipHelper.showLoadingTip(this, resId);
		}
	}

	/**
	 * When the user is signed out, it only shows a tip and stops the title spinner. Otherwise the
	 * profile comes from the local copy or the network, and the operations activity is requested
	 * in both cases.
	 */
	private void loadProfile() {
		if (!LoginHelper.isLogin(this)) {
			if (!isFinishing()) {
				TipHelper.showImageTipByToast(this,
						R.string.login_not_loged);
			}
			disableLeftLoading();
		} else {
			LogUtil.d(TAG, "loadProfile");
			ProfileModel profile = ProfileController.getInstance(this)
					.getProfileLocal();
			
			// The local copy is used only when no refresh was requested and its uid equals the
			// signed-in uid, so another account's cached data is never shown.
			if (!mIsRefresh && profile != null && !Utils.isVoid(profile.mUid) && 
					profile.mUid.equals(LoginHelper.getUid(this))) {
				mProfile = profile;
				LogUtil.d("Profile is get from local.");
				showProfile();
				dismissLoading();
				mIsLoaded = true;
			} else {
				// mIsRefresh is reset here, so one button press forces only one network load.
				mIsRefresh = false;
				load();
				showLoading();
				// Each network load increments count and schedules its own 15-second timeout
				// tagged with the new value.
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_TIME_OUT, ++count),
						15000);
			}

			loadOPActivity();
		}
	}

	private boolean isFromActivate() {
		String fromStr = getIntent().getStringExtra("from");
		return "activate".equals(fromStr);
	}

	private void loadOPActivity() {
		OPActivityController.getInstance(this).getOPActivity(this);
	}

	/**
	 * Registers this activity as the profile listener through getProfile, and records that the
	 * listener must be removed later.
	 */
	private void load() {
		ProfileController.getInstance(this).getProfile(this);
		mIsListening = true;
	}

	private void showLoading() {
		mIsLoading = true;
		enableLeftLoading();
		showLoadingTip(R.string.loading);
	}

	private void dismissLoading() {
		mIsLoading = false;
		disableLeftLoading();
		TipHelper.dismiss();
	}

	/**
	 * Profile edit, friend list, friend apply list and operations activity screens are opened for
	 * a result so that this screen can refresh on return. The friend add and medal screens are
	 * started without one.
	 */
	@Override
	protected void onCustomClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.profile_imgbtn_photo:
		case R.id.profile_imgbtn_add_photo:
			pickImage();
			break;
		case R.id.profile_layout_edit:
			intent = new Intent(this, ProfileEditActivity.class);
			if (mProfile != null) {
				intent.putExtra("profile", mProfile.getStringMap());
			}
			startActivityForResult(intent, REQUEST_PROFILE_EDIT);
			break;
		case R.id.profile_layout_friends:
			intent = new Intent(this, FriendListActivity.class);
			intent.putExtra("code", "freind_list");
			// With no profile loaded yet, 0 new friend applications are passed.
			intent.putExtra("new_fri_apply", mProfile == null ? 0 : mProfile.mNewFriendApply);
			startActivityForResult(intent, REQUEST_FIREND_LIST);
			break;
		case R.id.profile_txt_new_friend_apply:
			intent = new Intent(this, FriendListActivity.class);
			intent.putExtra("code", "apply_list");
			startActivityForResult(intent, REQUEST_FIREND_LIST);
			break;
		case R.id.profile_layout_friends_add:
			intent = new Intent(this, FriendAddActivity.class);
			startActivity(intent);
			break;
		case R.id.profile_layout_medal:
			intent = new Intent(this, MedalActivity.class);
			intent.putExtra("cate_good",
					mProfile == null ? null : mProfile.mCateGood);
			startActivity(intent);
			break;
		case R.id.profile_layout_op_activity:
			intent = new Intent(this, OpActivityActivity.class);
			startActivityForResult(intent, REQUEST_OP_ACTIVITY);
			break;
		}
	}

	/**
	 * Both listeners are removed so that no callbacks arrive while the screen is hidden. mIsLoaded
	 * is left unchanged, so an unfinished load restarts in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(TAG, "onPause");
		if (mIsListening) {
			ProfileController.getInstance(this).removeListener(this);
			mIsListening = false;
		}
		OPActivityController.getInstance(this).removeListener(this);
		dismissLoading();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageController.removeListener(this);
		// Removing every pending message stops delayed loads, timeouts and tip dismissals from
		// running after destroy.
		mHandler.removeCallbacksAndMessages(null);
		clean();
		unRegisterReceiver();
		LogUtil.d(TAG, "onDestroy");
	}

	private void clean() {
		CleanUtil.safeCleanBitmap(mBitmap);
		CleanUtil.safeCleanBitmap(mThumbBitmap);
		mBitmap = null;
		mThumbBitmap = null;
	}

	/**
	 * A real avatar opens the preview screen. Otherwise the pick menu is shown; it is built on
	 * first use and reused afterwards.
	 */
	private void pickImage() {
		if (mBitmap != null && !mIsDefaultPhoto) {
			gotoViewImage();
		} else {
			if (mPickImageDialog != null) {
				mPickImageDialog.show();
			} else {
				mPickImageDialog = DialogUtils.getMenuDialog(
						this,
						"编辑头像",
						new String[] { "拍照", "相册选取" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onMenuItemClicked(which);
							}
						});
				mPickImageDialog.show();
			}
		}
	}

	/**
	 * The cache path is passed even when empty; in that case the profile's icon id is added so
	 * that the preview can show the downloaded image instead.
	 */
	private void gotoViewImage() {
		Intent i = new Intent(this, PreviewImageActivity.class);
		i.putExtra("preview_image", mCameraCachePath);
		if (Utils.isVoid(mCameraCachePath)) {
			i.putExtra("icon", mProfile == null ? "" : mProfile.mIcon);
		}
		startActivityForResult(i, REQUEST_PREVIEW_IMAGE);
	}

	private void onMenuItemClicked(final int aItemIndex) {
		switch (aItemIndex) {
		case MENU_FROM_CAMERA:
			getPreviewFromCamera();
			break;

		case MENU_FROM_GALLERY:
			getPreviewFromGallery();
			break;

		case MENU_FROM_DELETE_IMAGE:
			deletePhoto();
			deletePreviewImage();
			break;

		default:
			break;
		}
	}

	/**
	 * The capture needs external storage and a path from AskController; otherwise a toast is shown
	 * and nothing starts.
	 */
	private void getPreviewFromCamera() {
		if (!FileUtils.isSdcardAvailable()) {
			showToast("没有SDCAR卡，拍照功能不可用哦");
			return;
		}

		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String imagePath = mAskController.getCurrnetImagePath();
		if (StringUtils.isEmpty(imagePath)) {
			showToast("无法创建图片文件，请复试哦");
			return;
		}
		mCameraImagePath = imagePath;
		File out = new File(mCameraImagePath);
		// An earlier file at this path is removed first, so an old picture is not decoded as the
		// new one if the camera writes nothing.
		if (out.exists()) {
			out.delete();
		}
		mImageUri = Uri.fromFile(out);
		mLogger.d("+++getPreviewFromCamera,imagePath:" + imagePath + ",mImageUri:"
				+ mImageUri.toString());
		// EXTRA_OUTPUT makes the camera app write the full-size image to this file instead of
		// returning only a small thumbnail.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		startActivityForResult(imageCaptureIntent, REQUEST_CODE_FROM_CAMERA);
	}

	private void getPreviewFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_CODE_FROM_GALLERY);
	}

	private void deletePreviewImage() {
		mPhotoImgBtn.setScaleType(ImageView.ScaleType.CENTER);
		if (mBitmap != null) {
			CleanUtil.safeCleanBitmap(mBitmap);
			mBitmap = null;
		}
		showDefaultPhoto();
	}

	private void deletePhoto() {
		ProfileController.getInstance(this).deletePhoto(this);
	}

	/**
	 * Results other than RESULT_OK, such as a cancelled picker, are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PROFILE_EDIT:
				// After an edit, the profile is fetched from the network after LOAD_DELAY, not
				// read from the local copy.
				mIsRefresh = true;
				mHandler.sendEmptyMessageDelayed(MSG_LOAD_PROFILE, LOAD_DELAY);
				break;
			case REQUEST_CODE_FROM_CAMERA:
				// The cache path must be set before the handler runs, because the handler writes
				// and checks that file.
				mCameraCachePath = getCameraCachePath();
				handleCameraResult(data);
				break;
			case REQUEST_CODE_FROM_GALLERY:
				mCameraCachePath = getCameraCachePath();
				handleGalleryResult(data);
				break;
			// An OK result from the preview screen deletes the avatar on the server through
			// ProfileController and resets the local image to the placeholder.
			case REQUEST_PREVIEW_IMAGE:
				deletePhoto();
				deletePreviewImage();
				break;
			case REQUEST_FIREND_LIST:
				refreshFriendData(data);
				break;
			case REQUEST_OP_ACTIVITY:
				refreshOPActivity(data);
				break;
			case REQUEST_SETTINGS:
				LogUtil.d(TAG, "REQUEST_SETTINGS");
				break;
			}
		}
	}

	/**
	 * The "new" tag is updated only when the returned intent reports "loaded". A missing "isjoin"
	 * extra counts as joined, which hides the tag.
	 */
	private void refreshOPActivity(Intent i) {
		boolean isLoaded = i.getBooleanExtra("loaded", false);
		boolean isJoined = i.getBooleanExtra("isjoin", true);
		if (isLoaded) {
			mNewActivityTagTxt.setVisibility(isJoined ? View.GONE : View.VISIBLE);
		}
		if (mOPActivity != null) {
			mOPActivity.mEnrolled = isJoined;
		}
	}

	/**
	 * -1 stands for an extra that was not returned; in that case the stored profile value is kept,
	 * and the views show the profile's numbers, or 0 without a profile.
	 */
	private void refreshFriendData(Intent data) {
		if (data != null) {
			int friendNum = data.getIntExtra("friendnum", -1);
			int newFriApply = data.getIntExtra("new_fri_apply", -1);
			if (mProfile != null) {
				if (friendNum >= 0) {
					mProfile.mFriendNum = friendNum;
				}
				if (newFriApply >= 0) {
					mProfile.mNewFriendApply = newFriApply;
				}
			}
			friendNum = friendNum < 0 ? 0 : friendNum;
			newFriApply = newFriApply < 0 ? 0 : newFriApply;
			mFriendsTxt.setText(getString(R.string.profile_txt_friends,
					mProfile == null ? 0 : mProfile.mFriendNum));
			if (friendNum >= 0) {
				mNewFriendApplyTxt.setText((mProfile == null
						? 0
						: mProfile.mNewFriendApply) + "");
			}
			if (newFriApply >= 0) {
				mNewFriendApplyTxt
						.setVisibility(mProfile == null || mProfile.mNewFriendApply <= 0
								? View.GONE
								: View.VISIBLE);
			}
		}
	}

	/**
	 * Decodes the full-size capture, shows its thumbnail, writes the upload copy, and uploads only
	 * if that copy exists. If decoding fails or runs out of memory, the small bitmap in the
	 * result's "data" extra is shown instead, and nothing is uploaded.
	 */
	private void handleCameraResult(Intent data) {
		if (!StringUtils.isEmpty(mCameraImagePath)) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(mCameraImagePath);
			} catch (java.lang.OutOfMemoryError er) {
				OutOfMemoryHandler.handle();
				LogUtil.e("OutOfMemoryError", "OOM in ProfileActivity.handleCameraResult : " + er.getMessage());
			}
			if (bitmap != null) {
				mLogger.d("+++camera get ok!");
				recycleBitmap();
				setupPreviewThumb(bitmap);
				// Creates the compressed upload file from the capture; on failure that file is
				// deleted, which makes the existence check below show the failure toast.
				setupCommitThumb(mCameraImagePath);
				if (new File(mCameraCachePath).exists()) {
					updatePhoto();
				} else {
					showToast(getString(R.string.profile_photo_upload_fail));
				}
				LogUtil.d("askmCameraImagePath", "path:" + mCameraImagePath);
				LogUtil.d("logpath", "ask:camera:path: " + mCameraCachePath);
			} else {
				final Bundle extras = data == null ? null : data.getExtras();
				Bitmap pBmp = extras == null ? null : (Bitmap) extras.get("data");
				if (pBmp != null) {
					recycleBitmap();
					setupPreviewThumb(pBmp);
				}
			}
		}
	}

	/**
	 * The picture at the returned content Uri is decoded into a bitmap, written to the cache path,
	 * passed through filterFileImage, and uploaded unless filtering throws. An OutOfMemoryError at
	 * any step ends the handling.
	 */
	private void handleGalleryResult(Intent data) {
		Uri imgUri = data.getData();
		LogUtil.d("++handleGalleryResult,uri: " + imgUri.toString());
		try {
			Bitmap bitmap = BitmapUtil.createBitmap(this, imgUri, 600);
			if (bitmap != null) {
				// The old cache file is removed before the new write.
				deleteCacheFile();
				String imagePath = BitmapUtil.writeToFile(bitmap,
						mCameraCachePath);
				if (!Utils.isVoid(imagePath)) {
					// The bitmap is written to the file before setupPreviewThumb, because that
					// call may recycle it.
					setupPreviewThumb(bitmap);
					File f = new File(imagePath);
					boolean filtered = true;
					if (f.exists()) {
						try {
							BitmapUtil.filterFileImage(mCameraCachePath, 50);
						} catch (Exception er) {
							LogUtil.e(TAG, "filterFileImage failed: " + er.getMessage());
							filtered = false;
						}
					}
					if (filtered) {
						updatePhoto();
					} else {
						showToast(getString(R.string.profile_photo_upload_fail));
					}
				}
			}
		} catch (java.lang.OutOfMemoryError e) {
			OutOfMemoryHandler.handle();
		}
	}

	/**
	 * The new photo path and the update flag are set on the loaded profile, and the whole model is
	 * sent. Without a loaded profile nothing is uploaded and no tip is shown. The result comes
	 * back through onProfileUpdated.
	 */
	private void updatePhoto() {
		LogUtil.d(TAG, "update");
		if (mProfile != null) {
			mProfile.mPhotoPath = mCameraCachePath;
			mProfile.mUpdatePhoto = true;
			LogUtil.d("updatephoto", mProfile.mPhotoPath);
			enableLeftLoading();
			showLoadingTip(R.string.profile_photo_uploading);
			ProfileController.getInstance(this).updateProfile(mProfile, this);
		}
	}

	/**
	 * Replaces mBitmap with a scaled copy. The source bitmap is recycled when the copy is a
	 * different object, so callers must not use it afterwards.
	 */
	private void setupPreviewThumb(Bitmap bitmap) {
		mIsDefaultPhoto = false;
		mBitmap = BitmapUtil.extractThumbnail(bitmap, mPhotoSize, mPhotoSize,
				1);
		if (mBitmap != null) {
			mPhotoImgBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mPhotoImgBtn.setImageBitmap(mBitmap);
			if (mBitmap != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	private void showDefaultPhoto() {
		mIsDefaultPhoto = true;
		mPhotoImgBtn.setImageResource(R.drawable.ic_profile_img_default);
	}

	/**
	 * Deletes any earlier upload file, then writes a filtered copy of the capture to
	 * mCameraCachePath. If that throws, the partial file is deleted so that no half-written image
	 * is uploaded.
	 */
	private void setupCommitThumb(String imagePath) {
		if (!StringUtils.isEmpty(imagePath)) {
			File f = new File(mCameraImagePath);
			if (f.exists()) {
				deleteCacheFile();
				try {
					BitmapUtil.filterFileImage(imagePath, mCameraCachePath, 50);
				} catch (Exception er) {
					LogUtil.e(TAG, "setupCommitThumb failed: " + er.getMessage());
					deleteCacheFile();
				}
			}
		}
	}

	/**
	 * Recycles the current avatar bitmap before a new one replaces it, and clears the reference in
	 * every case.
	 */
	private void recycleBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	private void deleteCacheFile() {
		File cachedFile = new File(mCameraCachePath);
		if (cachedFile.exists()) {
			cachedFile.delete();
		}
	}

	/**
	 * A null model or a non-zero error number counts as unloaded. The model is stored before the
	 * message is posted, so the handler reads it through mProfile.
	 */
	@Override
	public void onGotProfile(ProfileModel model) {
		mProfile = model;
		if (model != null && model.mErrorNo == 0) {
			mHandler.sendEmptyMessage(MSG_PROFILE_LOADED);
		} else {
			mHandler.sendEmptyMessage(MSG_PROFILE_UNLOADED);
		}
	}

	@Override
	public void onProfileUpdated(boolean success) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_PHOTO_UPDATED, success));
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
	 * Listening stops after the first image, and the bitmap is passed on to MSG_GET_IMAGE for
	 * display.
	 */
	@Override
	public void onGetImage(ImageRequestAdapter requestAdapter, Bitmap bitmap) {
		mImageController.removeListener(this);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_IMAGE, bitmap));
	}

	/**
	 * A back-key press (ACTION_DOWN) is reported as not handled and never reaches the superclass;
	 * the key's release and all other key events go through super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The model is stored before MSG_OPACTIVITY_LOADED is posted; that message renders it and
	 * marks the screen as loaded.
	 */
	@Override
	public void onOPActivityGot(OPActivityModel model) {
		mOPActivity = model;
		mHandler.sendEmptyMessage(MSG_OPACTIVITY_LOADED);
	}

	@Override
	public void onOPActivityJoined(boolean isSuccess) {
	}
}
