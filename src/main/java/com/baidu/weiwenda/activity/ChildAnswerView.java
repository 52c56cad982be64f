/*
 * A LinearLayout that shows one pushed question and takes a vote on it. It shows the question text
 * with an optional highlighted nickname prefix, its category, a picture scaled to the screen width
 * and an optional activity banner, plus a short message box with good, bad and no-idea buttons.
 * The constructor inflates the layout and wires every child in setupViews, so updateData can be
 * called right after construction. Clicks arrive in onClick; votes, report and follow go to the
 * ChildViewListener set through setListener and do nothing until one is set. The banner bitmap is
 * fetched by ImageController and handed back through mHandler.
 */
package com.baidu.weiwenda.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.ImageController;
import com.baidu.weiwenda.controller.QuestionsManager;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.CacheEntry;
import com.baidu.weiwenda.model.PushQuestionModel;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;

public class ChildAnswerView extends LinearLayout implements View.OnClickListener {
	MyLogger mLogger = MyLogger.getLogger("ChildAnswerView");

	Context mContext;
	Resources mRes;
	LayoutInflater mInflater;

	/**
	 * Overwritten in the constructor from a dimension resource; used as the target width when the
	 * question picture is decoded.
	 */
	int mScreenWidth = 320;
	/**
	 * 用于更新界面的Handler相关常量
	 */
	private static final int MESSAGE_UPDATE_ACT = 0;

	// max len for message
	private static final int MAX_MESSAGE_LEN = 140;
	/**
	 * 1024 × 1024, passed to BitmapUtil.makeBitmap with the screen width when decoding the
	 * question picture.
	 */
	private final static int MAX_SIZE = 1048576; // 1M

	QuestionsManager.CacheEntry mCurEntry;
	AnswerActivity mActivity;
	QuestionsManager mQuestionsManager;
	LoginHelper mLoginHelper = null;

	View mForegroundView;
	ImageView mImageView;
	ImageView mActView;
	RelativeLayout mInfoContainer;
	TextView mInfoMessageView;
	TextView mCateView;
	Button mReportBtn;
	ImageView mAttentionBtn;
	ScrollView mScrollView;

	RelativeLayout mInfoContainer2;


	LinearLayout mVoteContainer;
	EditText mVoteMessageView;
	ImageButton mVoteGoodBtn;
	ImageButton mVoteBadBtn;
	Button mVoteNoideaBtn;
	TextView mAnswerTip;

	private Animation mHeaderUp;
	private Animation mHeaderDown;
	private Animation mFooterUp;
	private Animation mFooterDown;

	ChildViewListener mCvl;

	/**
	 * Toggles the answer tip on the first typed character and again when the box becomes empty;
	 * each toggle is reported to the listener through addTipCount.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mVoteMessageView == null) {
				return;
			}

			String message = mVoteMessageView.getText().toString();
			// Example: typing "a" gives length 1, so the tip appears if the listener allows it;
			// typing "ab" matches neither branch; deleting everything hides it. Pasting two
			// characters into an empty box skips the show branch.
			if (!StringUtils.isEmpty(message) && message.length() == 1) {
				if (mCvl != null && mCvl.shouldShowTip() && mAnswerTip != null && mAnswerTip.getVisibility() == View.GONE) {
					mAnswerTip.setVisibility(View.VISIBLE);
					mCvl.addTipCount();

				}

			} else if (StringUtils.isEmpty(message)) {
				if (mAnswerTip != null && mAnswerTip.getVisibility() == View.VISIBLE) {
					mAnswerTip.setVisibility(View.GONE);
					mCvl.addTipCount();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


	/**
	 * Runs on the thread that created the view and applies the banner bitmap posted from
	 * updateAct. The bitmap is set only while mActView is GONE, so a banner that is already
	 * showing is not replaced.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE_ACT:
				mLogger.d("+++handleMessage,MESSAGE_UPDATE_ACT");
				Bitmap bitmap = (Bitmap) msg.obj;
				if (mActView != null && bitmap != null) {
					mLogger.d("+++updateAct,onGetImage:1111111");
					if (mActView.getVisibility() == View.GONE) {
						mLogger.d("+++updateAct,onGetImage:2222222222");
						mActView.setVisibility(View.VISIBLE);
						mActView.setImageBitmap(bitmap);
					}
				}
				break;
			}
		}
	};

	public ChildAnswerView(Context context) {
		this(context, null);
	}

	/**
	 * When false, updateData shows the bare message without the nickname prefix; call
	 * unshowNickname before updateData for it to take effect.
	 */
	private boolean mShowNickname = true;

	public void unshowNickname() {
		mShowNickname = false;
	}

	public ChildAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRes = mContext.getResources();
		mScreenWidth = (int) mRes.getDimension(R.dimen.dimen_full_screen_width);
		mInflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's children belong to this view and the findViewById
		// calls in setupViews can resolve them.
		mInflater.inflate(R.layout.layout_answer_child, this, true);
		setupViews();
	}

	public void setListener(ChildViewListener cvl) {
		mCvl = cvl;
	}

	public void refreshFocus() {
		if (mVoteMessageView != null) {
			mVoteMessageView.clearFocus();
		}
	}

	public void showQuestionViews() {
		if (mInfoContainer != null) {
			mInfoContainer.setVisibility(View.VISIBLE);
		}
		if (mVoteContainer != null) {
			mVoteContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses INVISIBLE, not GONE. Because onClick tests for GONE, the next foreground tap after this
	 * call takes the hide path, and unshowQuestionView then sets GONE with its animation.
	 */
	public void unshowQuestionViews() {
		if (mInfoContainer != null) {
			mInfoContainer.setVisibility(View.INVISIBLE);
		}
		if (mVoteContainer != null) {
			mVoteContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更新关注状态
	 */
	public void updateFollowState(boolean follow) {
		if (mAttentionBtn != null) {
			if (follow == true) {
				mAttentionBtn.setImageResource(R.drawable.ic_attention);
			} else {
				mAttentionBtn.setImageResource(R.drawable.ic_no_attention);
			}
		}
	}

	/**
	 * Emptying the box fires the TextWatcher's empty branch, which hides the tip if it is visible.
	 */
	public void resetViews() {
		if (mVoteMessageView != null) {
			mVoteMessageView.setText("");
		}
	}

	private void setupViews() {
		// 图片
		mImageView = (ImageView) findViewById(R.id.iv_answer_question_image);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setOnClickListener(this);
		mScrollView = (ScrollView) findViewById(R.id.answer_child_scrollview);
		// 活动图标
		mActView = (ImageView) findViewById(R.id.iv_answer_act_image);
		mActView.setOnClickListener(this);

		// 标题
		mInfoContainer = (RelativeLayout) findViewById(R.id.iv_answer_question_info_container);
		mInfoContainer.setOnClickListener(this);
		mInfoMessageView = (TextView) findViewById(R.id.iv_answer_question_info_text);
		mInfoMessageView.setOnClickListener(this);
		mInfoContainer.setOnClickListener(this);

		// 标题蒙板2
		mInfoContainer2 = (RelativeLayout) findViewById(R.id.iv_answer_question_info_container2);

		// 标题-分类
		mCateView = (TextView) findViewById(R.id.iv_answer_question_category);
		// 标题-举报按钮
		mReportBtn = (Button) findViewById(R.id.iv_answer_question_icon_report);
		mReportBtn.setOnClickListener(this);
		// 标题-关注按钮
		mAttentionBtn = (ImageView) findViewById(R.id.iv_answer_question_icon_attention);
		mAttentionBtn.setOnClickListener(this);

		// 遮罩层
		mForegroundView = findViewById(R.id.answer_view_foreground);
		mForegroundView.setOnClickListener(this);

		mVoteContainer = (LinearLayout) findViewById(R.id.iv_answer_question_vote_container);
		mVoteMessageView = (EditText) findViewById(R.id.et_answer_question_vote_message);
		// Input longer than 140 characters is cut off as it is typed, so vote messages never
		// exceed that length.
		mVoteMessageView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_MESSAGE_LEN) });
		mVoteMessageView.addTextChangedListener(mTextWatcher);

		mVoteGoodBtn = (ImageButton) findViewById(R.id.bt_answer_question_vote_good);
		mVoteGoodBtn.setOnClickListener(this);
		mVoteBadBtn = (ImageButton) findViewById(R.id.bt_answer_question_vote_bad);
		mVoteBadBtn.setOnClickListener(this);
		mVoteNoideaBtn = (Button) findViewById(R.id.bt_answer_question_vote_noidea);
		mVoteNoideaBtn.setOnClickListener(this);

		// 点评提示
		mAnswerTip = (TextView) this.findViewById(R.id.iv_answer_tip);

	}

	/**
	 * A null entry only sets the placeholder text and leaves the category and picture unchanged;
	 * an entry whose question model is null changes nothing.
	 */
	public void updateData(CacheEntry ce) {
		if (ce == null) {
			mLogger.d("+++updateData,curEntry is null");
			mInfoMessageView.setText("问题暂无描述");
		} else {
			PushQuestionModel curEntry = ce.mPqm;
			if (curEntry != null) {
				updateAct();
				String message = curEntry.mContent;
				if (mInfoMessageView != null) {
					mLogger.d("+++updateData,curEntry message:" + message);
					if (StringUtils.isEmpty(message)) {
						message = "问题暂无描述";
					}
					// Example: nickname "Tom" and message "hi" give "Tom：hi". The span covers 0 to
					// 4, that is "Tom" plus the full-width colon, in the 16-size dimension and a
					// fixed colour.
					if (StringUtils.isEmpty(curEntry.mNickname) || !mShowNickname) {
						mInfoMessageView.setText(message);
					} else {
						StringBuilder sb = new StringBuilder();
						sb.append(curEntry.mNickname);
						sb.append("：");
						int highlightbegin = 0;
						int highlightend = sb.length();
						sb.append(message);
						SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
						// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at the span's edges from
						// taking on the nickname style.
						style.setSpan(
								new TextAppearanceSpan("", 0, (int) mRes.getDimension(R.dimen.text_size_16),
										ColorStateList.valueOf(0xff6bb8e0), null), highlightbegin, highlightend,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mInfoMessageView.setText(style);
					}
				}
				if (mCateView != null) {
					String category = curEntry.mCategory;
					if (StringUtils.isEmpty(category)) {
						category = "其它";
					}
					mCateView.setText(category);
				}

				// Image
				String pic = ce.mPqm.mPideno;
				// An empty path is only logged and is still passed on to makeBitmap.
				String imageFile = QuestionsManager.checkImageExist(mContext, pic);
				mLogger.d("+++updateData,pic:" + pic + ",imageFile:" + imageFile);
				if (StringUtils.isEmpty(imageFile)) {
					mLogger.d("+++updateData,imageFile is null ");
				}
				mLogger.d("+++updateData,mScreenWidth :" + mScreenWidth);
				Bitmap bitmap = BitmapUtil.makeBitmap(mScreenWidth, MAX_SIZE, imageFile);
				// When no bitmap can be made, the drawable is cleared so the previous question's
				// picture does not stay visible.
				if (bitmap == null) {
					mImageView.setImageDrawable(null);
				} else {
					mImageView.setImageBitmap(bitmap);
				}

			}
		}
	}

	/**
	 * Implemented by the hosting screen. Vote methods receive the message with empty lines
	 * filtered out, and shouldShowTip and addTipCount let the host limit how often the tip
	 * appears.
	 */
	public interface ChildViewListener {
		public void voteNoidea(String message);

		public void voteBad(String message);

		public void voteGood(String message);

		public boolean isKeyboardShown();

		public void hideSoftKeyboard();

		public void reportQuestion();

		public void followQuestion();

		public boolean shouldShowTip();

		public void addTipCount();
	}

	/**
	 * Reads the static AnswerActivity.mOpAct, which is shared by every instance. If it is null the
	 * banner is hidden; otherwise the icon is requested asynchronously and the result is posted to
	 * mHandler, because the view is only touched on the handler's thread.
	 */
	public void updateAct() {
		mLogger.d("+++updateAct!!");

		if (AnswerActivity.mOpAct == null) {
			mActView.setVisibility(View.GONE);

		} else {
			String iconUrl = AnswerActivity.mOpAct.mBannerUrl;
			mLogger.d("+++updateAct,iconUrl:" + iconUrl);
			// With an empty URL the banner's visibility is left as it was.
			if (!StringUtils.isEmpty(iconUrl)) {
				mActView.setTag(iconUrl);
				ImageController ic = new ImageController(mContext);
				ic.asyncGetImage(iconUrl, "childAnserView");
				ic.addListener(new ImageController.IImageListener() {

					@Override
					public void onNetworkUnavailable() {

					}

					@Override
					public void onGetImage(ImageRequestAdapter requestAdapter, Bitmap bitmap) {
						mLogger.d("+++updateAct,onGetImage:");
						if (null == bitmap) {
							return;
						}
						if (mHandler != null) {
							// Drops any banner bitmap still queued, so only the newest one is
							// applied.
							mHandler.removeMessages(MESSAGE_UPDATE_ACT);
							Message msg = mHandler.obtainMessage(MESSAGE_UPDATE_ACT);
							msg.obj = bitmap;
							mHandler.sendMessage(msg);
						}
					}
				});
			}

		}

	}

	/**
	 * Views are matched by identity, and the first match wins.
	 */
	@Override
	public void onClick(View v) {

		// Tapping the question text or its container toggles the second info container between
		// VISIBLE and GONE.
		if (mInfoMessageView == v || v == mInfoContainer) {
			if (mInfoContainer2 != null && mInfoContainer2.getVisibility() == View.GONE) {
				showInfoBtns();
			} else {
				unshowInfoBtns();
			}
		} else if (v == mInfoContainer) {
			// do nothing
		} else if (v == mActView) {
			if (mContext != null) {
				// 清空活动数据
				AnswerActivity.mOpAct = null;
				updateAct();
				mContext.startActivity(new Intent(mContext, OpActivityActivity.class));
			}
		} else if (v == mForegroundView || v == mScrollView) {
			if (mInfoContainer != null && mInfoContainer.getVisibility() == View.GONE) {
				showQuestionView();
			} else {
				unshowQuestionView();
			}
		} else if (v == mReportBtn) {
			reportQuestion();
		} else if (v == mAttentionBtn) {
			followQuestion();
		} else if (v == mVoteGoodBtn) {
			voteGood();
		} else if (v == mVoteBadBtn) {
			voteBad();
		} else if (v == mVoteNoideaBtn) {
			voteNoidea();
		}

	}

	/**
	 * Sends the filtered message, or an empty string if the box is missing, to the listener.
	 */
	private void voteGood() {
		String message = "";
		if (mVoteMessageView != null) {
			message = Utils.filterEmptyLines(mVoteMessageView.getText().toString());
		}
		if (mCvl != null) {
			mCvl.voteGood(message);
		}
	}

	/**
	 * Same message handling as voteGood, routed to voteBad.
	 */
	private void voteBad() {
		String message = "";
		if (mVoteMessageView != null) {
			message = Utils.filterEmptyLines(mVoteMessageView.getText().toString());
		}
		if (mCvl != null) {
			mCvl.voteBad(message);
		}
	}

	/**
	 * Same message handling as voteGood, routed to voteNoidea.
	 */
	private void voteNoidea() {
		String message = "";
		if (mVoteMessageView != null) {
			message = Utils.filterEmptyLines(mVoteMessageView.getText().toString());
		}
		if (mCvl != null) {
			mCvl.voteNoidea(message);
		}
	}

	private void reportQuestion() {
		if (mCvl != null) {
			mCvl.reportQuestion();
		}
	}

	private void followQuestion() {
		if (mCvl != null) {
			mCvl.followQuestion();
		}
	}

	private void showInfoBtns() {
		if (mInfoContainer2 != null) {
			mInfoContainer2.setVisibility(View.VISIBLE);
		}
	}

	private void unshowInfoBtns() {
		if (mInfoContainer2 != null) {
			mInfoContainer2.setVisibility(View.GONE);
		}
	}

	/**
	 * When the keyboard is up, the first tap only hides it and returns. A second tap then hides
	 * the header and footer.
	 */
	private void unshowQuestionView() {
		if (mCvl != null) {

			// 如果显示键盘，则先去取消键盘
			if (mCvl.isKeyboardShown()) {
				mCvl.hideSoftKeyboard();
				return;
			} else {
				mCvl.hideSoftKeyboard();
			}
		}
		if (mInfoContainer != null) {
			mInfoContainer.setVisibility(View.GONE);
			// Animations are loaded on first use and cached in their fields for later toggles.
			if (mHeaderUp == null) {
				mHeaderUp = AnimationUtils.loadAnimation(mContext, R.anim.header_up);
			}
			mInfoContainer.startAnimation(mHeaderUp);
		}
		if (mVoteContainer != null) {
			mVoteContainer.setVisibility(View.GONE);
			if (mFooterDown == null) {
				mFooterDown = AnimationUtils.loadAnimation(mContext, R.anim.footer_down);
			}
			mVoteContainer.startAnimation(mFooterDown);
		}
	}

	/**
	 * Mirror of unshowQuestionView using the header_down and footer_up animations; it never
	 * touches the keyboard.
	 */
	private void showQuestionView() {
		if (mInfoContainer != null) {
			mInfoContainer.setVisibility(View.VISIBLE);
			if (mHeaderDown == null) {
				mHeaderDown = AnimationUtils.loadAnimation(mContext, R.anim.header_down);
			}
			mInfoContainer.startAnimation(mHeaderDown);
		}
		if (mVoteContainer != null) {
			mVoteContainer.setVisibility(View.VISIBLE);
			if (mFooterUp == null) {
				mFooterUp = AnimationUtils.loadAnimation(mContext, R.anim.footer_up);
			}
			mVoteContainer.startAnimation(mFooterUp);
		}
	}

	/**
	 * Shows the message as an image tip through TipHelper.
	 */
	private void showToast(String message) {
		TipHelper.showImageTipByToast(mContext, message);
	}

}
