/*
 * Shows friends' questions one at a time in a two-page flipper, takes a good, bad or no-idea vote
 * with an optional message, submits it and shows a vote-result popup before moving on. Questions
 * sit in mCache under keys counted in viewing order, and mCurPosition selects the one on screen.
 * openCurrent shows that entry if its image file is on disk. Otherwise it asks AnswerController to
 * download the image, and mImageCb shows the entry when the download for the current key ends.
 * When no cached entry is left, next() asks for another page through mCbQr, which adds entries
 * from mCurPosition on. Timed work goes through mHandler: advancing after the vote popup, hiding
 * the toast, and follow results with their 15-second timeout. setActivity and then setData are
 * expected before the user can vote.
 */
package com.baidu.weiwenda.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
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

import com.baidu.net.util.HttpUtils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.AnswerController;
import com.baidu.weiwenda.controller.QuestionCacheEngine;
import com.baidu.weiwenda.controller.QuestionsManager;
import com.baidu.weiwenda.controller.SubmitController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.AnswerModel;
import com.baidu.weiwenda.model.CacheEntry;
import com.baidu.weiwenda.model.PushQuestionModel;
import com.baidu.weiwenda.model.PushQuestionsModel;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.widget.LoadingTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the animation listener for the incoming page, and as the ChildViewListener of both
 * child pages, which send their vote, report and follow actions back here.
 */
public class FriendAnswerView extends BaseAnswerView implements
		Animation.AnimationListener ,ChildAnswerView.ChildViewListener{
	MyLogger mLogger = MyLogger.getLogger("FriendAnswerView");
	LoginHelper mLoginHelper = null;
	private static final boolean DEBUG = true;
	
	private static final int MESSAGE_POP_VOTE = 0;
	/**
	 * The vote popup stays this many milliseconds; after that, MESSAGE_POP_VOTE hides it and calls
	 * next().
	 */
	public static final int DELAY_POP_VOTE_TIME = 2000;
	
	/**
	 * Length in milliseconds of both the slide-in and the slide-out page animations.
	 */
	private static int ANIMATION_TIME = 400;
	private static final int CACHE_MIN_CAPACIT=3;
	/**
	 * Page size requested from AnswerController when the cache has no entry for the next position.
	 */
	private static final int ONCE_PAGE = 10;
	
	/**
	 * Passed to showPopVote to pick the popup text: good and bad show an icon, and any other value
	 * shows the highlighted no-idea text.
	 */
	public static int TYPE_GOOD = 0;
	public static int TYPE_BAD = 1;
	public static int TYPE_NOIDEA= 2;
	
	private static final int MSG_CACHE_QUESTION = 1;
	private static final int MSG_CACHE_READY = 2;
	/**
	 * Values of mState; updateState maps each paused value to an empty-view image and message,
	 * while STATE_IDEA and STATE_WORKING show the loading view.
	 */
	public static final int STATE_IDEA = 0;
	public static final int STATE_WORKING =1;
	public static final int STATE_PAUSED= 2;
	public static final int STATE_PAUSED_NOT_LOGIN= 3;
	public static final int STATE_PAUSED_NETWORK_UNAVAIABLE = 4;
	public static final int STATE_PAUSED_ERROR = 5;
	public static final int STATE_PAUSED_NO_QUESTIONS = 6;
	
	/** 
	 * 停留阀值
	 */
	private final int DELAY_POP_TIME = 1500;
	/**
	 * MSG_POP hides the toast DELAY_POP_TIME ms after showPopToastDelay; MSG_ATTENTION_TIMEOUT
	 * fires 15000 ms after a follow request if no result has removed it.
	 */
	private final int MSG_POP = 4;
	private final int MSG_ATTENTION_TIMEOUT = 5;
	/**
	 * Carried in arg1 of MSG_ATTENTION_OK to tell the handler whether the follow request
	 * succeeded.
	 */
	private static final int RESULT_SUCCESS = 0x00;
	private static final int RESULT_ERROR = 0x01;
	private static final int MSG_ATTENTION_OK = 3;
	
	QuestionsManager mQuestionsManager;
	LinearLayout mAnswerVoteContainer;
	private LinearLayout mEmptyContainer;
	private ImageView mEmptyImageView;
	private TextView mEmptyView;
	TextView mVoteOpinionView;
	TextView mVoteGoodView;
	TextView mVoteBadView;
	TextView mVoteNumView;
	/**
	 * The flipper holds the two ChildAnswerView pages, which are reused in turn; mCurrentChildView
	 * is the page last filled with a question.
	 */
	ViewFlipper mFipperView;
	ChildAnswerView mChildView1;
	ChildAnswerView mChildView2;
	ChildAnswerView mCurrentChildView;
	LayoutInflater mInflater;
	AnswerController mAnswerController;
	QuestionCacheEngine mEngine;
	Resources mRes;
	Context mContext;
	SubmitController mSubmitController;
	/**
	 * Entry last taken from mCache at mCurPosition; vote, report and follow actions all work on
	 * it.
	 */
	CacheEntry mCurEntry;
	public int mCurPosition;
	public int mStartPosition;
	private TextView mLoadingText;
	private LoadingTextView mLoadingTextview;
	private ProgressBar mLoadingProgress;
	private ProgressBar mLoadingCircular;
	
	AnswerActivity mActivity;
	/**
	 * Id of the latest vote submission, or -1 when none has started; stopSubmitVote only cancels
	 * when it is 0 or more.
	 */
	long mResultTaskId = -1;
	/**
	 * Built once by loadAnimations and reused for every page flip.
	 */
	private Animation mInAnimInUse;

	private Animation mOutAnimInUse;
	public ArrayList<PushQuestionModel> mDatas;
	
	private LinearLayout mLoadingView;
	private View mLoadingLayout;
	private LinearLayout mToastLayout;
	private ImageView mToastImage;
	private TextView mToastText;
	private int mState = STATE_IDEA ;
	
	public FriendAnswerView(Context context) {
		this(context, null);
	}

	/**
	 * The layout is inflated into this view first because setupViews looks up its children by id;
	 * the view then starts in STATE_IDEA with the loading view showing.
	 */
	public FriendAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAnswerController = AnswerController.newInstance(context);
		mContext = context;
		mRes = mContext.getResources();
		mSubmitController = SubmitController.newInstance(mContext);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.layout_answer_home, this, true);
		setupViews();
		mState = STATE_IDEA;
	}
	@Override
	public void releaseDatas() {
		// Stops downloads and submissions and drops the pending vote, toast-hide and
		// follow-timeout messages.
		if(mAnswerController!=null){
			mAnswerController.stopCacheDatas();
		}
		if(mAnswerController!=null){
			mAnswerController.stopCacheImages();
		}
		// Both stop calls only act if a task id was recorded.
		stopSubmitVote();
		stopFollowTask();
		unShowLoadingView();
		if(mHandler!=null){
			mHandler.removeMessages(MESSAGE_POP_VOTE);
			mHandler.removeMessages(MSG_POP);
			mHandler.removeMessages(MSG_ATTENTION_TIMEOUT);
		}
	}
	public void setActivity(AnswerActivity aa){
		mActivity = aa;
	}

	/**
	 * A null or empty list shows the error view; otherwise the total that bounds next() is taken
	 * from the data, and the list is opened at the given start index.
	 */
	public void setData(FriendQuestionData fqd){
		if (fqd != null && fqd.mDatas != null && fqd.mDatas.size() != 0) {
			mTotalCount = fqd.mTotalCount;
			openQuestionList(fqd.mDatas, fqd.mStartPosition);
		} else {
			unShowLoadingView();
			showEmptyViews(R.drawable.iv_tip_error,mRes.getString(R.string.error_no_get_data_error));
		}
	}
	/**
	 * Carries the first batch of questions, the total that next() uses as its bound, and the index
	 * of the question to show first.
	 */
	public static class FriendQuestionData{
		public ArrayList<PushQuestionModel> mDatas;
		public int mTotalCount;
		public int mStartPosition;
	}
	/**
	 * Rotates the list so the chosen question gets key 0 and the others follow it with
	 * wrap-around. For example, five items with position 2 give keys 0 to 4 holding items 2, 3, 4,
	 * 0, 1. Each entry starts with an empty image path, which mImageCb fills in later.
	 */
	private void openQuestionList(ArrayList<PushQuestionModel> list,int position){
		if(list!=null){
			mLogger.d("+++openQuestionList,list size:"+list.size()+",position:"+position);
			// This is the size of the first batch.
			mStartCount = list.size();
			// When position is not below the list size, nothing is opened and the view stays as it
			// was.
			if(position < list.size()){
				mCache.clear();
				int j = 0;
				for(int i = position; i < list.size(); i++){
					PushQuestionModel pqm = list.get(i);
					CacheEntry ce = new CacheEntry(pqm, "", j);
					mCache.put(j, ce);
					j++;
				}
				for(int i = 0; i < position; i++){
					PushQuestionModel pqm = list.get(i);
					CacheEntry ce = new CacheEntry(pqm, "", j);
					mCache.put(j, ce);
					j++;
				}
				mCurPosition = 0;
				openCurrent();
			}
		}
	}
	/**
	 * A missing key does nothing. With its image on disk, the entry is shown on the other page
	 * with a flip, and the next image is fetched ahead. Without it, the loading view shows until
	 * mImageCb reports the download for this key.
	 */
	private void openCurrent(){
		if(mCache!=null){
			mCurEntry = mCache.get(mCurPosition);
			if(mCurEntry!=null){
				if(AnswerController.fileExist(mCurEntry.mImageFile)){
					updateData(mCurEntry, true);
					cacheNextImage();
				}else{
					mState = STATE_WORKING;
					updateState();
					mAnswerController.startCacheImages(mCurEntry,mImageCb);
				}
			}
		}
	}
	
	private void next(){
		mLogger.d("+++next,curPosition:"+mCurPosition+",mTotalCount:"+mTotalCount);
		// Positions run from 0 to mTotalCount - 1, so with mTotalCount 5 the view leaves after the
		// question at position 4. While mTotalCount is still -1, the test holds for any position.
		if(mCurPosition >= mTotalCount-1){
			if(mActivity!=null){
				mActivity.gotoPreviouLevel();
			}
		}else{
			mCurPosition ++;
			// The advanced position either already has a cached entry or needs a new page, which
			// mCbQr adds starting at this position.
			CacheEntry ce = mCache.get(mCurPosition);
			if(ce!=null){
				openCurrent();
			}else{
				mLogger.d("++no next question,get next one");
				// next() runs after a vote's answer came back, so every cached question has been
				// answered and has left the server's list: the following page starts at offset 0.
				mAnswerController.startCacheDatas(mCbQr, 0, ONCE_PAGE);
				mState = STATE_WORKING;
				updateState();
			}
		}
	}
	/**
	 * Fetches ahead only one question. Its callback stores the path but does not show it, because
	 * its cacheId differs from mCurPosition.
	 */
	private void cacheNextImage(){
		int nextPos = mCurPosition+1;
		CacheEntry ce = mCache.get(nextPos);
		if(ce!=null){
			mAnswerController.startCacheImages(ce,mImageCb);
		}
	}
	/**
	 * Each paused state hides the loading view and shows its own image and message. The last
	 * branch covers STATE_IDEA and STATE_WORKING: it hides the flipper and shows the waiting image
	 * with the loading text.
	 */
	private void updateState(){
		if(mState == STATE_PAUSED_NOT_LOGIN){
			unShowLoadingView();
			showEmptyViews(R.drawable.iv_tip_error,mRes.getString(R.string.tip_no_login));
		}else if(mState == STATE_PAUSED_NO_QUESTIONS){
			unShowLoadingView();
			showEmptyViews(R.drawable.ic_empty_image,mRes.getString(R.string.tip_no_friend_question));
		}else if(mState == STATE_PAUSED_NETWORK_UNAVAIABLE){
			unShowLoadingView();
			showEmptyViews(R.drawable.iv_tip_no_network,mRes.getString(R.string.error_no_network));
		}else if(mState == STATE_PAUSED_ERROR){
			unShowLoadingView();
			showEmptyViews(R.drawable.iv_tip_error,mRes.getString(R.string.error_no_get_data_error));
		}else{
			unshowQuestionViews();
			showEmptyViews(R.drawable.iv_tip_waiting,"");
			showLoadingView(mRes.getString(R.string.loading));
		}
	}
	/**
	 * Acts only while the flipper is hidden, that is, while an empty, error or loading view is on
	 * screen. It resumes the engine and decides again what to show.
	 */
	public void refreshDatas(){
		if((mFipperView.getVisibility()!=View.VISIBLE)){
			mLogger.d("++++refreshDatas");
			mEngine.resumeWork();
			updateDatas(null);
		}
	}
	
	/**
	 * The argument is not used; the decision rests on mCurEntry. With no entry, the question and
	 * vote views are hidden and the engine state picks the message. Otherwise the current entry is
	 * shown again in place, with no flip.
	 */
	public void updateDatas(CacheEntry ce){
		if(mCurEntry==null){
			unshowQuestionViews();
			unshowPopVote();
			checkEngineState();
		}else{
			unShowLoadingView();
			updateData(mCurEntry, false);
		}
	}
	/**
	 * With showNext false, the page on screen is filled in place. With showNext true, the hidden
	 * page is filled and the flipper slides it in.
	 */
	private void updateData(CacheEntry ce,boolean showNext){
		if(ce==null){
			unshowQuestionViews();
    		unshowPopVote();
    		checkEngineState();
		}else{
			mLogger.d("+++updateData,showNext:"+showNext);
			unshowEmptyViews();
			showQuestionViews();
			if(!showNext){
				// Falls back to the flipper's displayed child if no page has been chosen yet.
				if(mCurrentChildView == null){
					mCurrentChildView = (ChildAnswerView) mFipperView.getCurrentView();
				}
				unShowLoadingView();
				String pic = ce.mPqm.mPideno;
				// The in-place path shows the question only when an image file exists for mPideno.
				// Otherwise the page is left as it is, with the loading view hidden.
				String filePath = QuestionsManager.checkImageExist(mContext, pic);
				if(StringUtils.isEmpty(filePath)){
					mLogger.d("+++updateData,filePath is null");
					
				}else{
					mCurrentChildView.showQuestionViews();
					mCurrentChildView.updateData(ce);
					updateFollowState();
				}
			}else{
				int child = mFipperView.getDisplayedChild();
				// With two children, the other page is (child + 1) % 2: displayed 0 gives 1, and 1
				// gives 0. showNext then moves to that same child, so the page filled here is the
				// one that slides in.
				int childNext = (child + 1) % 2;
				mCurrentChildView = (ChildAnswerView) mFipperView.getChildAt(childNext);
				// The reused page last showed an earlier question, so it is reset before the new
				// data goes in.
				mCurrentChildView.resetViews();
				mCurrentChildView.showQuestionViews();
	    		mCurrentChildView.updateData(ce);
	    		updateFollowState();
	    		// The animations must be set on the flipper before showNext so that the flip is
	    		// animated.
	    		loadAnimations();
				startAnimation();
			}
		}
	}
	
    /**
     * Maps the engine's paused states to fixed messages; any other state shows the loading text.
     */
    private void checkEngineState(){
    	int state = mEngine.getState();
    	if(state == QuestionCacheEngine.STATE_PAUSED_NOT_LOGIN){
    		unShowLoadingView();
    		showEmptyViews(R.drawable.ic_empty_image,"你还没有登录，请登录");
    	}else if(state == QuestionCacheEngine.STATE_PAUSED_NO_QUE){
    		unShowLoadingView();
    		showEmptyViews(R.drawable.ic_empty_image,"亲，你太威武了，把所有问题都答完了！");
    	}else if(state == QuestionCacheEngine.STATE_PAUSED_NETWORK_UNAVAIABLE){
    		unShowLoadingView();
    		showEmptyViews(R.drawable.iv_tip_no_network,"网络不可用，请检查");
    	}else{
    		showLoadingView("正在加载...");
    	}
    }
    /**
     * Only mEmptyContainer is null-checked; its image and text views are found together with it in
     * setupViews.
     */
    private void showEmptyViews(int resId,String message){
    	if(mEmptyContainer!=null){
			mEmptyContainer.setVisibility(View.VISIBLE);
			mEmptyImageView.setImageResource(resId);
			mEmptyView.setText(message);
		}
    }
    private void unshowEmptyViews(){
    	if(mEmptyContainer!=null){
			mEmptyContainer.setVisibility(View.GONE);
		}
    }
    /**
     * Uses INVISIBLE, not GONE, so the flipper keeps its layout space; isInQuestions then reads it
     * as not showing a question.
     */
    private void unshowQuestionViews(){
		if(mFipperView!=null && mFipperView.getVisibility()==View.VISIBLE){
			mFipperView.setVisibility(View.INVISIBLE);
		}
	}
	private void showQuestionViews(){
		if(mFipperView!=null){
			mFipperView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Flipper visibility stands for a question being on screen; refreshDatas and MSG_CACHE_READY
	 * check it before redrawing.
	 */
	private boolean isInQuestions(){
		return mFipperView.getVisibility() == View.VISIBLE ;
	}
	/**
	 * Leaves the view waiting: the waiting image and loading text are shown, and the toast is
	 * hidden until a follow result arrives.
	 */
	private void setupViews(){
		mFipperView = (ViewFlipper) findViewById(R.id.answer_flipper_view);
		mChildView1 = (ChildAnswerView) findViewById(R.id.answer_child_view1);
		mChildView1.setListener(this);
		mChildView2 = (ChildAnswerView) findViewById(R.id.answer_child_view2);
		mChildView2.setListener(this);
		mCurrentChildView = (ChildAnswerView)mFipperView.getCurrentView();
		mAnswerVoteContainer = (LinearLayout) findViewById(R.id.answer_vote_view);
		mVoteOpinionView = (TextView) findViewById(R.id.iv_answer_vote_opinion);
		mVoteGoodView = (TextView) findViewById(R.id.tv_answer_vote_good);
		mVoteBadView = (TextView) findViewById(R.id.tv_answer_vote_bad);
		mVoteNumView = (TextView) findViewById(R.id.tv_answer_vote_people_num);
		mEmptyContainer = (LinearLayout) findViewById(R.id.answer_home_empty);
		mEmptyImageView = (ImageView) findViewById(R.id.answer_home_empty_image);
		mEmptyView = (TextView) findViewById(R.id.answer_home_empty_text);
		
		showEmptyViews(R.drawable.iv_tip_waiting, "");
		setupLoadingView();
		showLoadingView(mRes.getString(R.string.loading));
		setupPopToast();
		unshowPopToast();
	}
	
	/**
	 * Marks the answer with mFri = 1 and cancels any earlier submission, so only the newest task
	 * id is kept. The current question's image file is then deleted from disk.
	 */
	private void submitVoteOpinion(AnswerModel am){
		if(am!=null){
			am.mFri = 1;
			stopSubmitVote();
			mResultTaskId = mSubmitController.submitResult(am);
			if(mCurEntry!=null){
				deleteFile(mCurEntry.mImageFile);
			}
		}
	}
	
	private void stopSubmitVote(){
		if(mResultTaskId>=0){
			mSubmitController.stopSubmitResult(mResultTaskId);
		}
	}
	
	/**
	 * Exclusive upper bound on positions, used by next(); it is -1 until setData or mCbQr sets it.
	 */
	public int mTotalCount = -1;
	public int mStartCount = 0;
	/**
	 * An empty path is ignored, and the result of delete is not checked.
	 */
	private void deleteFile(String imagePath){
		if(!StringUtils.isEmpty(imagePath)){
			File file = new File(imagePath);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
    /**
     * Lowers the activity's friend-question total and fills the popup. Any earlier pending advance
     * is replaced by a new one 2000 ms later, so several quick votes still advance only once.
     */
    public void showPopVote(int type,int totalNum,String goodPercent,String badPercent) {
    	if(mAnswerVoteContainer!=null){
    		
    		if(mActivity!=null){
    			mActivity.decreaseFqTotal();
    		}
    		mAnswerVoteContainer.setVisibility(View.VISIBLE);
    		String string = mRes.getString(R.string.answer_my_choice);
    		String string2 = mRes.getString(R.string.answer_no_idea);
    		if(type == TYPE_GOOD){
    			mLogger.d("++++showPopVote,type good");
    			mVoteOpinionView.setText(string);
    			mVoteOpinionView.setCompoundDrawablesWithIntrinsicBounds(null, null,
    					mRes.getDrawable(R.drawable.ic_vote_good_normal), null);
    		}else if(type == TYPE_BAD){
    			mLogger.d("++++showPopVote,type bad");
    			mVoteOpinionView.setText((string));
    			mVoteOpinionView.setCompoundDrawablesWithIntrinsicBounds(null, null,
    					mRes.getDrawable(R.drawable.ic_vote_bad_normal), null);
    		}else{
    			mLogger.d("++++showPopVote,type noidea");
    			StringBuilder sb = new StringBuilder();
    			sb.append(string);
    			sb.append("  ");
    			// Highlight bounds: if the first string has length n, the two spaces put the
    			// no-idea text at n + 2 up to the end of the builder.
    			int highlightbegin = sb.length();
    			sb.append(string2);
    			int highlightend = sb.length();
    			DisplayMetrics metrics = new DisplayMetrics();
    			// Reads the display metrics through mActivity, so this branch needs setActivity to
    			// have been called.
    			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    			SpannableStringBuilder style=new SpannableStringBuilder(sb.toString());
    			// Shows the no-idea text white at 16 dp converted to pixels; at density 2.0 that
    			// is 32 px.
    			style.setSpan(new TextAppearanceSpan("", 0, (int)dpToPx(16,metrics), ColorStateList.valueOf(Color.WHITE),null), highlightbegin, highlightend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			mVoteOpinionView.setText(style);
    			mVoteOpinionView.setCompoundDrawables(null, null,
    					null, null);
    		}
    		if(mVoteNumView!=null){
    			mVoteNumView.setText(mRes.getString(R.string.answer_vote_num,totalNum));
    		}
    		if(mVoteGoodView!=null){
    			mVoteGoodView.setText(goodPercent);
    		}
    		if(mVoteBadView!=null){
    			mVoteBadView.setText(badPercent);
    		}
    		Message msg = mHandler.obtainMessage(MESSAGE_POP_VOTE);
    		mHandler.removeMessages(MESSAGE_POP_VOTE);
    		mHandler.sendMessageDelayed(msg, DELAY_POP_VOTE_TIME);
    	}
    }

    /**
     * Truncates toward zero: 15 dp at density 1.5 is 22.5, which becomes 22 px.
     */
    private static int dpToPx(int dp, DisplayMetrics metrics)
    {
        return (int)((dp * metrics.density));
    }

    public void unshowPopVote() {
    	if(mAnswerVoteContainer!=null){
    		mAnswerVoteContainer.setVisibility(View.GONE);
    	}
    }
	
	@Override
	public void hideSoftKeyboard() {
		if(mActivity!=null){
			mActivity.hideSoftKeyboard();
		}
	}

	/**
	 * Reports false when no activity has been set.
	 */
	@Override
	public boolean isKeyboardShown() {
		if(mActivity!=null){
			return mActivity.isKeyboardShown();
		}else{
			return false;
		}
	}

	/**
	 * Adds the user's own vote before computing the figures. The percentages count only good and
	 * bad votes. For example, support 3, oppose 1 and noidea 2 become support 4: the total is 7,
	 * the base is 5, and the popup shows 80% and 20%. Truncation turns 2/3 into 66%. The question
	 * page is hidden, the vote is submitted, and then the popup shows.
	 */
	@Override
	public void voteGood(String message) {
		if(mCurEntry!=null&&mCurEntry.mPqm!=null){
			hideSoftKeyboard();
			PushQuestionModel pqm = mCurEntry.mPqm;
			int support = pqm.mSupport+1;
	    	int oppose = pqm.mOppose;
	    	int noidea = pqm.mNoidea;
	    	int totalNum = support+oppose+noidea;
	    	int base = support+oppose;
	    	int goodPercent = (int) ((float)(support*100)/base);
	    	int badPercent = (int) ((float)(oppose*100)/base);
	    	if(mCurrentChildView!=null){
	    		mCurrentChildView.unshowQuestionViews();
	    	}
	    	AnswerModel am = new AnswerModel();
			am.mContent = message;
			am.mQid = pqm.mQid;
			// Opinion codes sent to the server are 1 for good, 2 for bad and 3 for no idea.
			am.mOpinion = 1;
			mLogger.d("+++voteGood,qid:"+am.mQid+",content:"+am.mContent);
			submitVoteOpinion(am);
	    	showPopVote(TYPE_GOOD,totalNum, goodPercent+"%", badPercent+"%");
		}
	}

	/**
	 * Same steps as voteGood, with the user's vote added to oppose. For example, support 1 and
	 * oppose 2 become oppose 3, which shows 25% good and 75% bad.
	 */
	@Override
	public void voteBad(String message) {
		if(mCurEntry!=null&&mCurEntry.mPqm!=null){
			hideSoftKeyboard();
			PushQuestionModel pqm = mCurEntry.mPqm;
			int support = pqm.mSupport;
	    	int oppose = pqm.mOppose+1;
	    	int noidea = pqm.mNoidea;
	    	int totalNum = support+oppose+noidea;
	    	int base = support+oppose;
	    	int goodPercent = (int) ((float)(support*100)/base);
	    	int badPercent = (int) ((float)(oppose*100)/base);
	    	if(mCurrentChildView!=null){
	    		mCurrentChildView.unshowQuestionViews();
	    	}
	    	AnswerModel am = new AnswerModel();
			am.mContent = message;
			am.mQid = pqm.mQid;
			am.mOpinion = 2;
			mLogger.d("+++voteBad,qid:"+am.mQid+",content:"+am.mContent);
			submitVoteOpinion(am);
			showPopVote(TYPE_BAD,totalNum, goodPercent+"%", badPercent+"%");
		}
	}

	/**
	 * The no-idea vote changes only the total, not the percentages. With no good or bad votes yet,
	 * the base is 0: the float division gives NaN, and casting NaN to int gives 0, so both show
	 * 0%.
	 */
	@Override
	public void voteNoidea(String message) {
		if(mCurEntry!=null&&mCurEntry.mPqm!=null){
			hideSoftKeyboard();
			PushQuestionModel pqm = mCurEntry.mPqm;
			int support = pqm.mSupport;
	    	int oppose = pqm.mOppose;
	    	int noidea = pqm.mNoidea+1;
	    	int totalNum = support+oppose+noidea;
	    	int base = support+oppose;
	    	int goodPercent = (int) ((float)(support*100)/base);
	    	int badPercent = (int) ((float)(oppose*100)/base);
	    	if(mCurrentChildView!=null){
	    		mCurrentChildView.unshowQuestionViews();
	    	}
	    	AnswerModel am = new AnswerModel();
			am.mContent = message;
			am.mQid = pqm.mQid;
			am.mOpinion = 3;
			mLogger.d("+++voteNoidea,qid:"+am.mQid+",content:"+am.mContent);
			submitVoteOpinion(am);
			showPopVote(TYPE_NOIDEA,totalNum, goodPercent+"%", badPercent+"%");
		}
	}

	@Override
	public void reportQuestion() {
		if(mCurEntry!=null&&mCurEntry.mPqm!=null&&mActivity!=null){
			mActivity.reportQuestion(mCurEntry.mPqm.mQid);
		}
	}
	/**
	 * This and addTipCount call mActivity directly, so they need setActivity first.
	 */
	@Override
	public boolean shouldShowTip() {
		return mActivity.shouldShowTip();
	}
	@Override
	public void addTipCount() {
		mActivity.addTipCount();
	}
	/**
	 * Sends the current follow state, and the request toggles it. The callback reports through
	 * MSG_ATTENTION_OK, where arg2 holds the state before the toggle. A timeout message carrying
	 * the same state as a Boolean is queued as well.
	 */
	@Override
	public void followQuestion() {
		if(mCurEntry!=null&&mCurEntry.mPqm!=null){
			boolean follow = mCurEntry.mPqm.mFollow == 0 ? false : true;
			if(follow){
				showLoadingView("取消关注...");
			}else{
				showLoadingView("正在关注...");
			}
			mFollowTaskId = mSubmitController.submitFollow(mCurEntry.mPqm.mQid, follow, new SubmitController.CbFollowResult() {
				@Override
				public void onResultGet(int result, long qid) {
					// Read before the toggle below, so 0 still means "was not followed"; the
					// handler uses it to choose the follow or unfollow wording.
					int follow = 0;
					if(mCurEntry != null && mCurEntry.mPqm != null){
						follow = mCurEntry.mPqm.mFollow == 0 ? 0 : 1;
					}
					if(mCurEntry == null || mCurEntry.mPqm == null){
						mHandler.removeMessages(MSG_ATTENTION_OK);
						Message message = mHandler.obtainMessage(MSG_ATTENTION_OK);
						message.arg1 = RESULT_ERROR;
						message.arg2 = follow;
						mHandler.sendMessage(message);
					} else if (qid < 0 || result == -1) {
						mHandler.removeMessages(MSG_ATTENTION_OK);
						Message message = mHandler.obtainMessage(MSG_ATTENTION_OK);
						message.arg1 = RESULT_ERROR;
						message.arg2 = follow;
						mHandler.sendMessage(message);
					} else if (qid == mCurEntry.mPqm.mQid) {
						mCurEntry.mPqm.mFollow = mCurEntry.mPqm.mFollow == 0 ? 1 : 0;
						updateFollowState();
						mHandler.removeMessages(MSG_ATTENTION_OK);
						Message msg = mHandler.obtainMessage(MSG_ATTENTION_OK);
						msg.arg1 = RESULT_SUCCESS;
						msg.arg2 = follow;
						mHandler.sendMessage(msg);
					}
				}
			});
			mHandler.removeMessages(MSG_ATTENTION_TIMEOUT);
			Message msg = mHandler.obtainMessage(MSG_ATTENTION_TIMEOUT,follow);
			// The handler casts obj back to Boolean to choose the timeout wording.
			mHandler.sendMessageDelayed(msg, 15000);
		}
	}
	private void stopFollowTask() {
		if (mFollowTaskId >= 0) {
			mSubmitController.stopSubmitFollow(mFollowTaskId);
		}
	}
	/**
	 * Id of the outstanding follow request, or -1 if none has started; stopFollowTask only cancels
	 * when it is 0 or more.
	 */
	long mFollowTaskId = -1;
	/**
	 * Pushes mFollow of the current question to the page on screen: 0 means not followed, and any
	 * other value means followed.
	 */
	private void updateFollowState(){
		if(mCurEntry!=null&&mCurEntry.mPqm!=null){
			if(mCurEntry.mPqm.mFollow == 0){
				if(mCurrentChildView!=null){
					mCurrentChildView.updateFollowState(false);
				}
			}else{
				if(mCurrentChildView!=null){
					mCurrentChildView.updateFollowState(true);
				}
			}
		}
	}
	private void setupLoadingView() {
		mLoadingLayout = (View) findViewById(R.id.loading_container);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progressbar);
		mLoadingTextview = (LoadingTextView) findViewById(R.id.loading_textview);
	}
	
	/**
	 * Shows the container, an indeterminate progress bar and the given text.
	 */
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
	 * The text view is stopped but left VISIBLE; it is hidden anyway because its container is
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
	/**
	 * Stays visible until something hides it.
	 */
	private void showPopToast(String message) {
		if (mToastLayout != null) {
			mToastLayout.setVisibility(View.VISIBLE);
		}
		if (mToastText != null) {
			mToastText.setText(message);
		}
	}
	private void showPopToastDelay(String message) {
		if (mToastLayout != null) {
			mToastLayout.setVisibility(View.VISIBLE);
		}
		if (mToastText != null) {
			mToastText.setText(message);
		}
		// Removing first restarts the 1500 ms window, so the latest message always gets its full
		// time.
		mHandler.removeMessages(MSG_POP);
		mHandler.sendEmptyMessageDelayed(MSG_POP, DELAY_POP_TIME);
	}
	private void unshowPopToast() {
		if (mToastLayout != null) {
			mToastLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets this view as the listener of the incoming animation, though its callbacks do nothing.
	 */
	public void loadAnimations() {

		if (mInAnimInUse == null) {
			// Offsets are fractions of the view's own width. The incoming page slides from one
			// width right to 0 and fades in, the outgoing page slides from 0 to one width left
			// and fades out, each over ANIMATION_TIME ms. Both are created once and reused.
			mInAnimInUse = createAnimation(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f,ANIMATION_TIME);
		}
		if (mOutAnimInUse == null) {
			mOutAnimInUse = createAnimation(0.0f, -1.0f, 0.0f, 0.0f, 1.0f,0.0f, ANIMATION_TIME);
		}
		mInAnimInUse.setAnimationListener(this);
		mFipperView.setInAnimation(mInAnimInUse);
		mFipperView.setOutAnimation(mOutAnimInUse);
	}

	/**
	 * 生成动画效果
	 */
	private Animation createAnimation(float xFrom, float xTo, float yFrom,
			float yTo, float alphaFrom, float alphaTo, long duration) {
		// Translation and fade go in one set so they run together, and the duration set on the set
		// applies to both.
		AnimationSet animSet = new AnimationSet(getContext(), null);
		Animation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, xFrom, Animation.RELATIVE_TO_SELF, xTo,
				Animation.RELATIVE_TO_SELF, yFrom, Animation.RELATIVE_TO_SELF, yTo);
		Animation alpha = new AlphaAnimation(alphaFrom, alphaTo);
		animSet.addAnimation(trans);
		animSet.addAnimation(alpha);
		animSet.setDuration(duration);
		return animSet;
	}

	/**
	 * Moves to the other child, which runs the in and out animations set by loadAnimations.
	 */
	private void startAnimation() {
		mFipperView.showNext();
	}

	private void stopAnimation() {
		mFipperView.stopFlipping();
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * Created in a field initializer with no Looper given, so it runs messages on the thread that
	 * builds the view. All timed UI steps pass through it.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
		        // Ends the vote popup and moves to the next question, or leaves the view if the
		        // last position was reached.
		        case MESSAGE_POP_VOTE:
		        	mLogger.d("+++handleMessage,MESSAGE_POP_VOTE");
		        	unshowPopVote();
		        	next();
					break;
		        // Redraws only when no question is on screen, so a question being read is not
		        // replaced.
		        case MSG_CACHE_READY:
		        	mLogger.d("+++handleMessage,MSG_CACHE_READY");
		        	if(!isInQuestions()){
		        		updateDatas(null);
		        	}
					break;
		        case MSG_POP:
		        	unshowPopToast();
		        	break;
		        case MSG_ATTENTION_OK: 
		        	int result = msg.arg1;
		        	int follow = msg.arg2;
		        	// Drops the pending timeout so that a result toast is not followed by a
		        	// timeout toast.
		        	removeMessages(MSG_ATTENTION_TIMEOUT);
		        	unShowLoadingView();
		        	if (result == RESULT_SUCCESS) {
		        		// follow is the state before the request: 0 means a follow was asked for,
		        		// and 1 means an unfollow.
		        		if (follow == 0) {
		        			showPopToastDelay("关注成功");
		        		} else {
		        			showPopToastDelay("取消成功");
		        		}
		        	} else {
		        		if (follow == 0) {
		        			showPopToastDelay("关注失败");
		        		} else {
		        			showPopToastDelay("取消失败");
		        		}
		        	}
		        	break;
		        case MSG_ATTENTION_TIMEOUT:
		        	boolean  isFollow = (Boolean) msg.obj;
		        	mLogger.d("++++handleMessage,MSG_ATTENTION_TIMEOUT");
		        	unShowLoadingView();
		        	if (!isFollow) {
		        		showPopToastDelay("网络超时，关注失败");
		        	} else {
		        		showPopToastDelay("网络超时，取消失败");
		        	}
		        	// The outstanding follow request is cancelled once the timeout has been
		        	// reported.
		        	stopFollowTask();
		        	break;
		        default:
		            break;
        	}
        }
	};

	HashMap<Integer,CacheEntry> mReadyCache = new HashMap<Integer,CacheEntry>(3);
	/**
	 * Key is the position in viewing order and value is the entry. openQuestionList and mCbQr both
	 * set an entry's cacheId equal to its key, so callbacks can find it by cacheId.
	 */
	HashMap<Integer,CacheEntry> mCache = new HashMap<Integer,CacheEntry>();
	/**
	 * On success, records the downloaded path and shows the entry only if it is the current one; a
	 * fetch-ahead result is just stored. An empty path sets a network or error state, which is
	 * shown only for the current position.
	 */
	AnswerController.ImageCallback mImageCb = new AnswerController.ImageCallback(){
		@Override
		public void imageLoaded(String imagePath, int cacheId) {
			mLogger.d("+++imageLoaded,imagePath:"+imagePath+",cacheId:"+cacheId);
			if(mCache!=null){
				if(!StringUtils.isEmpty(imagePath)){
					CacheEntry ce = mCache.get(cacheId);
					if(ce==null){
						mLogger.d("++++imageLoaded,CacheEntry is null");
						return;
					}
					ce.mImageFile = imagePath;
					mLogger.d("++++imageLoaded,mReadyCache size:"+mReadyCache.size()+",mCache size:"+mCache.size());
					if(cacheId == mCurPosition){
						// Shown in place with no flip, and the next image is then fetched ahead.
						updateData(ce, false);
						cacheNextImage();
					}
				}else{
					if(!HttpUtils.isNetworkConnected(mContext)){
						mState = STATE_PAUSED_NETWORK_UNAVAIABLE;
					}else{
						mState = STATE_PAUSED_ERROR;
					}
					if(cacheId == mCurPosition){
						updateState();
					}
				}
			}
		}
	};
	
	/**
	 * Handles a page request from next(). A null result means a network or general error; error
	 * 200 means not logged in; 508 means no questions. Otherwise the entries are added under keys
	 * starting at mCurPosition, the position that had no entry. For example, at mCurPosition 10
	 * with ten questions and mTotalNum 25, keys 10 to 19 are added and mTotalCount becomes 35.
	 */
	AnswerController.CbQuestionResult mCbQr = new AnswerController.CbQuestionResult() {
		
		@Override
		public void onResultGet(PushQuestionsModel pqms) {
			mLogger.d("+++CbQuestionResult:");
			if(pqms == null){
				if(!HttpUtils.isNetworkConnected(mContext)){
					mLogger.d("++++CbQuestionResult,STATE_PAUSED_NETWORK_UNAVAIABLE");
					mState = STATE_PAUSED_NETWORK_UNAVAIABLE;
				}else{
					mLogger.d("++++CbQuestionResult,STATE_PAUSED_ERROR");
					mState = STATE_PAUSED_ERROR;
				}
				updateState();
			}else{
				mLogger.d("+++CbQuestionResult:error no:"+pqms.mErrorNo);
				if(200 ==pqms.mErrorNo){
					mLogger.d("++++CbQuestionResult,STATE_PAUSED_ERROR");
					mState = STATE_PAUSED_NOT_LOGIN;
					updateState();
				}else if(508 ==pqms.mErrorNo){
					mLogger.d("++++CbQuestionResult,STATE_PAUSED_NO_QUESTIONS");
					mState = STATE_PAUSED_NO_QUESTIONS;
					updateState();
				}else{
					if(pqms.mQuestionModel!=null &&pqms.mQuestionModel.size()!=0){
						int index = mCurPosition;
						for(int i = 0; i < pqms.mQuestionModel.size(); i ++){
							PushQuestionModel pqm = pqms.mQuestionModel
									.get(i);
							CacheEntry ce = new CacheEntry(pqm, "", index++);
							mCache.put(ce.mCacheId, ce);
						}
						mLogger.d("++++CbQuestionResult,mCache.size:"+mCache.size());
						// The server's total counts the questions still to answer, from
						// mCurPosition on; it sets the bound that next() uses.
						mTotalCount = mCurPosition + pqms.mTotalNum;
						openCurrent();
					}else{
						mState = STATE_PAUSED_ERROR;
						updateState();
					}
				}
				
			}
		}
	};
}
