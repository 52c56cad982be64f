/*
 * A home-screen answering view that takes questions from a shared question cache engine and shows
 * them one at a time in a flipper with two child views. The constructor inflates the layout, makes
 * this view the listener of both children, registers a callback with the engine and asks for a
 * first question. Engine callbacks are posted to a handler bound to the thread that built the
 * view, and that handler reloads only when no question is on screen. A vote from a child computes
 * new percentages, submits the vote and shows a result panel. After 2000 ms it takes the next
 * question and flips to the other child with a slide-and-fade. A follow request shows a loading
 * indicator, and either the submit callback or a 15-second timeout clears it and shows a short
 * toast; releaseDatas must be called on leaving.
 */
package com.baidu.weiwenda.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.LocalController;
import com.baidu.weiwenda.controller.QuestionCacheEngine;
import com.baidu.weiwenda.controller.QuestionsManager;
import com.baidu.weiwenda.controller.SubmitController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.AnswerModel;
import com.baidu.weiwenda.model.CacheEntry;
import com.baidu.weiwenda.model.PushQuestionModel;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.widget.LoadingTextView;

import java.io.File;

public class HomeAnswerView extends BaseAnswerView implements Animation.AnimationListener,ChildAnswerView.ChildViewListener {

	/**
	 * How long the vote result panel stays up before the next question is consumed and flipped in.
	 */
	public static final int DELAY_POP_VOTE_TIME = 2000;

	/**
	 * Values carried in arg1 of MSG_ATTENTION_OK to tell the handler whether the follow request
	 * succeeded.
	 */
	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_ERROR = 1;

	/**
	 * What-codes for the single handler below; each must stay distinct from the others, including
	 * MESSAGE_POP_VOTE, DELAY-based MSG_POP and MSG_ATTENTION_TIMEOUT, because removeMessages
	 * matches on the code alone.
	 */
	private static final int MSG_CACHE_QUESTION = 1;
	private static final int MSG_CACHE_READY = 2;
	private static final int MSG_ATTENTION_OK = 3;
	private static final int MESSAGE_POP_VOTE = 0;

	/**
	 * How long a toast shown by showPopToastDelay stays visible before MSG_POP hides it.
	 */
	private final int DELAY_POP_TIME = 1500;
	private final int MSG_POP = 4;// pop up toast
	private final int MSG_ATTENTION_TIMEOUT = 5;

	/**
	 * Created lazily by loadAnimations and reused on every later flip.
	 */
	private Animation mInAnimInUse;
	private Animation mOutAnimInUse;
	private static int ANIMATION_TIME = 300;// 300 ms
	Context mContext;
	Resources mRes;
	LayoutInflater mInflater;

	/**
	 * The flipper is expected to hold exactly two ChildAnswerView children, which updateData
	 * alternates between; mCurrentChildView is the one last filled with a question.
	 */
	ViewFlipper mFipperView;
	ChildAnswerView mChildView1;
	ChildAnswerView mChildView2;
	ChildAnswerView mCurrentChildView;

	LinearLayout mAnswerVoteContainer;
	TextView mVoteOpinionView;
	TextView mVoteGoodView;
	TextView mVoteBadView;
	TextView mVoteNumView;


	MyLogger mLogger = MyLogger.getLogger("HomeAnswerView");

	LoginHelper mLoginHelper = null;

	public static int TYPE_GOOD = 0;
	public static int TYPE_BAD = 1;
	public static int TYPE_NOIDEA = 2;

	private ProgressBar mLoadingCircular;
	private TextView mLoadingText;
	private ProgressBar mLoadingProgress;
	private LoadingTextView mLoadingTextview;
	private View mLoadingLayout;
	private LinearLayout mLoadingView;

	private TextView mEmptyView;
	private ImageView mEmptyImageView;
	private LinearLayout mEmptyContainer;

	// pop up toast
	private LinearLayout mToastLayout;
	private ImageView mToastImage;
	private TextView mToastText;

	QuestionCacheEngine mEngine;

	/**
	 * The question now on screen, or null when the engine had none; voting, following and
	 * reporting do nothing while it is null.
	 */
	CacheEntry mCurEntry;

	QuestionsManager mQuestionsManager;

	SubmitController mSubmitController;

	AnswerActivity mActivity;

	/**
	 * Ids of the last vote and follow submissions; -1 means none was started, and the stop methods
	 * act only on ids of 0 or more.
	 */
	long mResultTaskId = -1;
	long mFollowTaskId = -1;

	LocalController mLc;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The vote panel's timer ran out: hide the panel, hand the answered entry to the
			// engine to get the next one, and flip to it with animation; a null result drops to
			// the empty or loading state.
			case MESSAGE_POP_VOTE:
				mLogger.d("+++handleMessage,MESSAGE_POP_VOTE");
				unshowPopVote();
				mCurEntry = mEngine.consumeQuestion(mCurEntry);
				updateData(mCurEntry, true);
				break;
			case MSG_CACHE_READY:
				mLogger.d("+++handleMessage,MSG_CACHE_READY");
				// A question already on screen is not replaced when the cache changes; a reload
				// happens only while the flipper is hidden.
				if (!isInQuestions()) {
					updateDatas(null);
				}
				break;
			case MSG_ATTENTION_OK:
				int result = msg.arg1;
				int follow = msg.arg2;
				// The result arrived, so the pending timeout must not also fire and show a second
				// toast.
				mHandler.removeMessages(MSG_ATTENTION_TIMEOUT);
				unShowLoadingView();
				if (result == RESULT_SUCCESS) {
					// arg2 is the follow flag as it was before the request, so 0 means a follow
					// was attempted and 1 an unfollow; each picks one of two fixed messages for
					// success or failure.
					if (follow == 0) {
						showPopToastDelay("\u5173\u6ce8\u6210\u529f");
					} else {
						showPopToastDelay("\u53d6\u6d88\u6210\u529f");
					}
				} else {
					if (follow == 0) {
						showPopToastDelay("\u5173\u6ce8\u5931\u8d25");
					} else {
						showPopToastDelay("\u53d6\u6d88\u5931\u8d25");
					}
				}
				break;
			case MSG_POP:
				unshowPopToast();
				break;
			case MSG_ATTENTION_TIMEOUT:
				// obj holds the boxed follow flag from before the request, set in followQuestion;
				// false picks the message for a failed follow, true the one for a failed unfollow.
				Boolean tmpfollow = (Boolean) msg.obj;
				mLogger.d("++++handleMessage,MSG_ATTENTION_TIMEOUT");
				unShowLoadingView();
				if (!tmpfollow) {
					showPopToastDelay("\u7f51\u7edc\u8d85\u65f6\uff0c\u5173\u6ce8\u5931\u8d25");
				} else {
					showPopToastDelay("\u7f51\u7edc\u8d85\u65f6\uff0c\u53d6\u6d88\u5931\u8d25");
				}
				// Cancels the outstanding follow submission through its stored task id.
				stopFollowTask();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Both notifications collapse into one pending MSG_CACHE_READY, because any queued copy is
	 * removed before a new one is sent; a burst of engine events thus causes one reload.
	 */
	private QuestionCacheEngine.Callback mCallback = new QuestionCacheEngine.Callback() {
		@Override
		public void isReady() {
			if (mHandler != null) {
				mHandler.removeMessages(MSG_CACHE_READY);
				mHandler.sendEmptyMessage(MSG_CACHE_READY);
			}
		}

		@Override
		public void notifyState(int state) {
			if (mHandler != null) {
				mHandler.removeMessages(MSG_CACHE_READY);
				mHandler.sendEmptyMessage(MSG_CACHE_READY);
			}
		}
	};

	public HomeAnswerView(Context context) {
		this(context, null);
	}

	/**
	 * setupViews must run before updateDatas, which reads the flipper. The callback is added
	 * before the first fetch so a cache that fills later still triggers a reload.
	 */
	public HomeAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRes = mContext.getResources();
		mSubmitController = SubmitController.newInstance(mContext);

		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.layout_answer_home, this, true);
		setupViews();

		// 准备取数据
		mEngine=QuestionCacheEngine.getInstance(mContext);
		mEngine.addCallback(mCallback);

		updateDatas(null);
	}


	/**
	 * Only acts while no question is showing: it restarts the engine and tries again to take a
	 * question.
	 */
	public void refreshDatas() {

		if (mFipperView.getVisibility() != View.VISIBLE) {
			mLogger.d("++++refreshDatas");
			mEngine.resumeWork();
			updateDatas(null);
		}
	}

	private void showEmptyViews(int resImg, String showText) {
		if (mEmptyContainer != null) {
			mEmptyContainer.setVisibility(View.VISIBLE);
			mEmptyImageView.setImageResource(resImg);
			mEmptyView.setText(showText);
		}
	}

	private void unshowEmptyViews() {
		if (mEmptyContainer != null) {
			mEmptyContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * With no entry available, the question and vote views are hidden and checkEngineState picks
	 * the empty tip or loading indicator. Otherwise the entry is shown in place without animation.
	 */
	public void updateDatas(CacheEntry ce) {
		mLogger.d("+++updateDatas,:");
		mCurEntry = mEngine.consumeQuestion(ce);
		if (mCurEntry == null) {
			mLogger.d("+++updateDatas,111111111");
			unshowQuestionViews();
			unshowPopVote();
			checkEngineState();
		} else {
			mLogger.d("+++updateDatas,22222222222");
			unShowLoadingView();
			updateData(mCurEntry, false);
		}
	}


	/**
	 * With showNext false, the current child is refreshed in place. With true, the hidden child is
	 * filled and then flipped in, so the outgoing question stays visible during the animation.
	 */
	private void updateData(CacheEntry ce, boolean showNext) {
		if (ce == null) {
			unshowQuestionViews();
			unshowPopVote();
			checkEngineState();
		} else {
			mLogger.d("+++updateData,showNext:" + showNext);
			unshowEmptyViews();
			showQuestionViews();
			if (!showNext) {
				if (mCurrentChildView == null) {
					mCurrentChildView = (ChildAnswerView) mFipperView
							.getCurrentView();
				}
				unShowLoadingView();

				// If the question's image file is not found locally, the child is left as it is
				// and the follow state is not refreshed; only a log line records it.
				String pic = ce.mPqm.mPideno;
				String filePath = QuestionsManager.checkImageExist(mContext,
						pic);
				mLogger.d("+++updateData,pic:" + pic + ",filePath:" + filePath);
				if (StringUtils.isEmpty(filePath)) {
					mLogger.d("+++updateData,filePath is null");
				} else {
					mCurrentChildView.showQuestionViews();
					mCurrentChildView.updateData(ce);
					updateFollowState();
				}

			} else {
				int child = mFipperView.getDisplayedChild();
				// With two children the index alternates: displayed child 0 gives 1, and 1 gives
				// (1 + 1) % 2 = 0.
				int childNext = (child + 1) % 2;
				mCurrentChildView = (ChildAnswerView) mFipperView
						.getChildAt(childNext);
				// 更新新的View内容
				mCurrentChildView.resetViews();
				mCurrentChildView.showQuestionViews();
				mCurrentChildView.updateData(ce);
				updateFollowState();
				// The in and out animations must be set on the flipper before showNext, or the
				// switch happens without the slide.
				loadAnimations();
				startAnimation();
			}

		}
	}

	/**
	 * State 3 shows the no-login tip, state 4 the no-network tip, state 5 the all-answered tip and
	 * state 6 the error tip. Any other state keeps the loading indicator up.
	 */
	private void checkEngineState() {
		int state = mEngine.getState();
		if (state == QuestionCacheEngine.STATE_PAUSED_NOT_LOGIN) {
			unShowLoadingView();
			showEmptyViews(R.drawable.iv_tip_error, mRes.getString(R.string.tip_no_login));
		} else if (state == QuestionCacheEngine.STATE_PAUSED_NO_QUE) {
			unShowLoadingView();
			showEmptyViews(R.drawable.ic_empty_image, "\u4eb2\uff0c\u4f60\u592a\u5a01\u6b66\u4e86\uff0c\n\u628a\u6240\u6709\u95ee\u9898\u90fd\u7b54\u5b8c\u4e86\uff01");
		} else if (state == QuestionCacheEngine.STATE_PAUSED_NETWORK_UNAVAIABLE) {
			unShowLoadingView();
			showEmptyViews(R.drawable.iv_tip_no_network, mRes.getString(R.string.error_no_network));
		} else if (state == QuestionCacheEngine.STATE_PAUSED_ERROR) {
			unShowLoadingView();
			showEmptyViews(R.drawable.ic_empty_image, "\u62b1\u6b49\uff0c\u6ca1\u6709\u6570\u636e\uff0c\n\u8bf7\u5237\u65b0\u91cd\u8bd5");
		} else {
			showLoadingView(mRes.getString(R.string.loading));
		}
	}


	/**
	 * INVISIBLE rather than GONE keeps the flipper's layout space; isInQuestions and refreshDatas
	 * treat anything but VISIBLE as no question on screen.
	 */
	private void unshowQuestionViews() {
		if (mFipperView != null
				&& mFipperView.getVisibility() == View.VISIBLE) {
			mFipperView.setVisibility(View.INVISIBLE);
		}
	}

	private void showQuestionViews() {
		if (mFipperView != null) {
			mFipperView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isInQuestions() {
		return mFipperView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Leaves the view waiting: empty tip with no text, loading indicator up and toast hidden,
	 * until the engine delivers a question or a state.
	 */
	private void setupViews() {
		mFipperView = (ViewFlipper) findViewById(R.id.answer_flipper_view);

		mChildView1 = (ChildAnswerView) findViewById(R.id.answer_child_view1);
		mChildView1.setListener(this);
		mChildView1.unshowNickname();
		mChildView2 = (ChildAnswerView) findViewById(R.id.answer_child_view2);
		mChildView2.setListener(this);
		mChildView2.unshowNickname();

		// Starts as whichever child the flipper displays first; updateData later moves it to the
		// child being filled.
		mCurrentChildView = (ChildAnswerView) mFipperView.getCurrentView();

		mAnswerVoteContainer = (LinearLayout) findViewById(R.id.answer_vote_view);
		mVoteOpinionView = (TextView) findViewById(R.id.iv_answer_vote_opinion);
		mVoteGoodView = (TextView) findViewById(R.id.tv_answer_vote_good);
		mVoteBadView = (TextView) findViewById(R.id.tv_answer_vote_bad);
		mVoteNumView = (TextView) findViewById(R.id.tv_answer_vote_people_num);

		mEmptyContainer = (LinearLayout) findViewById(R.id.answer_home_empty);
		mEmptyImageView = (ImageView) findViewById(R.id.answer_home_empty_image);
		mEmptyView = (TextView) findViewById(R.id.answer_home_empty_text);
		showEmptyViews(R.drawable.iv_tip_waiting,"");

		setupLoadingView();
		showLoadingView(mRes.getString(R.string.loading));

		setupPopToast();
		unshowPopToast();
	}



	/**
	 * Cancels any vote or follow request, drops the pending vote, toast-hide and
	 * follow-timeout messages, and stops listening to the engine.
	 */
	@Override
	public void releaseDatas() {
		mEngine.removeCallback(mCallback);
		stopSubmitVote();
		stopFollowTask();
		unShowLoadingView();
		if (mHandler != null) {
			mHandler.removeMessages(MESSAGE_POP_VOTE);
			mHandler.removeMessages(MSG_POP);
			mHandler.removeMessages(MSG_ATTENTION_TIMEOUT);
		}
	}


	public void setActivity(AnswerActivity aa) {
		mActivity = aa;
	}

	public void refreshFocus() {
		if (mCurrentChildView != null) {
			mCurrentChildView.refreshFocus();
		}
	}

	/**
	 * A new vote cancels the previous submission, if any, before starting; its id is kept so
	 * releaseDatas can cancel it too.
	 */
	private void submitVoteOpinion(AnswerModel am) {
		if (am != null) {
			am.mFri = 0;// 不需要评论
			stopSubmitVote();
			mResultTaskId = mSubmitController.submitResult(am);
		}
	}

	private void stopSubmitVote() {
		if (mResultTaskId >= 0) {
			mSubmitController.stopSubmitResult(mResultTaskId);
		}
	}

	private void deleteFile(String imagePath) {
		if (!StringUtils.isEmpty(imagePath)) {
			File f = new File(imagePath);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * type picks the icon beside the choice label; total and the two percent strings fill the
	 * count and bar labels. Showing the panel again restarts its 2000 ms timer.
	 */
	public void showPopVote(int type, int total, String percent1,
			String percent2) {
		if (mAnswerVoteContainer != null) {
			mAnswerVoteContainer.setVisibility(View.VISIBLE);
			String answerMyChoice = mRes
					.getString(R.string.answer_my_choice);
			String answerNoIdea = mRes.getString(R.string.answer_no_idea);
			if (type == TYPE_GOOD) {
				mLogger.d("++++showPopVote,type good");
				mVoteOpinionView.setText(answerMyChoice);
				mVoteOpinionView.setCompoundDrawablesWithIntrinsicBounds(null,
						null,
						mRes.getDrawable(R.drawable.ic_vote_good_normal), null);
			} else if (type == TYPE_BAD) {
				mLogger.d("++++showPopVote,type bad");
				mVoteOpinionView.setText(answerMyChoice);
				mVoteOpinionView.setCompoundDrawablesWithIntrinsicBounds(null,
						null,
						mRes.getDrawable(R.drawable.ic_vote_bad_normal), null);
			} else {
				mLogger.d("++++showPopVote,type noidea");
				StringBuilder sb = new StringBuilder();
				sb.append(answerMyChoice);
				sb.append("  ");
				// The span covers only the no-idea text after the two spaces; for a 4-character
				// choice label, highlightbegin is 6 and highlightend is 6 plus the no-idea text
				// length.
				int highlightbegin = sb.length();
				sb.append(answerNoIdea);
				int highlightend = sb.length();
				// Needs setActivity to have been called, since mActivity is dereferenced here
				// without a null check.
				DisplayMetrics dm = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				SpannableStringBuilder style = new SpannableStringBuilder(
						sb.toString());
				style.setSpan(new TextAppearanceSpan("",
						Typeface.NORMAL, dpToPx(16, dm), ColorStateList
								.valueOf(Color.WHITE), null), highlightbegin,
						highlightend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mVoteOpinionView.setText(style);
				mVoteOpinionView.setCompoundDrawables(null, null, null, null);
			}
			if (mVoteNumView != null) {
				mVoteNumView.setText(mRes.getString(R.string.answer_vote_num,
						total));
			}
			if (mVoteGoodView != null) {
				mVoteGoodView.setText(percent1);
			}
			if (mVoteBadView != null) {
				mVoteBadView.setText(percent2);
			}
			// The message is obtained before removeMessages, but it is not queued yet, so only the
			// older pending timer is dropped and the panel gets a full 2000 ms.
			Message msg = mHandler.obtainMessage(MESSAGE_POP_VOTE);
			mHandler.removeMessages(MESSAGE_POP_VOTE);
			mHandler.sendMessageDelayed(msg, DELAY_POP_VOTE_TIME);
		}
	}

	/**
	 * Truncates toward zero; 16 dp at density 1.5 gives 24 px, the pixel size TextAppearanceSpan
	 * expects.
	 */
	private static int dpToPx(int dp, DisplayMetrics dm) {
		return (int) (dp * dm.density);
	}

	public void unshowPopVote() {
		if (mAnswerVoteContainer != null) {
			mAnswerVoteContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void hideSoftKeyboard() {
		if (mActivity != null) {
			mActivity.hideSoftKeyboard();
		}
	}

	@Override
	public boolean isKeyboardShown() {
		if (mActivity != null) {
			return mActivity.isKeyboardShown();
		}
		return false;
	}

	/**
	 * Counts include this user's vote; the percentages use only good plus bad, while the total
	 * also counts no-idea. Example: support 3, oppose 1, noidea 2 gives support 4, sum 7 and
	 * sumGoodBad 5, so 80% and 20%.
	 */
	@Override
	public void voteGood(String message) {
		if (mCurEntry != null && mCurEntry.mPqm != null) {
			hideSoftKeyboard();

			PushQuestionModel pqm = mCurEntry.mPqm;
			int support = pqm.mSupport + 1;
			int oppose = pqm.mOppose;
			int noidea = pqm.mNoidea;

			int sum = support + oppose + noidea;
			int sumGoodBad = support + oppose;
			// 百分比
			int percentGood = Math.round(support * 100 / (float) sumGoodBad);
			int percentBad = Math.round(oppose * 100 / (float) sumGoodBad);
			if (mCurrentChildView != null) {
				// The question is hidden while the result panel shows; the next question replaces
				// it when the panel's timer fires.
				mCurrentChildView.unshowQuestionViews();
			}
			// 提交投票结果
			AnswerModel am = new AnswerModel();
			am.mContent = message;
			am.mQid = pqm.mQid;
			// Opinion codes sent with the vote: 1 for good here, 2 in voteBad and 3 in voteNoidea.
			am.mOpinion = 1;
			mLogger.d("+++voteGood,qid:" + am.mQid + ",content:" + am.mContent);
			submitVoteOpinion(am);
			// 更新投票统计结果
			showPopVote(TYPE_GOOD, sum, percentGood + "%", percentBad + "%");
		}
	}

	@Override
	public void voteBad(String message) {
		if (mCurEntry != null && mCurEntry.mPqm != null) {
			hideSoftKeyboard();
			PushQuestionModel pqm = mCurEntry.mPqm;
			int support = pqm.mSupport;
			int oppose = pqm.mOppose + 1;
			int noidea = pqm.mNoidea;

			int sum = support + oppose + noidea;
			int sumGoodBad = support + oppose;
			// 百分比
			int percentGood = Math.round(support * 100 / (float) sumGoodBad);
			int percentBad = Math.round(oppose * 100 / (float) sumGoodBad);
			if (mCurrentChildView != null) {
				mCurrentChildView.unshowQuestionViews();
			}
			// 提交投票结果
			AnswerModel am = new AnswerModel();
			am.mContent = message;
			am.mQid = pqm.mQid;
			am.mOpinion = 2;
			mLogger.d("+++voteBad,qid:" + am.mQid + ",content:" + am.mContent);
			submitVoteOpinion(am);
			// 更新投票统计结果
			showPopVote(TYPE_BAD, sum, percentGood + "%", percentBad + "%");
		}
	}

	@Override
	public void voteNoidea(String message) {
		if (mCurEntry != null && mCurEntry.mPqm != null) {
			hideSoftKeyboard();
			PushQuestionModel pqm = mCurEntry.mPqm;
			int support = pqm.mSupport;
			int oppose = pqm.mOppose;
			int noidea = pqm.mNoidea + 1;

			int sum = support + oppose + noidea;
			int sumGoodBad = support + oppose;
			// 百分比
			int percentGood = Math.round(support * 100 / (float) sumGoodBad);
			int percentBad = Math.round(oppose * 100 / (float) sumGoodBad);
			if (mCurrentChildView != null) {
				mCurrentChildView.unshowQuestionViews();
			}
			// 提交投票结果
			AnswerModel am = new AnswerModel();
			am.mContent = message;
			am.mQid = pqm.mQid;
			am.mOpinion = 3;
			mLogger.d("+++voteNoidea,qid:" + am.mQid + ",content:"
					+ am.mContent);
			submitVoteOpinion(am);
			// 更新投票统计结果
			showPopVote(TYPE_NOIDEA, sum, percentGood + "%", percentBad + "%");
		}
	}

	@Override
	public void reportQuestion() {
		if (mCurEntry != null && mCurEntry.mPqm != null) {
			if (mActivity != null) {
				mActivity.reportQuestion(mCurEntry.mPqm.mQid);
			}
		}
	}

	/**
	 * Unlike the other activity hooks, this and addTipCount do not check mActivity for null.
	 */
	@Override
	public boolean shouldShowTip() {
		return mActivity.shouldShowTip();
	}

	@Override
	public void addTipCount() {
		mActivity.addTipCount();
	}

	@Override
	public void followQuestion() {
		if (mCurEntry != null && mCurEntry.mPqm != null) {
			// Nonzero means the question is already followed, so this request is an unfollow.
			final boolean follow = (mCurEntry.mPqm.mFollow == 0 ? false : true);
			if (follow) {
				showLoadingView("\u53d6\u6d88\u5173\u6ce8...");
			} else {
				showLoadingView("\u6b63\u5728\u5173\u6ce8...");
			}
			// 提交关注结果
			mFollowTaskId = mSubmitController.submitFollow(
					mCurEntry.mPqm.mQid, follow, new SubmitController.CbFollowResult() {
						@Override
						public void onResultGet(int result, long qid) {
							// The entry is read again when the result comes back, so it may be a
							// later question than the one the request was made for.
							if (mCurEntry != null && mCurEntry.mPqm != null) {
								final boolean follow = (mCurEntry.mPqm.mFollow == 0 ? false
										: true);
								// qid错误、请求错误、数据失败
								if (qid < 0
										|| result == -1) {
									mHandler.removeMessages(MSG_ATTENTION_OK);
									Message msg = mHandler
											.obtainMessage(MSG_ATTENTION_OK);
									msg.arg1 = RESULT_ERROR;
									msg.arg2 = follow ? 1 : 0;
									mHandler.sendMessage(msg);
								} else {
									// If the result belongs to a different question than the one
									// now shown, no message is sent, and the loading indicator
									// stays until the 15-second timeout fires.
									if (qid == mCurEntry.mPqm.mQid) {
										// 更新数据
										if (mCurEntry.mPqm.mFollow == 0) {
											mCurEntry.mPqm.mFollow = 1;
										} else {
											mCurEntry.mPqm.mFollow = 0;
										}
										updateFollowState();
										// 发消息
										mHandler.removeMessages(MSG_ATTENTION_OK);
										Message msg = mHandler
												.obtainMessage(MSG_ATTENTION_OK);
										msg.arg1 = RESULT_SUCCESS;
										msg.arg2 = follow ? 1 : 0;
										mHandler.sendMessage(msg);
									}
								}
							} else {
								// No entry is on screen, so an error is reported with arg2 0,
								// which picks the follow-failure message.
								mHandler.removeMessages(MSG_ATTENTION_OK);
								Message msg = mHandler
										.obtainMessage(MSG_ATTENTION_OK);
								msg.arg1 = RESULT_ERROR;
								msg.arg2 = 0;
								mHandler.sendMessage(msg);
							}
						}
					});
			mHandler.removeMessages(MSG_ATTENTION_TIMEOUT);
			Message msg = mHandler.obtainMessage(MSG_ATTENTION_TIMEOUT);
			// The flag is boxed into obj so the timeout handler can choose between the follow and
			// unfollow message.
			msg.obj = follow;
			mHandler.sendMessageDelayed(msg, 15 * 1000);
		}
	}

	private void stopFollowTask() {
		if (mFollowTaskId >= 0) {
			mSubmitController.stopSubmitFollow(mFollowTaskId);
			unShowLoadingView();
		}
	}

	/**
	 * Forwards the current entry's flag to the shown child, with nonzero meaning followed.
	 */
	private void updateFollowState() {
		if (mCurEntry != null && mCurEntry.mPqm != null) {

			final boolean follow = (mCurEntry.mPqm.mFollow == 0 ? false
					: true);
			if (!follow) {
				if (mCurrentChildView != null) {
					mCurrentChildView.updateFollowState(false);
				}
			} else {
				if (mCurrentChildView != null) {
					mCurrentChildView.updateFollowState(true);
				}
			}
		}
	}

	private void setupLoadingView() {
		mLoadingLayout = findViewById(R.id.loading_container);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progressbar);
		mLoadingTextview = (LoadingTextView) findViewById(R.id.loading_textview);
	}

	private void showLoadingView(String loadingInfo) {
		mLogger.d("++showLoadingView,!!");
		if (mLoadingLayout != null) {
			if (mLoadingLayout.getVisibility() != View.VISIBLE) {
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
			if (mLoadingProgress != null) {
				mLoadingProgress.setVisibility(View.VISIBLE);
				mLoadingProgress.setIndeterminate(true);
			}
			if (mLoadingTextview != null) {
				mLoadingTextview.setVisibility(View.VISIBLE);
				mLoadingTextview.setText(loadingInfo);
			}
		}
	}

	/**
	 * The text view is stopped but left VISIBLE; it is hidden because its parent layout becomes
	 * GONE.
	 */
	private void unShowLoadingView() {
		mLogger.d("++unShowLoadingView,!!:");
		if (mLoadingLayout != null) {
			if (mLoadingLayout.getVisibility() != View.GONE) {
				mLoadingLayout.setVisibility(View.GONE);
			}
			if (mLoadingProgress != null) {
				mLoadingProgress.setIndeterminate(false);
				mLoadingProgress.setVisibility(View.GONE);
			}
			if (mLoadingTextview != null) {
				mLoadingTextview.stop();
				mLoadingTextview.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setupPopToast() {
		mToastLayout = (LinearLayout) findViewById(R.id.toast_container);
		mToastImage = (ImageView) findViewById(R.id.toast_img);
		mToastText = (TextView) findViewById(R.id.toast_text);
	}

	private void showPopToast(String text) {
		if (mToastLayout != null) {
			mToastLayout.setVisibility(View.VISIBLE);
		}
		if (mToastText != null) {
			mToastText.setText(text);
		}
	}

	/**
	 * Unlike showPopToast, this restarts the hide timer, so the newest toast gets the full 1500 ms
	 * and an older pending hide is dropped.
	 */
	private void showPopToastDelay(String text) {
		if (mToastLayout != null) {
			mToastLayout.setVisibility(View.VISIBLE);
		}
		if (mToastText != null) {
			mToastText.setText(text);
		}
		mHandler.removeMessages(MSG_POP);
		mHandler.sendEmptyMessageDelayed(MSG_POP, DELAY_POP_TIME);
	}

	private void unshowPopToast() {
		if (mToastLayout != null) {
			mToastLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Built once and reused on every flip. The incoming child slides in from one own-width to the
	 * right and fades in, and the outgoing one slides one width to the left and fades out.
	 */
	public void loadAnimations() {
		if (mInAnimInUse == null) {
			mInAnimInUse = createAnimation(1.0F, 0.0F, 0.0F, 0.0F, 0.0F,
					1.0F, ANIMATION_TIME);
		}
		if (mOutAnimInUse == null) {
			mOutAnimInUse = createAnimation(0.0F, -1.0F, 0.0F, 0.0F, 1.0F,
					0.0F, ANIMATION_TIME);
		}
		// The listener is attached on each call, although the animation objects are built only
		// once.
		mInAnimInUse.setAnimationListener(this);
		mFipperView.setInAnimation(mInAnimInUse);
		mFipperView.setOutAnimation(mOutAnimInUse);
	}

	/**
	 * Offsets are fractions of the animated view's own size (RELATIVE_TO_SELF). The returned set
	 * plays the translation and the fade together, over the given duration in ms.
	 */
	private Animation createAnimation(float xFrom, float xTo, float yFrom,
			float yTo, float alphaFrom, float alphaTo, long duration) {

		AnimationSet set = new AnimationSet(this.getContext(), null);

		Animation translate = null;

		translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, xFrom,
				Animation.RELATIVE_TO_SELF, xTo, Animation.RELATIVE_TO_SELF,
				yFrom, Animation.RELATIVE_TO_SELF, yTo);

		Animation alpha = new AlphaAnimation(alphaFrom, alphaTo);

		set.addAnimation(translate);
		set.addAnimation(alpha);

		// Setting the duration on the set applies it to both the translation and the fade.
		set.setDuration(duration);

		return set;
	}

	/**
	 * showNext moves to the other child and plays the in and out animations that loadAnimations
	 * set on the flipper.
	 */
	private void startAnimation() {
		mFipperView.showNext();
	}

	private void stopAnimation() {
		mFipperView.stopFlipping();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
