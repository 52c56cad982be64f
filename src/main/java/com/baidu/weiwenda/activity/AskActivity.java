/*
 * Runs the screen for composing and submitting a question. The user attaches an image from the
 * camera or the gallery, writes a message of up to 120 characters, picks a category, and targets
 * either an audience (sex and age options) or chosen friends. Each image is turned into a preview
 * thumbnail held in mImageBitmap, and a compressed copy is written to the single cache path from
 * AskController; that copy is the file that gets uploaded. On commit, the input is validated and
 * an AskModel goes to AskController along with a callback and a 20-second timeout message. The
 * callback and the friend-count result both come back through mHandler, which hides the loading
 * overlay and then either shows an error or resets the form.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.config.Config;
import com.baidu.weiwenda.controller.AskController;
import com.baidu.weiwenda.controller.FriendController;
import com.baidu.weiwenda.controller.LocalController;
import com.baidu.weiwenda.model.AskModel;
import com.baidu.weiwenda.model.FriendListModel;
import com.baidu.weiwenda.model.TotalCountModel;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.CleanUtil;
import com.baidu.weiwenda.utils.DialogUtils;
import com.baidu.weiwenda.utils.FileUtils;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.net.util.HttpUtils;
import com.baidu.weiwenda.utils.OutOfMemoryHandler;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;
import com.baidu.weiwenda.widget.LoadingTextView;
import com.baidu.weiwenda.widget.ResizeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * When the activity is hosted in a MainTabActivity (found through getParent), keyboard changes and
 * the answer tip are passed on to that parent.
 */
public class AskActivity extends TitleActivity {
	
	private MyLogger mLogger = MyLogger.getLogger("AskActivity");
	
	/**
	 * Enforced by an InputFilter.LengthFilter in setupViews, so the words-left counter never goes
	 * below 0.
	 */
	private static final int MAX_MESSAGE_LEN = 120;
	/**
	 * checkQuestionInfo rejects a message whose length is at most this value, so a message needs 3
	 * or more characters after empty lines are filtered out.
	 */
	private static final int MIN_MESSAGE_LEN = 2;
	
	
	private AskController mAskController;
	
	/*new views*/
	ScrollView mScrollView;
	
	LinearLayout mTopLayout;

	TextView mBtnSendPeoples;
	View 	mBtnSendFriends;
	
	TextView mTvSendPeopleTip;
	TextView mTvSendFriendTip;
	
	ImageView mIvImage;

	ImageView mMagnifier;

	EditText mEtMessage;
	TextView mTvWordsLeft;
	
	TextView mTvSendCategory;
	
	TextView mTvTitle;
	
	Button mBtnCommit;
	Button mBtnHelp;
	
	/**
	 * Its resize callback reports whether the soft keyboard is shown, which drives
	 * onKeyboardStateChanged.
	 */
	ResizeLayout mMainLayout;
	
	private boolean mIsKeyboardOpen;
	
	/**
	 * A first-boot overlay that setupViews shows once; tapping it hides it through onCustomClick.
	 */
	ImageView mForegroundView;
	
	
	
	/**
	 * Positions of the picker dialog's items, as they arrive in onMenuItemClicked through the
	 * dialog's which argument.
	 */
	private final int MENU_FROM_CAMERA = 0;
	private final int MENU_FROM_GALLERY = 1;
	private final int MENU_FROM_DELETE_IMAGE = 2;

	/**
	 * Colour resources for the words-left counter: COLOR_1 while room is left, COLOR_2 when the
	 * limit is reached.
	 */
	private static int COLOR_1 = R.color.black;
	private static int COLOR_2 = R.color.red;
	

	
	/**
	 * Each code must be distinct, because onActivityResult routes results by request code alone.
	 */
	private static int REQUEST_CODE_SEND_PEOPLE = 0;
	private static int REQUEST_CODE_QUE_CAT = 1;
	private static int REQUEST_CODE_FROM_CAMERA = 2;
	
	private static int REQUEST_CODE_FROM_GALLERY = 3;
	private static int REQUEST_CODE_FRIEDNS = 4;
	private static int REQUEST_PREVIEW_IMAGE = 5;
	
	/**
	 * A zero value means nothing is chosen, and checkSendPeople refuses it when no friends are
	 * targeted. initDatas restores these exact defaults after a successful commit.
	 */
	private int mPeopleSexOption = 0x00000003;
	private int mPeopleAgeOption = 0x0000000F;
	
	
	/**
	 * -1 means no category is chosen, and commitQuestion refuses to send while the value is
	 * negative.
	 */
	private int mSelectedCatId = -1;
	private String mSelectedCatName = "";
	
	private Resources mRes;
	
	/**
	 * Null means friends were never picked. Once the list is non-null, even when empty, its size
	 * overrides mFrientCount in refreshFriendCount and checkSendPeople.
	 */
	private  ArrayList<String> mFriendIds = null;
	/**
	 * Set to false when a friend selection returns and back to true after a successful reset.
	 * checkFriendCount uses it with Config.friendListChanged to decide whether to refetch the
	 * count.
	 */
	private boolean mIsNewQuestion = true;
	
	
	private final int MSG_UPDATE_DATA = 0x0;
	private final int MSG_UPDATE_FRIEND_COUNT = 0x1;
	private final int MSG_POP = 0x2;	
	private final int MSG_TIMEOUT = 0x3;
	

	
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_UPDATE_DATA:
			{
				// A result arrived, so the pending timeout must not later show a timeout toast or
				// stop the controller.
				removeMessages(MSG_TIMEOUT);
				int result = msg.arg1;
				int qid = msg.arg2;
				unShowDialogLoading();
				mLogger.d("++++handleMessage,result:" + result);
				// A negative arg1 is an error code that the controller turns into a message.
				// Otherwise arg2 carries the question id, and handleCommitSuccess ignores a
				// negative id.
				if(result < 0) {
					showToast(mAskController.getErrorMsg(result));	
				} else {		
					handleCommitSuccess(qid);
				}
				break;
			}
			case MSG_UPDATE_FRIEND_COUNT:
			{
				if(msg.obj != null) {
					int result = msg.arg1;
					TotalCountModel tcm = (TotalCountModel)msg.obj;
					mLogger.d("++++handleMessage,result:" + result);
					// Only a non-negative total replaces mFrientCount. refreshFriendCount still
					// shows the selected list's size when one exists.
					if(result >= 0 && tcm.mTotalCount >= 0) {
						mFrientCount = tcm.mTotalCount;
						refreshFriendCount();
					}		
				}
				break;
			}
			case MSG_POP:
			{
				// Posted by showAnswerTip DELAY_POP_TIME (5000 ms) after a successful commit, so
				// the parent's tip hides itself.
				hideAnswerTip();
				break;
			}
			case MSG_TIMEOUT:
			{
				// Reached when no result arrives within DELAY_TIMEOUT (20000 ms) of a commit. The
				// overlay is hidden and the controller's commit is stopped.
				mLogger.d("++++handleMessage,result:MSG_TIMEOUT");
				unShowDialogLoading();
				showToast("网络超时，请重试");
				if(mAskController != null) {
					mAskController.stopCommit();
				}
				break;
			}
			
			default:break;
			}
		}
		
	};
	
	/**
	 * Only forwards the result into mHandler. Removing any undelivered MSG_UPDATE_DATA first
	 * leaves just the latest result to be processed.
	 */
	private AskController.CbDataGet mDataGetCb = new AskController.CbDataGet(){

		@Override
		public void notifyResult(int result, int qid) {
			mLogger.d("+++notifyResult,result:" + result + ",qid:" + qid);	
			
			mHandler.removeMessages(MSG_UPDATE_DATA);
			Message msg = Message.obtain(mHandler, MSG_UPDATE_DATA);
			msg.arg1 = result;
			msg.arg2 = qid;
			mHandler.sendMessage(msg);
		}

	};
	
	private ProgressDialog mLoadingDialog;
	
	private View mLoadingLayout;
	private ProgressBar mLoadingProgress;
	private LoadingTextView mLoadingTextview;
	
	/**
	 * These defaults are replaced in onCreate from dimension resources and serve as the bounds of
	 * the preview thumbnail.
	 */
	int mWidth = 300;
	int mHeight = 120;
	
	/**
	 * Both delays are in milliseconds and are used with sendEmptyMessageDelayed.
	 */
	private final int DELAY_TIMEOUT = 20000;
	private final int DELAY_POP_TIME = 5000;
	
	/*camera*/
	private String mCameraCachePath;
	/**
	 * Full-size output file handed to the camera app through EXTRA_OUTPUT. It is set just before
	 * the camera is launched and cleared by initDatas.
	 */
	private String mCameraImagePath;
	private Uri mImageUri;
	/**
	 * Path that gotoViewImage hands to the preview screen: the camera original for camera images,
	 * the cache copy for gallery images.
	 */
	private String mImagePath;
	
	/**
	 * Non-null means an image is attached. pickImage switches between preview and picker on it,
	 * and checkQuestionInfo requires it.
	 */
	private Bitmap mImageBitmap;
	
	/**
	 * Built lazily on the first tap and reused on later taps. onDestroy dismisses it.
	 */
	private Dialog mPickImageDialog;
	private Dialog mPickImageDialog2;
	
	private TextWatcher mTextWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows MAX_MESSAGE_LEN minus the current length, e.g. 118 characters shows "2" in
			// COLOR_1, and 120 shows "0" in COLOR_2.
			if(mEtMessage != null) {
				String text = mEtMessage.getText().toString();
				int left = MAX_MESSAGE_LEN - text.length();
				mTvWordsLeft.setText(String.valueOf(left));
				
				if(left == 0) {
					mTvWordsLeft.setTextColor(mRes.getColor(COLOR_2));	
				} else	{
					mTvWordsLeft.setTextColor(mRes.getColor(COLOR_1));
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		
		}
		
		
	};
	
	
	
	/**
	 * -1 means the count has not been fetched yet, which makes checkFriendCount request it.
	 */
	private int mFrientCount = -1;
	
	private AskController.CbFriendCountGet mCvcCallback = new AskController.CbFriendCountGet(){
		@Override
		public void notifyResult(int resultId, TotalCountModel tcm) {
			mLogger.d("+++CbFriendCountGet,notifyResult,result:" + resultId);
			
			// Only a result of 0 is forwarded. On failure mFrientCount stays as it was, so a -1
			// leads to another request on the next resume.
			if (resultId == 0) {
				Message msg = mHandler.obtainMessage(MSG_UPDATE_FRIEND_COUNT);
				msg.arg1 = resultId;
				msg.obj = tcm;
				mHandler.sendMessage(msg);
			} 
		}
	};
	
	/**
	 * Window features must be requested before setContentView. The cache path is read from the
	 * controller once here, and every later image operation reuses it.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mLogger.d("+++onCreate!!");
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mRes = getResources();
		mWidth = (int)(mRes.getDimension(R.dimen.dimen_ask_image_width));
		mHeight = (int)(mRes.getDimension(R.dimen.dimen_ask_image_height));
				
		mAskController = AskController.newInstance(this);
		mCameraCachePath = mAskController.getCameraCachePath();
		
		setContentView(R.layout.layout_main_ask);	
		
		setupViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mLogger.d("+++onConfigurationChanged: " + newConfig);
	}
	
	/**
	 * Runs on each resume. It first drops friends removed elsewhere from the current selection. It
	 * then fetches the total when it is still unknown, or when the friend list changed while a new
	 * question is being composed.
	 */
	private void checkFriendCount() {
		if(mAskController == null) {
			mAskController = AskController.newInstance(this);
		}
		FriendListModel friendListRemoved = FriendController.getInstance(this).getFriendListRemoved();
		if (friendListRemoved != null && friendListRemoved.size() > 0) {
			removeFriends(friendListRemoved);
			refreshFriendCount();
		} 
		if(mFrientCount < 0 || (Config.friendListChanged && mIsNewQuestion)) {// first start up
			mAskController.startGetFriendCount(mCvcCallback);
		} 
	}
	

	/**
	 * The removal goes through the iterator, so the list can shrink while it is walked, e.g. a
	 * selection of [a, b, c] with b removed becomes [a, c]. The shared removed list is emptied
	 * only when a selection exists, so without one it is kept for later.
	 */
	private void removeFriends(FriendListModel friendListRemoved) {
		if (mFriendIds != null) {	
			String uid;
		    for (Iterator<String> iter = mFriendIds.iterator(); iter.hasNext();) {
		        if ( !Utils.isVoid((uid = iter.next())) && friendListRemoved.contains(uid) ) {
		            iter.remove();
		        }
		    }
			friendListRemoved.clear();
		} 
	}
	
	/**
	 * The selected list's size wins over the server total, e.g. a total of 12 with 3 selected
	 * shows 3. A count of 0 or -1 hides the badge.
	 */
	private void refreshFriendCount() {
		int totalCount = mFrientCount;
		if(mFriendIds != null) {
			totalCount = mFriendIds.size();
		} 
		if(mTvSendFriendTip != null) {
			if(totalCount <= 0) {
				mTvSendFriendTip.setVisibility(View.GONE);
				mTvSendFriendTip.setText(String.valueOf(0));
			} else {
				mTvSendFriendTip.setVisibility(View.VISIBLE);
				mTvSendFriendTip.setText(String.valueOf(totalCount));
			}
		}
	}
	
	/**
	 * When the keyboard opens, the parent's bottom bar is hidden and the form scrolls past its
	 * bottom so the commit button stays reachable. When it closes, the bar is shown again.
	 */
	private void onKeyboardStateChanged(boolean isKeyboardOpen) {
		mLogger.d("+++onKeyboardStateChanged,mIsKeyboardOpen:" + isKeyboardOpen);
		if(isKeyboardOpen) {
			Activity parent = getParent();
			if (parent != null && parent instanceof MainTabActivity) {
				MainTabActivity mta = (MainTabActivity)parent;
				mta.unshowBottom();
			} 
			if(mScrollView != null && mBtnCommit != null) {
				mScrollView.scrollTo(0, mScrollView.getBottom() + 100);
			}	
		} else {
			Activity parent = getParent();
			if (parent != null && parent instanceof MainTabActivity) {
				MainTabActivity mta = (MainTabActivity)parent;
				mta.showBottom();
			} 
		}
	}

	
	/**
	 * No caller appears in this class. hideSoftKeyboard is the counterpart used on pause and
	 * before committing.
	 */
	private void showSoftKeyboard() {
		if(mEtMessage != null) {
			mLogger.d("++++showSoftKeyboard");
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEtMessage, 0);
		}
	}
	
	private void hideSoftKeyboard() {
		if(mEtMessage != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mEtMessage.getWindowToken(), 0);
			}
		}
	}
	
	protected void setupViews() {
		super.setupViews();
		
		setTitleText(R.string.ask_title);
		setRightBtnResource(R.drawable.ic_help);
		setBtnVisibility(View.GONE, View.VISIBLE);
		
		// The listener compares the view it receives with mMainLayout, so it reacts only to
		// resizes of the main container.
		mMainLayout = (ResizeLayout)findViewById(R.id.layout_ask_container);
		mMainLayout.setResizeListener(new ResizeLayout.OnResizeListener(){

			@Override
			public void onResize(View v, boolean isShown) {
				if(mMainLayout == v) {
					onKeyboardStateChanged(isShown);
				}
				
			}
			
		});
		
		mTopLayout = (LinearLayout)findViewById(R.id.ask_layout_top);
		mScrollView = (ScrollView)findViewById(R.id.ask_scrollview);
		
		mBtnSendPeoples = (TextView)findViewById(R.id.btn_send_peoples);
		mBtnSendPeoples.setOnClickListener(this);
		// Keeps focus off the message field at start, together with SOFT_INPUT_STATE_HIDDEN, so
		// the keyboard does not pop up.
		mBtnSendPeoples.requestFocus();
		
		mBtnSendFriends = findViewById(R.id.btn_send_friends);
		mBtnSendFriends.setOnClickListener(this);
		
		mTvSendFriendTip = (TextView)findViewById(R.id.tv_send_friends_tip);
		
		
		
		mIvImage = (ImageView)findViewById(R.id.iv_ask_question_image);
		mIvImage.setOnClickListener(this);
		// CENTER suits the placeholder icon. setupPreviewThumb switches to FIT_CENTER for a
		// thumbnail, and deletePreviewImage switches back.
		mIvImage.setScaleType(ScaleType.CENTER);
		
		mMagnifier = (ImageView)findViewById(R.id.iv_ask_question_image_magnifier);
		
		mEtMessage = (EditText)findViewById(R.id.et_ask_message);
		mEtMessage.setHint(getString(R.string.ask_message_hint, MAX_MESSAGE_LEN));
		mEtMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_MESSAGE_LEN)});  
		mEtMessage.addTextChangedListener(mTextWatcher);
		mTvWordsLeft = (TextView)findViewById(R.id.et_ask_message_words_left);
		mTvWordsLeft.setText(Integer.toString(MAX_MESSAGE_LEN));
		
		
	
		mTvSendCategory = (TextView)findViewById(R.id.tv_send_question_category);
		mTvSendCategory.setOnClickListener(this);
		
	
		mBtnCommit = (Button)findViewById(R.id.btn_ask_commit);
		mBtnCommit.setOnClickListener(this);
		
		mForegroundView = (ImageView)findViewById(R.id.foreground_tip);
		mForegroundView.setOnClickListener(this);
		
		// The first-boot flag is cleared before the tip is shown, so the tip appears only on the
		// first launch.
		LocalController lc = new LocalController(this);
		if(lc.isFirstBoot()) {
			lc.setNotFirstBoot();
			showTip();
		} else {
			hideTip();
		}
		
		// The overlay is looked up first and then hidden, so the screen starts without it.
		setupLoadingView();
		unShowLoadingView();
	}
	
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		startActivity(new Intent(this,HelpActivity.class));
	}
	
	
	/**
	 * Refreshes the friend badge each time the screen returns, for example after
	 * FriendSelectActivity.
	 */
	public void onResume() {
		super.onResume();
		checkFriendCount();
		mLogger.i("on resume!");
	}
	
	public void onPause() {
		super.onPause();
		mLogger.i("on resume!");

		// Hides the keyboard and the parent's tip. A queued MSG_POP stays in the queue and hides
		// the tip again later.
		hideSoftKeyboard();
		hideAnswerTip();
	}
	

	/**
	 * Cancels controller work and dismisses dialogs while the window still exists. It drops
	 * delayed messages so none fires after destruction, frees the thumbnail and deletes the cache
	 * copy.
	 */
	public void onDestroy() {
		super.onDestroy();

		unShowDialogLoading();
		
		if(mAskController != null) {
			mAskController.stopCommit();
			mAskController.stopGetFriendCount();
		}
	
		if(mPickImageDialog != null) {
			mPickImageDialog.dismiss();
			mPickImageDialog = null;
		}
		if(mPickImageDialog2 != null) {
			mPickImageDialog2.dismiss();
			mPickImageDialog2 = null;
		}
		
		if(mHandler != null) {
			mHandler.removeMessages(MSG_POP);
			mHandler.removeMessages(MSG_TIMEOUT);
		}
		recycleBitmap();

		deleteCacheFile();
	}
	
	/**
	 * A back-key down while the loading overlay is visible cancels the commit and consumes the
	 * event. Only events other than a back-key down reach super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(mLoadingLayout.getVisibility() == View.VISIBLE) {
				unShowDialogLoading();
				if(mAskController != null) {
					mAskController.stopCommit();
				}
				result = true;
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	

	
	/**
	 * Results other than RESULT_OK are ignored. An OK result from the preview screen means the
	 * user asked to remove the image.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		mLogger.d("+++onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode);
		
		if (requestCode == REQUEST_CODE_SEND_PEOPLE && resultCode == RESULT_OK) {
			handlePeopleCatResult(intent);
		} else if (requestCode == REQUEST_CODE_QUE_CAT && resultCode == RESULT_OK) {
			mLogger.d("+++onActivityResult,");
			handleQueCatResult(intent);
		} else if (requestCode == REQUEST_CODE_FROM_CAMERA && resultCode == RESULT_OK) {
			handleCameraResult(intent);
		} else if (requestCode == REQUEST_CODE_FROM_GALLERY && resultCode == RESULT_OK) {
			handleGalleryResult(intent);
		} else if (requestCode == REQUEST_CODE_FRIEDNS && resultCode == RESULT_OK) {
			handleFriendsResult(intent);
		} else if (requestCode == REQUEST_PREVIEW_IMAGE && resultCode == RESULT_OK) {
			deletePreviewImage();
		}
		
	}
	
	/**
	 * A missing key yields 15 for both options. A negative sex becomes 3 and a negative age
	 * becomes 15; any other value, including 0, is stored as given.
	 */
	private void handlePeopleCatResult(Intent intent) {
		if(intent != null) {
			Bundle bunlde = intent.getExtras();
			
			if(bunlde != null) {
				int sexOption = bunlde.getInt("send_people_sex", 15);
				if(sexOption < 0) sexOption = 0x3;
				int ageOption = bunlde.getInt("send_people_age", 15);
				if(ageOption < 0) ageOption = 15;
				
				mPeopleAgeOption = ageOption;
				mPeopleSexOption = sexOption;
				
				mLogger.d("+++onActivityResult,mPeopleSexOption:" + mPeopleSexOption);
			}
		}
	}
	

	
	/**
	 * The id is stored even when invalid. The label changes only when the id is non-negative and
	 * the name is not empty.
	 */
	private void handleQueCatResult(Intent intent) {
		if(intent != null) {
			Bundle bunlde = intent.getExtras();
			
			if(bunlde != null) {
				mSelectedCatId = bunlde.getInt("cat_id", -1);
				mSelectedCatName = bunlde.getString("cat_name");
				if(mSelectedCatId >= 0 && !StringUtils.isEmpty(mSelectedCatName)) {
					mTvSendCategory.setText(mSelectedCatName);
				}
			}
		}
	}
	
	/**
	 * Any returned intent marks the question as no longer new. The selection is replaced in place,
	 * and the "total" extra (0 when missing) becomes mFrientCount.
	 */
	private void handleFriendsResult(Intent intent) {
		if(intent != null) {
			mIsNewQuestion = false;
			
			Bundle bunlde = intent.getExtras();
			
			if(bunlde != null) {
				ArrayList<String> uids = bunlde.getStringArrayList("rec_uids");
				
				
				if(uids != null) {
					if(mFriendIds == null) {
						mFriendIds = new ArrayList<String>();
					}
					int totalCount = bunlde.getInt("total");
					
					mFriendIds.clear();
					if(uids == null || uids.size() == 0) {
					} else {
						for(int i = 0; i < uids.size(); i++) {
							mFriendIds.add(uids.get(i));
						}
					}
					
					mFrientCount = totalCount;
					{
						refreshFriendCount();
						
						LogUtil.d("askselect", "a:" + mFriendIds.size());
						mLogger.d("++mFrientCount:" + mFrientCount + ",select count:" + mFriendIds.size());
					}
				}
			}
		}
	}
	
	/**
	 * Decodes the full-size capture from mCameraImagePath, and an OutOfMemoryError ends with a
	 * toast. On success the old thumbnail is freed, a new one is built, and a compressed copy goes
	 * to the cache path for upload.
	 */
	private void handleCameraResult(Intent intent) {
		if(!StringUtils.isEmpty(mCameraImagePath)) {
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeFile(mCameraImagePath);
			} catch (OutOfMemoryError e) {
				OutOfMemoryHandler.handle();
				
				LogUtil.e("OutOfMemoryError", "OutOfMemoryError in AskActivity.handleCameraResult: " + e.getMessage());
				showToast(R.string.ask_load_image_fail);
				return;
			}
			if(bitmap != null) {
				mLogger.d("+++camera get ok!");
				recycleBitmap();		
				setupPreviewThumb(bitmap);
				setupCommitThumb(mCameraImagePath);
				
				LogUtil.d("askmCameraImagePath", "path:" + mCameraImagePath);
				LogUtil.d("logpath", "ask:camera:path: " + mCameraCachePath);
				
				mImagePath = mCameraImagePath;
			} else if(intent != null && intent.getExtras() != null) {
				bitmap = (Bitmap) intent.getExtras().get("data");
				if(bitmap != null) {
					recycleBitmap();
					File file = new File(mCameraCachePath);
					if(file.exists()) {
						
					}
					
				}
				
			}
		} 
	}
	
	
	/**
	 * Scales the image to fit mWidth by mHeight. The source is recycled only when a different
	 * bitmap came back, so a returned source is not freed while it is displayed.
	 */
	private void setupPreviewThumb(Bitmap bitmap) {
		mImageBitmap = BitmapUtil.extractThumbnail(bitmap, mWidth, mHeight, 1);
		if(mImageBitmap != null) {
			mIvImage.setScaleType(ScaleType.FIT_CENTER);
			mIvImage.setImageBitmap(mImageBitmap);
			if(mImageBitmap != bitmap) {
				if(!bitmap.isRecycled()) {
					bitmap.recycle(); //extractThumbnail可能已回收bitmap
				}
			}
			if(mMagnifier != null) {
				mMagnifier.setVisibility(View.VISIBLE);
			}
			
		} 
	}
	
	/**
	 * Replaces the cache copy with a version filtered at 50. Exceptions are swallowed, so the copy
	 * may not exist; checkQuestionInfo catches that at commit.
	 */
	private void setupCommitThumb(String imagePath) {
		if(!StringUtils.isEmpty(imagePath) && new File(mCameraImagePath).exists()) {
			deleteCacheFile();
			try {
				BitmapUtil.filterFileImage(imagePath, mCameraCachePath, 50);
			} catch (Exception e) {
				
			}
		}
	}
	
	

	/**
	 * Writing to the cache must come before setupPreviewThumb, because the thumbnail step may
	 * recycle the decoded bitmap. The preview appears only when the write returns a path, and the
	 * written file is then filtered in place at 50.
	 */
	private void handleGalleryResult(Intent intent) {
		Uri imgUri = intent.getData();
		LogUtil.d("++handleGalleryResult,uri: " + imgUri.toString());
		Bitmap bitmap;
		try {
			bitmap = BitmapUtil.createBitmap(this, imgUri, 600);
			if(bitmap != null) {	
				
				deleteCacheFile();
				String path = BitmapUtil.writeToFile(bitmap, mCameraCachePath);
				if(!Utils.isVoid(path)) {
					setupPreviewThumb(bitmap);
					mImagePath = mCameraCachePath;
					
					LogUtil.d("logpath", "ask:gallery:path: " + mCameraCachePath);
					
					if(new File(path).exists()) {
						try {
							BitmapUtil.filterFileImage(mCameraCachePath, 50);
						} catch (Exception e) {
							
						}
					} 
				}		
			}
		} catch (OutOfMemoryError e) {
			OutOfMemoryHandler.handle();
		}
	}
	
	/**
	 * The delete result is not checked. A file that survives would still pass the cache-file check
	 * in checkQuestionInfo.
	 */
	private void deleteCacheFile() {
		File file = new File(mCameraCachePath);
		if(file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Nulling the field lets later checks treat the question as having no image.
	 */
	private void recycleBitmap() {
		if(mImageBitmap != null && !mImageBitmap.isRecycled()) {
			mImageBitmap.recycle();
		}
		mImageBitmap = null;
	}

	/**
	 * Dispatches by view identity against the fields set in setupViews.
	 */
	protected void onCustomClick(View v) {
		mLogger.d("!!onClick");
		if(v == mBtnHelp) {
			gotoHelp();
		} else  if(v == mBtnSendPeoples){
			gotoPeoples();
		} else if(v == mBtnSendFriends) {
			gotoFriends();
		} else if(v == mIvImage) {
			pickImage();
		} else if(v == mTvSendCategory) {
			gotoCategory();
		} else if(v == mBtnCommit) {
			commitQuestion();
		} else if(v == mForegroundView) {
			hideTip();
		}
	}
	
	private void showTip() {
		if(mForegroundView != null) {
			mForegroundView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideTip() {
		if(mForegroundView != null) {
			mForegroundView.setVisibility(View.GONE);
		}
	}
	

	private void gotoHelp() {
		showToast("帮助功能后面再搞。");
	}
	
	private void gotoPeoples () {
		Intent intent = new Intent();
		int requestCode = REQUEST_CODE_SEND_PEOPLE;
		intent.setClass(this, PeopleCategoryActivity.class);
		intent.putExtra("send_people_sex", mPeopleSexOption);
		intent.putExtra("send_people_age", mPeopleAgeOption);
		startActivityForResult(intent, requestCode);
	}
	
	
	private void gotoFriends() {
		Intent intent = new Intent(this, FriendSelectActivity.class);
		ArrayList<String> list = new ArrayList<String>();
		if(mFriendIds != null) {
			list.addAll(mFriendIds);
		} 
		intent.putExtra("rec_uids", list);
		intent.putExtra("new_question", mIsNewQuestion);
		startActivityForResult(intent, REQUEST_CODE_FRIEDNS);
	}
	
	private void gotoCategory() {
		Intent intent = new Intent();
		int requestCode = REQUEST_CODE_QUE_CAT;
		intent.setClass(this, QuestionCategoryActivity.class);
		intent.putExtra("cat_id", mSelectedCatId);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * With an image attached, a tap opens the full preview, where the image can be removed;
	 * otherwise the picker dialog opens.
	 */
	private void pickImage() {
		if(mImageBitmap != null) {
			gotoViewImage();
		} else if(mPickImageDialog != null) {
			mPickImageDialog.show();
		} else {
			mPickImageDialog = DialogUtils.getMenuDialog(this, 
					"添加图片", new String[]{"拍照", "相册选取"}, new DialogInterface.OnClickListener(){

						public void onClick(DialogInterface dialog, int which) {			
							onMenuItemClicked(which);
						}		
					});
			mPickImageDialog.show();
		}
	}
	
	private void onMenuItemClicked(int aItemIndex) {
		switch (aItemIndex) {
		case MENU_FROM_CAMERA:
			getPreviewFromCamera();
			break;
		case MENU_FROM_GALLERY:
			getPreviewFromGallery();
			break;
		case MENU_FROM_DELETE_IMAGE:
			deletePreviewImage();
			break;
		}
	}
	
	/**
	 * 从相册获取图片
	 */
	private void getPreviewFromGallery() {
		// ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for an image the app can open as a
		// stream. handleGalleryResult reads its Uri from the result data.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_CODE_FROM_GALLERY);
	}
	
	/**
	 * 从相机获取图片
	 */
	private void getPreviewFromCamera() {
		if (!FileUtils.isSdcardAvailable()) {
			showToast("SDCARD卡不可用，不能拍照哦");
			return;
		}
		// The existing file at the path is deleted before launch, so an earlier capture cannot be
		// decoded as this one.
		Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		String imagePath = mAskController.getCurrnetImagePath();
		if (StringUtils.isEmpty(imagePath)) {
			showToast("无法创建图片文件，请重试哦");
			return;
		}
		mCameraImagePath = imagePath;
		
		File out = new File(mCameraImagePath);
		
		if(out.exists()) {
			out.delete();
		}	
		
		// With EXTRA_OUTPUT set, the camera app writes the full image to this file, and
		// handleCameraResult decodes it.
		mImageUri = Uri.fromFile(out);
		
		mLogger.d("+++getPreviewFromCamera,imagePath:" + imagePath
				+ ",mImageUri:" + mImageUri.toString());
		
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		startActivityForResult(imageCaptureIntent, REQUEST_CODE_FROM_CAMERA);
		
	}
	
	/**
	 * Resets the image view and frees the thumbnail. The cache file is left in place and is
	 * replaced by the next image or deleted in initDatas.
	 */
	private void deletePreviewImage() {
		mIvImage.setScaleType(ScaleType.CENTER);
		mIvImage.setImageResource(R.drawable.ic_camera);
		
		if(mImageBitmap != null) {
			CleanUtil.safeCleanBitmap(mImageBitmap);
			mImageBitmap = null;
		}
		if(mMagnifier != null) {
			mMagnifier.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing until an image path is known. RESULT_OK from the preview leads to
	 * deletePreviewImage.
	 */
	private void gotoViewImage() {
		if(!StringUtils.isEmpty(mImagePath)) {
			LogUtil.d("logpath", "ask:send:path: " + mImagePath);
			Intent intent = new Intent();
			intent.setClass(this, PreviewImageActivity.class);
			intent.putExtra("preview_image", mImagePath);
			startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
		}
	}
	
	/**
	 * Friends count as an audience when no list exists but the total is above 0, or when the list
	 * is not empty; otherwise sex and age must both be non-zero. For example, an empty list with
	 * sex 0 and age 15 shows the sex toast.
	 */
	private boolean checkSendPeople() {
		boolean result = false;
		if ((mFriendIds == null && mFrientCount <= 0)
				|| (mFriendIds != null && mFriendIds.size() == 0)) {
			if (mPeopleSexOption == 0x00000000
					&& mPeopleAgeOption == 0x00000000) {
				showToast("你必须选择回答问题的人哦");
				return result;
			} else if (mPeopleSexOption == 0x00000000) {
				showToast("你必须选择性别哦");
				return result;
			} else if (mPeopleAgeOption == 0x00000000) {
				showToast("你必须选择年龄段哦");
				return result;
			}
		} 
		result = true;
		return result;
	}
	
	/**
	 * Checks run in order: image, message, length, then the cache file that will be uploaded. For
	 * example, "ab" (length 2 ≤ 2) fails the length check.
	 */
	private boolean checkQuestionInfo(String message) {
		boolean result = false;
		if (mImageBitmap == null) {
			if (StringUtils.isEmpty(message)) {
				showToast("你必须上传图片+描述问题哦");
			} else {
				showToast("你必须上传图片哦");
			}
			return result;
		} else if (StringUtils.isEmpty(message)) {
			showToast("你必须描述问题哦");
			return result;
		} else if(message.length() <= MIN_MESSAGE_LEN) {
			showToast("不愿意写字的人伤不起啊，问题内容需要多于2个字!");
			return result;
		}
		
		File file = new File(mCameraCachePath);
		if (!file.exists()) {
			showToast("图片文件不存在，请重新选择图片哦");
		} else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Checks run in order: audience, content, category, network. The timeout is started only after
	 * the commit call, and the earlier copy is removed first so one timeout is pending at a time.
	 */
	private void commitQuestion() {
		if (checkSendPeople()) {
			String message = Utils.filterEmptyLines(mEtMessage.getText()
					.toString());

			if (checkQuestionInfo(message)) {
				if (mSelectedCatId < 0) {
					showToast("你必须选择问题类别哦");
					return;
				}
				if (!HttpUtils.isNetworkConnected(this)) {
					showToast("哎呀，网络好象有问题");
				} else {
					hideSoftKeyboard();
					showLoadingDialog("正在提交...");
					AskModel am = new AskModel();
					am.mCid = mSelectedCatId;
					am.mRecSex = mAskController.getSexParam(mPeopleSexOption);
					am.mRecUids = mAskController.getFriendParam(mFriendIds);
					am.mRecAge = mAskController.getAgeParam(mPeopleAgeOption);
					am.mIsAllFriends = mAskController.getFriendAllParam(mFriendIds);
					// Uploads the compressed cache copy, not the original capture.
					am.mImageFile = mCameraCachePath;
					am.mContent = message;
					commitQuestion(am);
					mHandler.removeMessages(MSG_TIMEOUT);
					mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, DELAY_TIMEOUT);
				}
			}
		}
	}
	
	private void commitQuestion(AskModel am) {
		if(am != null) {
			mAskController.commitQuestion(am, mDataGetCb);
		}
	}

	/**
	 * A negative id ends silently, since the overlay was already hidden in the handler.
	 */
	private void handleCommitSuccess(int qid) {
		if(qid >= 0) {
			showToast("问题提交成功");
			showAnswerTip();
			initDatas();
			resetViews();
		}
	}
	
	/**
	 * The tip is hidden again after DELAY_POP_TIME by MSG_POP. Any earlier MSG_POP is removed so
	 * the delay restarts.
	 */
	private void showAnswerTip() {
		Activity parent = getParent();
		if (parent != null && parent instanceof MainTabActivity) {
			MainTabActivity mta = (MainTabActivity)parent;
			mta.showAnswerTip();
		} 
		mHandler.removeMessages(MSG_POP);
		mHandler.sendEmptyMessageDelayed(MSG_POP, DELAY_POP_TIME);
	}
	
	private void hideAnswerTip() {
		Activity parent = getParent();
		if (parent != null && parent instanceof MainTabActivity) {
			MainTabActivity mta = (MainTabActivity)parent;
			mta.hideAnswerTip();
		}
	}
	
	/**
	 * Restores the field defaults. A null mFriendIds makes the badge fall back to the server
	 * total, and the uploaded cache copy is deleted.
	 */
	private void initDatas() {
		mPeopleSexOption = 0x00000003;
		mPeopleAgeOption = 0x0000000F;
		
		mSelectedCatId = -1;
		mSelectedCatName = "";
		if(mFriendIds != null) {
			mFriendIds.clear();
		}
		mFriendIds = null;
		
		mCameraImagePath = "";
		deleteCacheFile();
	}
	
	/**
	 * Marks the next question as new so checkFriendCount may refetch the total, and refreshes the
	 * badge from the cleared selection.
	 */
	private void resetViews() {
		deletePreviewImage();
		
		if(mEtMessage != null) {
			mEtMessage.setText("");
		}
		
		if(mTvSendCategory != null) {
			mTvSendCategory.setText(R.string.question_category);
		}
		
		mIsNewQuestion = true;
		refreshFriendCount();
	}
	
	
	private void showLoadingDialog(String message) {
		showLoadingView(message);	
	}
	
	/**
	 * Also removes MSG_TIMEOUT, so hiding the overlay cancels any pending timeout.
	 */
	public void unShowDialogLoading() {
		mHandler.removeMessages(MSG_TIMEOUT);
		unShowLoadingView();
	}
	
	private void setupLoadingView() {
		mLoadingLayout = findViewById(R.id.loading_container);
		mLoadingProgress = (ProgressBar)findViewById(R.id.loading_progressbar);	
		mLoadingTextview = (LoadingTextView)findViewById(R.id.loading_textview);
	}
	
	private void showLoadingView(String loadingInfo) {
		mLogger.d("++showLoadingView,!!");
		if(mLoadingLayout != null) {
			if(mLoadingLayout.getVisibility() != View.VISIBLE) {
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
			if(mLoadingProgress != null) {
				mLoadingProgress.setVisibility(View.VISIBLE);
				mLoadingProgress.setIndeterminate(true);
			}
			if(mLoadingTextview != null) {
				mLoadingTextview.setVisibility(View.VISIBLE);
				mLoadingTextview.setText(loadingInfo);
			}
		}	
	}
	
	/**
	 * The container going GONE hides its children. The text view is stopped and kept VISIBLE,
	 * ready for the next showLoadingView.
	 */
	private void unShowLoadingView() {
		mLogger.d("++unShowLoadingView,!!:");
		if(mLoadingLayout != null) {
			if(mLoadingLayout.getVisibility() != View.GONE) {
				mLoadingLayout.setVisibility(View.GONE);
			}
			if(mLoadingProgress != null) {
				mLoadingProgress.setIndeterminate(false);
				mLoadingProgress.setVisibility(View.GONE);
			}
			if(mLoadingTextview != null) {
				mLoadingTextview.stop();
				mLoadingTextview.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Both overloads show the message as an image tip through TipHelper.
	 */
	private void showToast(String message) {
		TipHelper.showImageTipByToast(this, message);
	}
	
	private void showToast(int resId) {
		TipHelper.showImageTipByToast(this, resId);
	}
	
}
