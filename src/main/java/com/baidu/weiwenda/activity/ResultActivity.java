/*
 * Hosts three screens in one FrameLayout: the user's own questions, the questions they follow, and
 * a detail page for one question with its paged replies. mLevel and mPreviousLevel hold the
 * navigation state. Tab taps, list clicks and the back key change them and then call
 * changeToLevel, which inflates each screen once and reuses it. ResultController callbacks post
 * their results to mHandler. The hanler*Result methods then either replace a list on refresh or
 * append a 20-item page whose offset is the current list size. Each list also has a multi-select
 * delete mode, SubmitController sends deletes and good-comments, and the title bar is redrawn from
 * the current loading and mode state.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.style.TextAppearanceSpan;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.AsyncImageLoader;
import com.baidu.weiwenda.controller.ImageManager;
import com.baidu.weiwenda.controller.ResultController;
import com.baidu.weiwenda.controller.SubmitController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.FollowQuestionModel;
import com.baidu.weiwenda.model.FollowQuestionsModel;
import com.baidu.weiwenda.model.MyQuestionModel;
import com.baidu.weiwenda.model.MyQuestionsModel;
import com.baidu.weiwenda.model.QuestionDetailModel;
import com.baidu.weiwenda.model.QuestionModel;
import com.baidu.weiwenda.model.QuestionReplyModel;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.net.util.HttpUtils;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;
import com.baidu.weiwenda.widget.LoadingTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One onClick handles every title, tab, delete-bar and detail-header tap. It tells the views apart
 * by comparing references.
 */
public class ResultActivity extends Activity implements View.OnClickListener {

    private MyLogger mLogger = MyLogger.getLogger("ResultActivity");

    /**
     * Values for ImageView.setAlpha on its 0–255 scale. Title buttons are drawn at 64 when
     * disabled so they look dimmed, and at 255 when usable.
     */
    private static int ALPHA_ENABLED = 255;
    private static int ALPHA_DISABLED = 64;

    /**
     * Context-menu item id for opening a question. DELETE (1) is the other id, and
     * onContextItemSelected switches on both.
     */
    private final static int VIEW_DETAIL = 0;

    private LinearLayout mLeftTitle;
    private ImageView mLeftImageView;
    private ProgressBar mLeftProgress;
    private TextView mTitleDetail;
    private LinearLayout mTabContainer;
    private TextView mTabAsk;
    private TextView mTabFollow;
    private ImageView mRightImageView;
    private ProgressBar mRightProgress;
    private LinearLayout mRightTitle;
    private Button mBackBtn;
    private FrameLayout mContentContainer;

    /**
     * Page size for every list request. It is also the threshold in the update*Footview methods:
     * with a server total below it, no more-footer is shown.
     */
    private final int ONCE_PAGE_COUNT = 20;

    /**
     * Set true by a refresh from offset 0 and false by a next-page request. The result handlers
     * read it to choose between replacing and appending rows, and to decide whether to take the
     * fresh server total.
     */
    private boolean mIsRefreshingAsk = false;
    private boolean mIsRefreshingFollow = false;
    private boolean mIsRefreshingDetail = false;

    /**
     * Screen levels: the two tabbed lists and the detail page. mLevel is the level shown and
     * mPreviousLevel is the level back returns to.
     */
    private static final int LEVEL_MY_ASK = 0;
    private static final int LEVEL_MY_FOLLOW = 1;
    private static final int LEVEL_DETAIL = 2;

    private int mLevel = LEVEL_MY_ASK;
    /**
     * Starts at -1, but onCreate sets it to LEVEL_MY_ASK before the first changeToLevel, so the
     * back swap has a real level to use.
     */
    private int mPreviousLevel = -1;

    /**
     * Read by setAskTitle, updateAskFootview, the item click listener and the context-menu
     * listener. Changes go through switchAskMode so the list's choice mode, the adapter and the
     * title stay in step with it.
     */
    private int mAskMode = 0;//0-show mode, 1-delete mode;
    private int mFollowMode = 0;//0-show mode, 1-delete mode;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_MULT_DELETE = 1;

    /**
     * Suffix appended while checkEllipsize tests whether the question text fits in two lines.
     */
    private static final String ELLIPSIS = "...";

    LayoutInflater mInflater;
    Resources mRes;

    private final boolean USE_ANIMAION = true;
    private Animation mInAnimation1;
    private Animation mOutAnimation1;
    private Animation mInAnimation2;
    private Animation mOutAnimation2;

    private Drawable mDefaultUserIcon;

    //question & reply model
    private int mMyQuestionTotal = -1;
    /**
     * Root of the my-questions page, inflated by generateAskViews on the first visit. While it is
     * null, changeToLevel treats the visit as the first one and requests the first page.
     */
    private View mAskContainer;
    private LinearLayout mAskEmptyContainer;
    private View mAskListContainer;
    private ImageView mAskEmptyImageView;
    private TextView mAskEmptyView;
    private ListView mAskListView;
    /**
     * Backing list handed to mAskAdapter. The adapter holds this same object, so rows are changed
     * in place with clear, addAll and remove, followed by notifyDataSetChanged.
     */
    ArrayList<QuestionModel> mAskDatas = new ArrayList<QuestionModel>();
    ResultItemAdapter mAskAdapter;
    private View mAskLoadingLayout;
    private ProgressBar mAskLoadingProgress;
    private LoadingTextView mAskLoadingTextview;

    /**
     * The "more" footer of the ask list. It is added in generateAskViews, then removed and
     * re-added by unShowAskFooterView and showAskFooterView as the paging state changes.
     */
    private View mAskFooterView;
    private ProgressBar mAskFooterCircular;
    private TextView mAskFooterTextView;

    /**
     * Bottom bar with the confirm and cancel delete buttons. switchAskMode makes it visible in
     * multi-delete mode and hides it in normal mode.
     */
    private View mAskDeleteContainer;
    private Button mAskDeleteConfirm;
    private Button mAskDeleteCancel;

    /**
     * Follow total reported by the server, -1 until the first successful response.
     * updateFollowFootview compares it with the loaded row count to decide on the more-footer.
     */
    private int mFollowQuestionTotal = -1;
    private View mFollowContainer;
    private LinearLayout mFollowEmptyContainer;
    private View mFollowListContainer;
    private ImageView mFollowEmptyImageView;
    private TextView mFollowEmptyView;
    private ListView mFollowListView;
    ArrayList<QuestionModel> mFollowDatas = new ArrayList<QuestionModel>();
    ResultItemAdapter mFollowAdapter;
    private View mFollowLoadingLayout;
    private ProgressBar mFollowLoadingProgress;
    private LoadingTextView mFollowLoadingTextview;

    private View mFollowFooterView;
    private ProgressBar mFollowFooterCircular;
    private TextView mFollowFooterTextView;

    private View mFollowDeleteContainer;
    private Button mFollowDeleteConfirm;
    private Button mFollowDeleteCancel;

    private View mDetailContainer;
    /**
     * Header of the reply list, holding the question, the user strip and the vote summary. It is
     * inflated once and added as a non-selectable header, so reply positions in the list are
     * offset by one header.
     */
    private View mDetailHeadView;
    private TextView mDetailDetailVoteGood;
    private TextView mDetailDetailVoteBad;
    private TextView mDetailDetailVoteTotal;
    private TextView mDetailDetailReply;
    private TextView mDetailReplyEmptyView;
    private ListView mDetailReplyListView;
    //detail head view
    private View mDetailUser;
    private TextView mDetailUserSex;
    private ImageView mDetailUserImage;
    private TextView mDetailUserName;
    private TextView mDetailUserArea;
    private View mDetailQuestionImageContainer;
    private ImageView mDetailQuestionImage;
    private View mDetailQuestionContext;
    private TextView mDetailQuestionContext1;
    private TextView mDetailQuestionContext2;
    private ImageView mDetailQuestionContextTip;
    private Drawable mDetailDefaultIcon;
    /**
     * Question shown on the detail level. changeToLevel sets it, and hanlerQuestionDetailResult
     * updates its fields in place when detail data arrives.
     */
    private QuestionModel mQm;
    //end
    private int mReplyTotal = 0;
    /**
     * Reply rows of the current question. They are cleared whenever a question is opened, so the
     * first reply request uses offset 0.
     */
    ArrayList<QuestionReplyModel> mReplyDatas = new ArrayList<QuestionReplyModel>();
    ReplyItemAdapter mReplyAdapter;
    private View mReplyFooterView;
    private ProgressBar mReplyFooterCircular;
    private TextView mReplyFooterTextView;
    private View mDetailLoadingLayout;
    private ProgressBar mDetailLoadingProgress;
    private LoadingTextView mDetailLoadingTextview;

    private final int DELAY_SCROLL_TIME = 1500;

    /**
     * Message codes for mHandler: 0 to 2 are the three result types posted by the ResultController
     * callbacks, and 3 is the scroll request from scrollToTop.
     */
    private final int MSG_UPDATE_MY_QUESTION = 0;
    private final int MSG_UPDATE_FOLLOW_QUESTION = MSG_UPDATE_MY_QUESTION + 1;
    private final int MSG_UPDATE_QUESTION_DETAIL = MSG_UPDATE_FOLLOW_QUESTION + 1;
    private final int MSG_SCROLL_TO_TOP = MSG_UPDATE_QUESTION_DETAIL + 1;

    SubmitController mSubmitController;
    private ResultController mReController;
    /**
     * Ids of pending SubmitController delete tasks, -1 when none is running. The delete callbacks
     * use them to stop the finished task.
     */
    public long mDeleteAskTaskId = -1;
    public long mDeleteFollowTaskId = -1;

    private static final int DELETE = 1;

    /**
     * Placeholder sizes. onCreate replaces them with dimension resources before any picture is
     * requested.
     */
    int mDefaultImageWidth = 100;
    int mDefaultImageHeight = 70;
    int mDefaultUserImageWidth = 30;
    int mDefaultUserImageHeight = 30;

    /**
     * Question pictures and user avatars use separate caches. This lets gotoPreviouLevel stop only
     * the avatar loads when leaving the detail page. The reply adapter is also given the avatar
     * cache.
     */
    ImageManager mImageCacheManager;
    ImageManager mUserImageManager;
    private Drawable mItemDefaultIcon;
    AsyncImageLoader mImageLoader;

    /**
     * This Handler is created during activity construction, which happens on the main thread.
     * Controller callbacks post here so that every view update runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPDATE_MY_QUESTION: {
                    hanlerMyQuestionResult(msg);
                }
                break;

                case MSG_UPDATE_FOLLOW_QUESTION: {
                    hanlerFollowQuestionResult(msg);
                }
                break;

                case MSG_UPDATE_QUESTION_DETAIL: {
                    hanlerQuestionDetailResult(msg);
                }
                break;

                // Acts only when the detail root is a ScrollView; for any other root type this
                // message does nothing.
                case MSG_SCROLL_TO_TOP: {
                    if (mDetailContainer instanceof ScrollView) {
                        mLogger.d("+++scroll to 0,0");
                        ((ScrollView)mDetailContainer).scrollTo(0,-100);
                    }
                }
                break;
            }
        }
    };

    /**
     * Loads animations, sizes, default drawables, image managers and controllers before building
     * any view. generateAskViews and both adapters read mRes, mInflater and the caches. It then
     * shows the my-questions level.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mLogger.d("+++onCreate!!");
        mInAnimation1 = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        mOutAnimation1 = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        mInAnimation2 = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        mOutAnimation2 = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        mRes = getResources();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDefaultImageWidth = (int) mRes.getDimension(R.dimen.dimen_result_image_width);
        mDefaultImageHeight = (int) mRes.getDimension(R.dimen.dimen_result_image_height);
        mDefaultUserImageWidth = (int) mRes.getDimension(R.dimen.dimen_user_image_width);
        mDefaultUserImageHeight = (int) mRes.getDimension(R.dimen.dimen_user_image_height);
        mImageCacheManager = new ImageManager(this);
        mUserImageManager = new ImageManager(this);
        mItemDefaultIcon = mRes.getDrawable(R.drawable.default_waiting_image_1);
        mDetailDefaultIcon = mRes.getDrawable(R.drawable.default_waiting_image_2);
        mDefaultUserIcon = mRes.getDrawable(R.drawable.default_people_image_small);
        mImageLoader = new AsyncImageLoader(this);
        mSubmitController = SubmitController.newInstance(this);
        mReController = ResultController.newInstance(this);
        // Android requires window features to be requested before setContentView, so these two
        // calls must stay above it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_main_result);
        setupViews();

        // Both levels start at LEVEL_MY_ASK, so a back swap before any navigation stays on the
        // same list instead of reaching -1.
        mPreviousLevel = LEVEL_MY_ASK;
        mLevel = LEVEL_MY_ASK;
        changeToLevel(mLevel, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses any TipHelper toast so it does not stay on screen over the next activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TipHelper.dismissToast();
    }

    /**
     * Releases both image caches and the loader's bitmaps, then drops mWorkingIds. The comment
     * callback returns early when mWorkingIds is null, so comment results that arrive after
     * destroy change nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mImageCacheManager) {
            mImageCacheManager.releaseData();
        }

        if (null != mUserImageManager) {
            mUserImageManager.releaseData();
        }

        if (null != mImageLoader) {
            mImageLoader.releaseCacheBitmaps();
        }

        if (null != mWorkingIds) {
            mWorkingIds.clear();
            mWorkingIds = null;
        }
    }

    /**
     * Intercepts only the back key's down action; up events and other keys go to the superclass.
     * The result of gotoPreviouLevel is returned, so back is consumed when it left delete mode or
     * changed level, and returns false otherwise.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return gotoPreviouLevel();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * On a list level, back only leaves multi-delete mode; in normal mode it returns false. On the
     * detail level it first stops loading, then swaps mLevel and mPreviousLevel. Example: going
     * ask → detail leaves previous = ask. Back then gives level = ask and previous = detail, which
     * changeToLevel reads to play the slide-right animations.
     */
    private boolean gotoPreviouLevel() {
        boolean value = false;
        if (mLevel == LEVEL_MY_ASK) {
            if (mAskMode == MODE_MULT_DELETE) {
                switchAskMode(MODE_NORMAL);
                value = true;
            } else {
                value = false;
            }
        } else if (mLevel == LEVEL_MY_FOLLOW) {
            if (mFollowMode == MODE_MULT_DELETE) {
                switchFollowMode(MODE_NORMAL);
                value = true;
            } else {
                value = false;
            }
        } else {
            if (mLevel == LEVEL_DETAIL) {
                unShowDetailLoadingView();
                mReController.stopGetQuestionDetail();
                if (null != mUserImageManager) {
                    mUserImageManager.stopTasks();
                }
                // Clearing the pending comment ids lets the same reply be commented again after
                // returning; late callbacks then find nothing to remove.
                mWorkingIds.clear();
            }

            int temp = mPreviousLevel;
            mPreviousLevel = mLevel;
            mLevel = temp;
            changeToLevel(mLevel, null);
            value = true;
        }
        return value;
    }

    /**
     * Tab taps change level only when that tab is not already shown. The old level is recorded
     * first so back returns to it.
     */
    @Override public void onClick(View v) {

        if (v == mTabAsk) {
            if (mLevel != LEVEL_MY_ASK) {
                mPreviousLevel = mLevel;
                mLevel = LEVEL_MY_ASK;
                changeToLevel(mLevel, null);
            }
        } else if (v == mDetailQuestionImageContainer) {
            previewQuestionImage();
        } else if (v == mTabFollow) {
            if (mLevel != LEVEL_MY_FOLLOW) {
                mPreviousLevel = mLevel;
                mLevel = LEVEL_MY_FOLLOW;
                changeToLevel(mLevel, null);
            }
        } else if (v == mDetailUser) {
            if (null != mQm) {
                previewUser(mQm.mUid, mQm.mNickName, mQm.mUserIcon);
            }
        } else if (v == mAskDeleteCancel) {
            switchAskMode(MODE_NORMAL);
        } else if (v == mFollowDeleteCancel) {
            switchFollowMode(MODE_NORMAL);
        } else if (v == mAskDeleteConfirm) {
            deleteAskItems();
        } else if (v == mFollowDeleteConfirm) {
            deleteFollowItems();
        } else if (v == mLeftTitle) {

            // The left image is GONE while a list loads, because setAskTitle shows the spinner in
            // its place. This visibility test therefore blocks a second refresh during loading.
            if (mLevel == LEVEL_MY_ASK) {
                if (mLeftImageView.getVisibility() == View.VISIBLE) {
                    refreshMyQuestionList();
                }
            } else if (mLevel == LEVEL_MY_FOLLOW) {
                if (mLeftImageView.getVisibility() == View.VISIBLE) {
                    refreshMyFollowList();
                }
            } else if (mLevel == LEVEL_DETAIL) {
                gotoPreviouLevel();
            }
        } else if (v == mRightTitle) {
            // The right title button refreshes replies on the detail level and enters delete mode
            // on the two list levels.
            if (mLevel == LEVEL_DETAIL) {
                refreshReplyList();
            } else if (mLevel == LEVEL_MY_ASK) {
                switchAskMode(MODE_MULT_DELETE);
            } else if (mLevel == LEVEL_MY_FOLLOW) {
                switchFollowMode(MODE_MULT_DELETE);
            }
        } else if (v == mDetailQuestionContext) {
            if (mDetailQuestionContext1.getVisibility() == View.VISIBLE) {
                if (checkContentLen(mQm)) {
                    expandContextView();
                }
            } else {
                collapseContextView();
            }
        }
    }

    /**
     * Opens the full picture only when the question has a picture id. The id is passed as the
     * "icon" extra and the question text as "nickname".
     */
    private void previewQuestionImage() {
        if (mQm != null) {
            if (!StringUtils.isEmpty(mQm.mPideno)) {
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("icon", mQm.mPideno);
                intent.putExtra("nickname", mQm.mContent);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts ProfileUserActivity with the uid converted to a string, the nickname and the picture
     * id. It does nothing while no question is loaded into mQm.
     */
    private void previewUser(long uid, String nickName, String pideNo) {
        if (mQm != null) {
            Intent intent = new Intent(this, ProfileUserActivity.class);
            intent.putExtra("uid", String.valueOf(uid));
            intent.putExtra("nickname", nickName);
            intent.putExtra("icon", pideNo);
            startActivity(intent);
        }
    }

    /**
     * Switches the enclosing tab host to its profile tab. It acts only when getParent returns a
     * MainTabActivity, meaning this activity is embedded in that host.
     */
    private void gotoProfileActivity() {
        mLogger.d("++gotoProfileActivity()");
        Activity parent = this.getParent();
        if (parent != null && parent instanceof MainTabActivity) {
            ((MainTabActivity)parent).gotoProfile();
        }
    }

    /**
     * mDetailQuestionContext1 and mDetailQuestionContext2 hold the same text. The second one
     * visible means expanded, and the tip arrow switches from up to down to match.
     */
    private void expandContextView() {
        mLogger.d("++++expandContextView");
        mDetailQuestionContext1.setVisibility(View.GONE);
        mDetailQuestionContext2.setVisibility(View.VISIBLE);
        mDetailQuestionContextTip.setVisibility(View.VISIBLE);
        mDetailQuestionContextTip.setImageResource(R.drawable.down_arrow_selector);
    }

    private void collapseContextView() {
        mLogger.d("++++collapseContextView");
        mDetailQuestionContext2.setVisibility(View.GONE);
        mDetailQuestionContext1.setVisibility(View.VISIBLE);
        mDetailQuestionContextTip.setVisibility(View.VISIBLE);
        mDetailQuestionContextTip.setImageResource(R.drawable.up_arrow_selector);
    }

    /**
     * Removes any pending scroll message first, so at most one is queued.
     */
    private void scrollToTop() {
        mHandler.removeMessages(MSG_SCROLL_TO_TOP);
        Message msg = Message.obtain(mHandler, MSG_SCROLL_TO_TOP, DELAY_SCROLL_TIME);
        mHandler.sendMessage(msg);
    }

    /**
     * Skipped in delete mode. The loading view is shown before setAskTitle so the title picks its
     * loading state. Any running request is cancelled, and page one (offset 0) is requested with
     * mIsRefreshingAsk true so the handler replaces the rows.
     */
    private void refreshMyQuestionList() {
        mLogger.d("+++refreshMyQuestionList");
        if (mAskMode != MODE_MULT_DELETE) {
            showAskLoadingView("正在刷新...");
            setAskTitle();
            int offset = 0;
            mReController.stopGetMyQuestions();
            mIsRefreshingAsk = true;
            mReController.startGetMyQuestions(offset, ONCE_PAGE_COUNT, mGmqCallback);
        }
    }

    /**
     * Follow-list counterpart of refreshMyQuestionList: it uses the same order of loading view,
     * title, cancel and then a request at offset 0 with the refresh flag set.
     */
    private void refreshMyFollowList() {
        mLogger.d("+++refreshMyFollowList");
        if (mFollowMode != MODE_MULT_DELETE) {
            showFollowLoadingView("正在刷新...");
            setFollowTitle();
            int offset = 0;
            mReController.stopGetFollowQuestions();
            mIsRefreshingFollow = true;
            mReController.startGetFollowQuestions(offset, ONCE_PAGE_COUNT, mGfqCallback);
        }
    }

    /**
     * Guarded by the right spinner, which setDetailTitle shows while the detail loading view is
     * up. This keeps a second reply refresh from starting while one is still loading.
     */
    private void refreshReplyList() {
        if (mRightProgress.getVisibility() != View.VISIBLE) {
            if (null !=  mQm) {
                mLogger.d("+++refreshReplyList");
                showDetailLoadingView(mRes.getString(R.string.refreshing));
                setDetailTitle();
                int offset = 0;
                mReController.stopGetQuestionDetail();
                mIsRefreshingDetail = true;
                mReController.startGetQuestionDetail(mQm.mQid, offset, ONCE_PAGE_COUNT, mGqdCallback);
            }
        }
    }

    /**
     * Does nothing until the ask views exist. setShowMode runs before notifyDataSetChanged so rows
     * redraw with or without check boxes. updateAskFootview then removes the more-footer in delete
     * mode or restores it in normal mode.
     */
    private void switchAskMode(int newMode) {
        if (null != mAskAdapter && null != mAskListView) {
            if (newMode == MODE_NORMAL) {
                mLeftImageView.setEnabled(true);
                mLeftImageView.setAlpha(ALPHA_ENABLED);
                mRightImageView.setEnabled(true);
                mRightImageView.setAlpha(ALPHA_ENABLED);
                mAskDeleteContainer.setVisibility(View.GONE);
                mAskMode = MODE_NORMAL;
                mAskAdapter.setShowMode(mAskMode);
                mAskListView.clearChoices();
                mAskListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                mAskAdapter.notifyDataSetChanged();
                clearAskSelect();
                checkAskSelect();
                updateAskFootview();
            } else {
                mLeftImageView.setEnabled(false);
                mLeftImageView.setAlpha(ALPHA_DISABLED);
                mRightImageView.setEnabled(false);
                mRightImageView.setAlpha(ALPHA_DISABLED);
                mAskDeleteContainer.setVisibility(View.VISIBLE);
                mAskMode = MODE_MULT_DELETE;
                mAskAdapter.setShowMode(mAskMode);
                mAskAdapter.notifyDataSetChanged();
                mAskListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                checkAskSelect();
                updateAskFootview();
            }
        }
    }

    /**
     * Same as switchAskMode, but for the follow list, its delete bar and mFollowMode.
     */
    private void switchFollowMode(int newMode) {
        if (null != mFollowAdapter && null != mFollowListView) {
            if (newMode == MODE_NORMAL) {
                mLeftImageView.setEnabled(true);
                mLeftImageView.setAlpha(ALPHA_ENABLED);
                mRightImageView.setEnabled(true);
                mRightImageView.setAlpha(ALPHA_ENABLED);
                mFollowDeleteContainer.setVisibility(View.GONE);
                mFollowMode = MODE_NORMAL;
                mFollowAdapter.setShowMode(mFollowMode);
                mFollowListView.clearChoices();
                mFollowListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                mFollowAdapter.notifyDataSetChanged();
                clearFollowSelect();
                checkFollowSelect();
                updateFollowFootview();
            } else {
                mLeftImageView.setEnabled(false);
                mLeftImageView.setAlpha(ALPHA_DISABLED);
                mRightImageView.setEnabled(false);
                mRightImageView.setAlpha(ALPHA_DISABLED);
                mFollowDeleteContainer.setVisibility(View.VISIBLE);
                mFollowMode = MODE_MULT_DELETE;
                mFollowAdapter.setShowMode(mFollowMode);
                mFollowAdapter.notifyDataSetChanged();
                mFollowListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                checkFollowSelect();
                updateFollowFootview();
            }
        }
    }

    /**
     * Acts only in delete mode. It writes the checked count after the confirm label; for example,
     * three checked rows produce the label followed by "(3)".
     */
    private void checkAskSelect() {
        if (null != mAskAdapter && mAskMode != MODE_NORMAL) {
            getSelectedCount(mAskListView);
            if (null != mAskDeleteConfirm) {
                mAskDeleteConfirm.setText(mRes.getString(R.string.delete_confirm_1) + "(" + getSelectedCount(mAskListView) + ")");
            }
        }
    }

    /**
     * Drops every checked position and redraws, so the check boxes in visible rows clear.
     */
    private void clearAskSelect() {
        mAskListView.clearChoices();
        mAskAdapter.notifyDataSetChanged();
    }

    private void checkFollowSelect() {
        if (null != mFollowAdapter && mFollowMode != MODE_NORMAL) {
            int selectCount = getSelectedCount(mFollowListView);
            if (null != mFollowDeleteConfirm) {
                mFollowDeleteConfirm.setText(mRes.getString(R.string.delete_confirm_1) + "(" + selectCount + ")");
            }
        }
    }

    private void clearFollowSelect() {
        mFollowListView.clearChoices();
        mFollowAdapter.notifyDataSetChanged();
    }

    /**
     * Counts checked positions over the list's whole count, which includes header and footer
     * views. A null list counts as zero.
     */
    private int getSelectedCount(ListView list) {
        int count = 0;
        if (list == null) {
            count = 0;
        } else {
            int total = list.getCount();
            for (int i = 0; i < total; i++) {
                if (list.isItemChecked(i)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Collects the question ids of checked rows and passes them to the submit overload. It returns
     * early when there are no rows or none is checked. Checked state is read at i + headCount
     * because ListView positions count header views before data rows.
     */
    private void deleteAskItems() {
        int total = mAskDatas.size();
        int headCount = mAskListView.getHeaderViewsCount();
        int footCount = mAskListView.getFooterViewsCount();
        int count = total - (footCount + headCount);

        if (count == 0) {
            return;
        }

        int selectCount = getSelectedCount(mAskListView);
        if (selectCount == 0) {
            return;
        }

        SparseBooleanArray saveArray = new SparseBooleanArray(count);
        int i;
        int deleteCount = 0;

        for (i = 0; i < count; i++) {
            if (mAskListView.isItemChecked(i + headCount)) {
                saveArray.put(i, true);
            } else {
                saveArray.put(i, false);
            }
        }

        ArrayList<Long> selectedID = new ArrayList<Long>();
        for (i = 0; i < count; i++) {
            boolean delete = saveArray.valueAt(i);
            if (delete) {
                QuestionModel qdm = mAskDatas.get(i);
                selectedID.add(qdm.mQid);
                deleteCount++;
            }
        }

        deleteAskItems(selectedID, deleteCount);
    }

    /**
     * Shows the deleting text and submits the ids; the context menu also calls this with a single
     * id. When the list is empty or no qids come back, the callback returns right after hiding the
     * loading view, so the delete mode stays as it was.
     */
    private void deleteAskItems(ArrayList<Long> selectedID, int deleteCount) {
        showAskLoadingView(mRes.getString(R.string.deleteing));
        mDeleteAskTaskId = mSubmitController.submitAskDelete(selectedID, deleteCount, new SubmitController.CbDeleteResult() {

            public void onResultGet(int result, int requestType, List<Long> deleteQids) {
                mLogger.d("+++submitAskDelete,result:" + result + ",type:" + requestType);
                unShowAskLoadingView();
                //notify delete item from list
                mLogger.d("+++submitAskDelete,111");
                // The finished task is stopped through its stored id, and the id is reset to -1.
                mSubmitController.stopDeleteTask(mDeleteAskTaskId);
                mDeleteAskTaskId = -1;
                if (mAskDatas == null || mAskDatas.size() == 0) {
                    return;
                }

                if (deleteQids == null || deleteQids.size() == 0) {
                    return;
                }

                // For each returned qid, scans the rows and removes the first match. Example: rows
                // with qids 5, 7 and 9 and a returned list [7, 9] leave only row 5.
                for (int i = 0; i < deleteQids.size(); i++) {
                    long qid = deleteQids.get(i);
                    for (int j = 0; j < mAskDatas.size(); j++) {
                        QuestionModel qm = mAskDatas.get(j);
                        if (qm.mQid == qid) {
                            mAskDatas.remove(j);
                            break;
                        }
                    }
                }

                if (null != mAskAdapter) {
                    mAskAdapter.notifyDataSetChanged();
                }

                switchAskMode(MODE_NORMAL);
                setAskTitle();
            }

        });
    }

    /**
     * Follow-list counterpart of the checked-row collection, with the same header offset and the
     * same early returns.
     */
    private void deleteFollowItems() {
        int total = mFollowDatas.size();
        int headCount = mFollowListView.getHeaderViewsCount();
        int footCount = mFollowListView.getFooterViewsCount();
        int count = total - (footCount + headCount);

        if (count == 0) {
            return;
        }

        int selectCount = getSelectedCount(mFollowListView);
        if (selectCount == 0) {
            return;
        }

        SparseBooleanArray saveArray = new SparseBooleanArray(count);
        int i;
        int deleteCount = 0;

        for (i = 0; i < count; i++) {
            if (mFollowListView.isItemChecked(i + headCount)) {
                saveArray.put(i, true);
            } else {
                saveArray.put(i, false);
            }
        }

        ArrayList<Long> selectedID = new ArrayList<Long>();
        for (i = 0; i < count; i++) {
            boolean delete = saveArray.valueAt(i);
            if (delete) {
                QuestionModel qdm = mFollowDatas.get(i);
                selectedID.add(qdm.mQid);
                deleteCount++;
            }
        }

        deleteFollowItems(selectedID, deleteCount);
    }

    /**
     * Follow-list counterpart of the delete submit. Its callback edits mFollowDatas and leaves
     * follow delete mode.
     */
    private void deleteFollowItems(ArrayList<Long> selectedID, int deleteCount) {
        showFollowLoadingView(mRes.getString(R.string.deleteing));
        mDeleteFollowTaskId = mSubmitController.submitFollowDelete(selectedID, deleteCount, new SubmitController.CbDeleteResult() {

            public void onResultGet(int result, int requestType, List<Long> deleteQids) {
                mLogger.d("+++submitFollowDelete,result:" + result + ",type:" + requestType);
                unShowFollowLoadingView();
                //notify delete item from list
                mLogger.d("+++submitFollowDelete,111");
                mSubmitController.stopDeleteTask(mDeleteFollowTaskId);
                mDeleteFollowTaskId = -1;

                if (mFollowDatas == null || mFollowDatas.size() == 0) {
                    return;
                }

                if (deleteQids == null || deleteQids.size() == 0) {
                    return;
                }

                for (int i = 0; i < deleteQids.size(); i++) {
                    long qid = deleteQids.get(i);
                    for (int j = 0; j < mFollowDatas.size(); j++) {
                        QuestionModel qm = mFollowDatas.get(j);
                        if (qm.mQid == qid) {
                            mFollowDatas.remove(j);
                            break;
                        }
                    }
                }

                if (null != mFollowAdapter) {
                    mFollowAdapter.notifyDataSetChanged();
                }

                switchFollowMode(MODE_NORMAL);
                setFollowTitle();
            }

        });
    }

    /**
     * The detail loading views are looked up from the decor view, not from the detail layout. The
     * tabs and title views come from the activity layout set in onCreate.
     */
    private void setupViews() {
        mContentContainer = (FrameLayout) findViewById(R.id.result_content_container);
        setupDetailLoadingView(getWindow().getDecorView());
        setupTitle();
    }

    private void setupTitle() {

        mLeftTitle = (LinearLayout) findViewById(R.id.titlebar_result_left);
        mLeftTitle.setOnClickListener(this);
        mBackBtn = (Button) findViewById(R.id.titlebar_result_back);
        mLeftProgress = (ProgressBar) findViewById(R.id.titlebar_result_left_progress);
        mRightProgress = (ProgressBar) findViewById(R.id.titlebar_result_right_progress);
        mLeftImageView = (ImageView) findViewById(R.id.titlebar_result_left_btn);
        mRightTitle = (LinearLayout) findViewById(R.id.titlebar_result_right);
        mRightImageView = (ImageView) findViewById(R.id.titlebar_result_right_btn);
        mRightTitle.setOnClickListener(this);
        mTabContainer = (LinearLayout) findViewById(R.id.titlebar_result_home);
        mTabAsk = (TextView) findViewById(R.id.titlebar_result_ask);
        mTabAsk.setOnClickListener(this);
        mTabFollow = (TextView) findViewById(R.id.titlebar_result_follow);
        mTabFollow.setOnClickListener(this);
        mTitleDetail = (TextView) findViewById(R.id.titlebar_result_detail);
    }

    /**
     * A null list container means the level is visited for the first time. The first visit clears
     * the data and, if the user is logged in, requests page one. Later visits reuse the container
     * and animate only when coming back from detail. The container is then re-added because
     * mContentContainer holds one level's root at a time.
     */
    private void changeToLevel(int level, Object param) {
        mLogger.d("++changeToLevel,level:" + level + ",previousLevel:" + mPreviousLevel);

        if (level == LEVEL_MY_ASK) {
            if (mAskContainer == null) {
                mAskContainer = generateAskViews();
                if (mAskDatas != null) {
                    mAskDatas.clear();
                }
                // When not logged in, nothing is loaded: the list view stays hidden and a login
                // tip is shown instead.
                if (!LoginHelper.isLogin(this)) {
                    mAskListContainer.setVisibility(View.GONE);
                    mAskEmptyContainer.setVisibility(View.VISIBLE);
                    mAskEmptyImageView.setImageResource(R.drawable.iv_tip_error);
                    mAskEmptyView.setText(mRes.getString(R.string.tip_no_login));
                } else {
                    mAskEmptyContainer.setVisibility(View.VISIBLE);
                    mAskEmptyImageView.setImageResource(R.drawable.iv_tip_waiting);
                    mAskEmptyView.setText("");
                    showAskLoadingView(mRes.getString(R.string.loading));
                    getNextAskDatas();
                }
            } else {
                // Returning from detail: the detail root slides out and the list slides in, using
                // the right-side animations.
                if (mPreviousLevel == LEVEL_DETAIL) {
                    View child = mContentContainer.getChildAt(0);
                    if (null != child) {
                        startAnimation(child, mOutAnimation2);
                    }
                    mContentContainer.removeAllViews();
                    startAnimation(mAskContainer, mInAnimation2);
                }
            }
            // The title is set after any loading view above is shown, so setAskTitle sees the
            // loading state.
            setAskTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(mAskContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mAskAdapter.notifyDataSetChanged();
        } else if (level == LEVEL_MY_FOLLOW) {
            if (mFollowContainer == null) {
                mFollowContainer = generateFollowViews();
                if (mFollowDatas != null) {
                    mFollowDatas.clear();
                }
                if (!LoginHelper.isLogin(this)) {
                    mFollowEmptyContainer.setVisibility(View.VISIBLE);
                    mFollowListContainer.setVisibility(View.GONE);
                    mFollowEmptyView.setText(mRes.getString(R.string.tip_no_login));
                } else {
                    mFollowEmptyContainer.setVisibility(View.VISIBLE);
                    mFollowEmptyImageView.setImageResource(R.drawable.iv_tip_waiting);
                    mFollowEmptyView.setText("");
                    showFollowLoadingView(mRes.getString(R.string.refreshing));
                    getNextFollowDatas();
                }
            } else {
                if (mPreviousLevel == LEVEL_DETAIL) {
                    View child = mContentContainer.getChildAt(0);
                    if (null != child) {
                        startAnimation(child, mOutAnimation2);
                    }
                    mContentContainer.removeAllViews();
                    startAnimation(mFollowContainer, mInAnimation2);
                }
            }

            setFollowTitle();
            mContentContainer.removeAllViews();
            mContentContainer.addView(mFollowContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFollowAdapter.notifyDataSetChanged();
        } else if (level == LEVEL_DETAIL) {
            // Old replies are cleared before the new question is stored. getNextReplyDatas then
            // starts at offset 0, and no rows from the previous question are shown.
            if (mReplyDatas != null && mReplyDatas.size() != 0) {
                mReplyDatas.clear();
                if (mReplyAdapter != null) {
                    mReplyAdapter.notifyDataSetChanged();
                }
            }
            mQm = ((QuestionModel) param);
            // The detail root is built once and reused for every question; the calls below reset
            // its header for the question now shown.
            if (mDetailContainer == null) {
                mDetailContainer = generateDetailViews((QuestionModel) param);
            }

            // Resets the reused header for this question: the good-comment buttons, the collapsed
            // text, the hidden empty text, the question fields and the footer.
            showGood(mQm);
            collapseContextView();
            unshowReplyEmptyViews();
            updateQuestionDetail(mQm);
            updateReplyFootview();

            // Forward navigation: the current root slides out and the detail page slides in, using
            // the left-side animations.
            View child = mContentContainer.getChildAt(0);
            if (null != child) {
                startAnimation(child, mOutAnimation1);
            }
            mContentContainer.removeAllViews();
            startAnimation(mDetailContainer, mInAnimation1);

            // The loading view is shown before setDetailTitle so the title displays its right-hand
            // spinner instead of the refresh button.
            showDetailLoadingView(mRes.getString(R.string.loading));
            setDetailTitle();
            mContentContainer.addView(mDetailContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            getNextReplyDatas(mQm.mQid);
        }
    }

    private void startAnimation(View view, Animation animation) {
        if (null != animation && null != view) {
            view.startAnimation(animation);
        }
    }

    /**
     * Clears the new-reply badge on the row before opening the detail page. The caller sets
     * mPreviousLevel first.
     */
    private void gotoQuestionDetail(QuestionModel param) {
        if (null != param) {
            mLevel = LEVEL_DETAIL;
            param.mNewReply = 0;
            changeToLevel(mLevel, param);
        }
    }

    //question reply handler
    private void getNextReplyDatas(long qid) {
        // The next page starts at the number of replies already loaded; for example, 20 loaded
        // gives offset 20. Any running detail request is stopped and the refresh flag cleared, so
        // the result is appended.
        mLogger.d("+++getNextReplyDatas,qid:" + qid);
        int offset = mReplyDatas.size();
        mReController.stopGetQuestionDetail();
        mIsRefreshingDetail = false;
        mReController.startGetQuestionDetail(qid, offset, ONCE_PAGE_COUNT, mGqdCallback);
    }

    /**
     * Runs on the handler for each detail result. Success means arg1 == 0 and a non-null model.
     */
    private void hanlerQuestionDetailResult(Message msg) {
        int result = msg.arg1;
        unShowDetailLoadingView();
        mLogger.d("+++hanlerQuestionDetailResult");

        if (result == 0 && msg.obj != null) {
            QuestionDetailModel qdm = (QuestionDetailModel)msg.obj;
            //for question update
            if (mQm != null) {
                mLogger.d("++++hanlerQuestionDetailResult,replyCount:" + qdm.mReplyCount + ",mCommentCount:" + qdm.mCommentCount);
                // Counts and user fields are copied on the first response for this question
                // (mReplyTotalCount still negative) or on a refresh, so plain page loads do not
                // redraw the header. mReplyTotal feeds updateReplyFootview.
                if (mQm.mReplyTotalCount < 0 || mIsRefreshingDetail) {
                    mQm.mReplyTotalCount = qdm.mReplyCount;
                    mQm.mCommentCount = qdm.mCommentCount;
                    mReplyTotal = mQm.mReplyTotalCount;
                    if (null != qdm.mQuestionDetail) {
                        mQm.mProvince = qdm.mQuestionDetail.mProvince;
                        mQm.mCity = qdm.mQuestionDetail.mCity;
                        mQm.mSex = qdm.mQuestionDetail.mSex;
                        mQm.mUserIcon = qdm.mQuestionDetail.mUserIcon;
                        mQm.mCid = qdm.mQuestionDetail.mCid;
                        mQm.mSupport = qdm.mQuestionDetail.mSupport;
                        mQm.mOppose = qdm.mQuestionDetail.mOppose;
                        mQm.mNoidea = qdm.mQuestionDetail.mNoidea;
                    }
                    updateQuestionDetail(mQm);
                }
            }

            ArrayList<QuestionReplyModel> list = qdm.mReplys;
            // An empty page while paging an existing list only puts an error text in the footer.
            // Otherwise the empty view shows the no-answer tip.
            if (list == null || list.size() == 0) {
                if (!mIsRefreshingDetail && null != mReplyDatas && mReplyDatas.size() != 0) {
                    mReplyFooterTextView.setText(mRes.getString(R.string.error_no_get_more_error));
                    showReplyMoreLoading(false);
                } else {
                    setReplyDatas(null, mRes.getString(R.string.tip_result_no_answer));
                }
            } else {
                // The first page goes through setReplyDatas, which also queues a scroll to the
                // top. Later pages replace the rows on refresh or are appended.
                if (mReplyDatas.size() == 0) {
                    setReplyDatas(list, "");
                } else {
                    if (mIsRefreshingDetail) {
                        mReplyDatas.clear();
                    }

                    mReplyDatas.addAll(list);
                    mReplyAdapter.notifyDataSetChanged();
                    showReplyMoreLoading(false);
                    updateReplyFootview();
                }
            }
        } else {
            // The no-network text is chosen when the device reports no connection. When rows are
            // already shown, only the footer text changes.
            String errorInfo;
            if (!HttpUtils.isNetworkConnected(this)) {
                errorInfo = mRes.getString(R.string.error_no_network);
            } else {
                errorInfo = mRes.getString(R.string.error_no_get_data_error);
            }

            if (null != mReplyDatas && mReplyDatas.size() != 0) {
                mReplyFooterTextView.setText(mRes.getString(R.string.error_no_get_more_error));
                showReplyMoreLoading(false);
            } else {
                setReplyDatas(null, errorInfo);
            }
        }
    }


    /**
     * Null data shows emptyInfo in the empty text view and leaves the rows as they are. A list
     * replaces all rows; the footer is then recomputed and a scroll to the top is queued.
     */
    private void setReplyDatas(ArrayList<QuestionReplyModel> dataQuestion, String emptyInfo) {
        unShowDetailLoadingView();
        if (dataQuestion == null){
            //empty view
            mDetailReplyEmptyView.setVisibility(View.VISIBLE);
            mDetailReplyEmptyView.setText(emptyInfo);
        }  else {
            mLogger.d("+++setReplyDatas,size:" + dataQuestion.size());
            mDetailReplyEmptyView.setVisibility(View.GONE);
            mDetailReplyListView.setVisibility(View.VISIBLE);
            if (mReplyDatas == null) {
                mReplyDatas = new ArrayList<QuestionReplyModel>();
            }
            mReplyDatas.clear();
            mReplyDatas.addAll(dataQuestion);

            mReplyAdapter.notifyDataSetChanged();
            updateReplyFootview();
            scrollToTop();
        }
    }

    // reply ids whose comment request is still running
    Set<Long> mWorkingIds = new HashSet<Long>();

    /**
     * Sends a good-comment for one reply of the current question. Replies already marked good,
     * negative reply ids and replies whose request is still in mWorkingIds are skipped, so
     * repeated taps send one request. The loading view stays up until every pending rid has
     * answered.
     */
    public void commentGood(QuestionReplyModel data) {
        if (null == data || mQm == null) {
            return;
        }

        if (data.mIsGood == 1) {
            return;
        }

        if (data.mRid < 0) {
            return;
        }

        if (mWorkingIds.contains(data.mRid)) {
            mLogger.d("+++commentGood,rid exist");
        } else {
            if (mWorkingIds == null) {
                mWorkingIds = new HashSet<Long>();
            }

            mWorkingIds.add(data.mRid);
            showDetailLoadingView("正在发送...");

            // Because of the early return on mIsGood == 1 above, the boolean passed here evaluates
            // to false.
            mSubmitController.submitComment(mQm.mQid, data.mRid, mQm.mCid ,data.mIsGood == 1 ? true : false, new SubmitController.CbCommentResult() {
                // Ignored when mWorkingIds is null (after onDestroy) or no question is loaded. A
                // positive rid is removed from the pending set before the failure check, so a
                // failed request still lets the reply be tried again.
                public void onResultGet(int resultId, long qid, long rid) {
                    mLogger.d("+++onResultGet,result:" + resultId + ",qid:" + qid + ",rid:" + rid);
                    if (mQm == null || null == mWorkingIds) {
                        return;
                    }

                    if (null != mWorkingIds && rid > 0) {
                        mWorkingIds.remove(rid);
                    }

                    if (mLevel == LEVEL_DETAIL) {
                        if (mWorkingIds.size() == 0) {
                            unShowDetailLoadingView();
                        }
                        // A negative qid or a result of -1 ends the callback with no toast and no
                        // row change.
                        if (qid < 0 || resultId == -1) {
                            return;
                        }

                        mLogger.d("+++onResultGet,111");
                        // Applied only when the result is for the question still displayed on the
                        // detail level. The matching reply's mIsGood is flipped and the list
                        // redrawn.
                        if (qid == mQm.mQid) {
                            mLogger.d("+++onResultGet,22222");
                            boolean find = false;
                            if (mReplyDatas != null && mReplyDatas.size() == 0) {
                                return;
                            }
                            mLogger.d("+++onResultGet,333333");
                            showToast("好评成功");
                            for (int i = 0; i < mReplyDatas.size(); i++) {
                                QuestionReplyModel model = mReplyDatas.get(i);
                                if (model.mRid == rid) {
                                    if (model.mIsGood == 1) {
                                        model.mIsGood = 0;
                                    } else {
                                        model.mIsGood = 1;
                                    }
                                    find = true;
                                    break;
                                }
                            }
                            if (find && null != mReplyAdapter) {
                                mReplyAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Next follow page at an offset equal to the loaded count. The running request is stopped and
     * the refresh flag cleared, so the result is appended.
     */
    private void getNextFollowDatas() {
        int offset = mFollowDatas.size();
        mReController.stopGetFollowQuestions();
        mIsRefreshingFollow = false;
        mReController.startGetFollowQuestions(offset, ONCE_PAGE_COUNT, mGfqCallback);
    }

    /**
     * Same flow as the ask handler. The follow total is taken from the first response (while still
     * -1) and again from every refresh.
     */
    private void hanlerFollowQuestionResult(Message msg) {
        int result = msg.arg1;
        unShowFollowLoadingView();
        mLogger.d("+++hanlerFollowQuestionResult");

        if (result == 0 && msg.obj != null) {
            FollowQuestionsModel fqms = (FollowQuestionsModel)msg.obj;
            if (mFollowQuestionTotal < 0) {
                mFollowQuestionTotal = fqms.mTotalNum;
            }

            if (mIsRefreshingFollow) {
                mFollowQuestionTotal = fqms.mTotalNum;
            }

            ArrayList<FollowQuestionModel> list = fqms.mQuestionModels;
            if (list == null || list.size() == 0) {
                // The empty tip shows when a refresh came back empty or nothing is loaded yet. An
                // empty page while paging only changes the footer text.
                if (mIsRefreshingFollow || null == mFollowDatas || mFollowDatas.size() == 0) {
                    mFollowEmptyContainer.setVisibility(View.VISIBLE);
                    mFollowListContainer.setVisibility(View.GONE);
                    SpannableStringBuilder style;
                    // The tip is two strings joined by a newline, and the span covers the first
                    // string plus the newline. Example: a first string of 6 characters gives
                    // highlightend 7, so only that line gets size text_size_18 and colour
                    // 0xFF73839D.
                    StringBuilder emptyTips = new StringBuilder();
                    emptyTips.append(mRes.getString(R.string.tip_result_no_follow));
                    emptyTips.append("\n");
                    int highlightbegin = 0;
                    int highlightend = emptyTips.length();
                    emptyTips.append(mRes.getString(R.string.tip_result_no_follow_2));
                    style = new SpannableStringBuilder(emptyTips.toString());
                    style.setSpan(new TextAppearanceSpan("",0, (int)mRes.getDimension(R.dimen.text_size_18), ColorStateList.valueOf(0xFF73839D), null), highlightbegin, highlightend , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mFollowEmptyImageView.setImageResource(R.drawable.ic_empty_image);
                    mFollowEmptyView.setText(style);
                } else {
                    mFollowFooterTextView.setText("获取更多问题失败，请重试");
                    showFollowMoreLoading(false);
                }
            } else {
                if (mFollowDatas.size() == 0) {
                    setFollowDatas(list, "");
                } else {
                    if (mIsRefreshingFollow) {
                        mFollowDatas.clear();
                    }
                    mFollowDatas.addAll(list);
                    mFollowAdapter.notifyDataSetChanged();
                    showFollowMoreLoading(false);
                    updateFollowFootview();
                }
            }
        } else {
            // The empty-state icon matches the cause: a no-network picture when there is no
            // connection, an error picture otherwise.
            String errorInfo;
            if (!HttpUtils.isNetworkConnected(this)) {
                errorInfo = mRes.getString(R.string.error_no_network);
                mFollowEmptyImageView.setImageResource(R.drawable.iv_tip_no_network);
            } else {
                errorInfo = mRes.getString(R.string.error_no_get_data_error);
                mFollowEmptyImageView.setImageResource(R.drawable.iv_tip_error);
            }


            if (null == mFollowDatas) {
                setFollowDatas(null, errorInfo);
            } else {
                if (mFollowDatas.size() == 0) {
                    setFollowDatas(null, errorInfo);
                } else {
                    mFollowFooterTextView.setText(mRes.getString(R.string.error_no_get_more_error));
                    showFollowMoreLoading(false);
                }
            }
        }
    }


    /**
     * Null data shows the empty container with emptyInfo. Otherwise the rows are replaced, and the
     * footer and title recomputed. FollowQuestionModel items can be added to this list because
     * they are QuestionModel subtypes.
     */
    public void setFollowDatas(ArrayList<FollowQuestionModel> dataQuestion, String emptyInfo) {
        unShowFollowLoadingView();
        if (dataQuestion == null){
            //empty view
            mFollowEmptyContainer.setVisibility(View.VISIBLE);
            mFollowListContainer.setVisibility(View.GONE);
            mFollowEmptyView.setText(emptyInfo);
        }  else {
            mFollowEmptyContainer.setVisibility(View.GONE);
            mFollowListContainer.setVisibility(View.VISIBLE);
            if (mFollowDatas == null) {
                mFollowDatas = new ArrayList<QuestionModel>();
            }
            mFollowDatas.clear();
            mFollowDatas.addAll(dataQuestion);

            mFollowAdapter.notifyDataSetChanged();
            updateFollowFootview();
            setFollowTitle();
        }
    }

    /**
     * Next my-questions page at an offset equal to the loaded count. The refresh flag is cleared
     * so the handler appends the rows.
     */
    private void getNextAskDatas() {
        int offset = mAskDatas.size();
        mReController.stopGetMyQuestions();
        mIsRefreshingAsk = false;
        mReController.startGetMyQuestions(offset, ONCE_PAGE_COUNT, mGmqCallback);
    }

    /**
     * Handles a my-questions page. mMyQuestionTotal starts at -1, is taken from the first response
     * and is overwritten on every refresh.
     */
    private void hanlerMyQuestionResult(Message msg) {
        int result = msg.arg1;
        unShowAskLoadingView();
        mLogger.d("+++hanlerMyQuestionResult");

        if (result == 0 && msg.obj != null) {
            MyQuestionsModel mqms = (MyQuestionsModel)msg.obj;
            if (mMyQuestionTotal < 0) {
                mMyQuestionTotal = mqms.mTotalNum;
            }

            if (mIsRefreshingAsk) {
                mMyQuestionTotal = mqms.mTotalNum;
            }

            ArrayList<MyQuestionModel> list = mqms.mQuestionModels;
            if (list == null || list.size() == 0) {
                // An empty page while paging an existing list only sets the footer error. On a
                // refresh, or with no rows, the two-line empty tip is shown instead.
                if (!mIsRefreshingAsk && null != mAskDatas && mAskDatas.size() != 0) {
                    mAskFooterTextView.setText(mRes.getString(R.string.error_no_get_more_error));
                    showAskMoreLoading(false);
                } else {
                    mAskEmptyContainer.setVisibility(View.VISIBLE);
                    mAskListContainer.setVisibility(View.GONE);
                    SpannableStringBuilder style;
                    StringBuilder emptyTips = new StringBuilder();
                    emptyTips.append(mRes.getString(R.string.tip_result_no_ask));
                    emptyTips.append("\n");
                    int highlightbegin = 0;
                    int highlightend = emptyTips.length();
                    emptyTips.append(mRes.getString(R.string.tip_result_no_ask_2));
                    style = new SpannableStringBuilder(emptyTips.toString());
                    style.setSpan(new TextAppearanceSpan("",0, (int)mRes.getDimension(R.dimen.text_size_18), ColorStateList.valueOf(0xFF73839D), null), highlightbegin, highlightend , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mAskEmptyImageView.setImageResource(R.drawable.ic_empty_image);
                    mAskEmptyView.setText(style);
                }
            } else {
                // The first page goes through setAskDatas, which swaps the empty state for the
                // list. Later pages are appended, or replace the rows on a refresh.
                if (mAskDatas.size() == 0) {
                    setAskDatas(list, "");
                } else {
                    mLogger.d("+++hanlerMyQuestionResult,22,mIsRefreshingAsk:" + mIsRefreshingAsk);
                    if (mIsRefreshingAsk) {
                        mAskDatas.clear();
                    }
                    mAskDatas.addAll(list);
                    mAskAdapter.notifyDataSetChanged();
                    showAskMoreLoading(false);
                    updateAskFootview();
                }
            }
        } else {
            // On failure the empty-state icon and text match the cause. When rows are already
            // loaded, only the footer text reports the error.
            String errorInfo;
            if (!HttpUtils.isNetworkConnected(this)) {
                errorInfo = mRes.getString(R.string.error_no_network);
                mAskEmptyImageView.setImageResource(R.drawable.iv_tip_no_network);
            } else {
                errorInfo = mRes.getString(R.string.error_no_get_data_error);
                mAskEmptyImageView.setImageResource(R.drawable.iv_tip_error);
            }


            if (null == mAskDatas) {
                setAskDatas(null, errorInfo);
            } else {
                if (mAskDatas.size() == 0) {
                    setAskDatas(null, errorInfo);
                } else {
                    mAskFooterTextView.setText(mRes.getString(R.string.error_no_get_more_error));
                    showAskMoreLoading(false);
                }
            }
        }
    }


    /**
     * Null data shows emptyInfo in the empty container. Otherwise the rows are replaced, the list
     * container shown, and the footer and title (which depend on the row count) recomputed.
     */
    public void setAskDatas(ArrayList<MyQuestionModel> dataQuestion, String emptyInfo) {
        unShowAskLoadingView();
        if (dataQuestion == null){
            //empty view
            mAskEmptyContainer.setVisibility(View.VISIBLE);
            mAskListContainer.setVisibility(View.GONE);
            mAskEmptyView.setText(emptyInfo);
        }  else {
            mAskEmptyContainer.setVisibility(View.GONE);
            mAskListContainer.setVisibility(View.VISIBLE);
            if (mAskDatas == null) {
                mAskDatas = new ArrayList<QuestionModel>();
            }
            mAskDatas.clear();
            mAskDatas.addAll(dataQuestion);
            updateAskFootview();
            mAskAdapter.notifyDataSetChanged();
            setAskTitle();
        }
    }

    /**
     * The footer shows only in normal mode, with rows loaded, a server total of at least one page,
     * and fewer rows than the total. Example: total 45 with 20 loaded shows the more-footer; with
     * 45 loaded, or a total of 15, it is removed.
     */
    public void updateAskFootview() {
        if (mAskMode == MODE_MULT_DELETE) {
            unShowAskFooterView();
        } else if (mAskDatas.size() == 0) {
            unShowAskFooterView();
        } else {
            mLogger.d("+++updateFootview,mMyQuestionTotal:" + mMyQuestionTotal);
            if (mMyQuestionTotal <= 0 || mMyQuestionTotal < ONCE_PAGE_COUNT) {
                unShowAskFooterView();
            } else {
                if (mMyQuestionTotal <= mAskDatas.size()) {
                    unShowAskFooterView();
                } else {
                    showAskFooterView();
                    mAskFooterTextView.setText(mRes.getString(R.string.more));
                }
            }
        }
    }

    /**
     * Same rule as updateAskFootview, using mFollowQuestionTotal and mFollowDatas.
     */
    public void updateFollowFootview() {
        if (mFollowMode == MODE_MULT_DELETE) {
            unShowFollowFooterView();
        } else if (mFollowDatas.size() == 0) {
            unShowFollowFooterView();
        } else {
            mLogger.d("+++updateFollowFootview,mFollowQuestionTotal:" + mFollowQuestionTotal);
            if (mFollowQuestionTotal <= 0 || mFollowQuestionTotal < ONCE_PAGE_COUNT) {
                unShowFollowFooterView();
            } else {
                if (mFollowQuestionTotal <= mFollowDatas.size()) {
                    unShowFollowFooterView();
                } else {
                    showFollowFooterView();
                    mFollowFooterTextView.setText("更多");
                }
            }
        }
    }

    /**
     * Adds the footer back only when the list has none, because unShowFollowFooterView removes it
     * completely. The spinner stays hidden until a more click.
     */
    private void showFollowFooterView() {
        mLogger.d("++++showFollowFooterView");
        if (mFollowListView.getFooterViewsCount() == 0) {
            mFollowListView.addFooterView(mFollowFooterView);
        }
        mFollowFooterView.setVisibility(View.VISIBLE);

        if (mFollowFooterCircular != null) {
            mFollowFooterCircular.setIndeterminate(false);
            mFollowFooterCircular.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the footer from the list instead of just hiding it, so it takes no row and cannot be
     * clicked.
     */
    private void unShowFollowFooterView() {
        mLogger.d("++unShowFollowFooterView,unShowAskFooterView!!:");
        if (mFollowFooterCircular != null) {
            mFollowFooterCircular.setIndeterminate(false);
            mFollowFooterCircular.setVisibility(View.INVISIBLE);
        }
        if (null != mFollowListView && mFollowListView.getFooterViewsCount() != 0) {
            mFollowListView.removeFooterView(mFollowFooterView);
        }
    }

    /**
     * Switches the footer spinner between spinning (while a next page loads) and hidden; the
     * footer text is left unchanged.
     */
    public void showFollowMoreLoading(boolean showLoading) {
        if (showLoading) {
            if (mFollowFooterCircular != null) {
                mFollowFooterCircular.setVisibility(View.VISIBLE);
                mFollowFooterCircular.setIndeterminate(true);
            }
        } else {
            if (mFollowFooterCircular != null) {
                mFollowFooterCircular.setIndeterminate(false);
                mFollowFooterCircular.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as the list footers, based on mReplyTotal. That value is 0 until the first detail
     * response sets it, so no footer appears before then.
     */
    public void updateReplyFootview() {

        if (mReplyDatas.size() == 0) {
            unShowReplyFooterView();
        } else {
            mLogger.d("+++updateFollowFootview,mReplyTotal:" + mReplyTotal);
            if (mReplyTotal <= 0 || mReplyTotal < ONCE_PAGE_COUNT) {
                unShowReplyFooterView();
            } else {
                if (mReplyTotal <= mReplyDatas.size()) {
                    unShowReplyFooterView();
                } else {
                    mLogger.d("+++updateFollowFootview,111111111");
                    showReplyFooterView(mRes.getString(R.string.more));
                }
            }
        }
    }

    /**
     * Re-adds the reply footer if it was removed, then shows the given text with the spinner
     * hidden.
     */
    private void showReplyFooterView(String displayString) {
        mLogger.d("++++showReplyFooterView");
        if (mDetailReplyListView.getFooterViewsCount() == 0) {
            mDetailReplyListView.addFooterView(mReplyFooterView);
        }

        mReplyFooterView.setVisibility(View.VISIBLE);
        mReplyFooterTextView.setVisibility(View.VISIBLE);
        mReplyFooterTextView.setText(displayString);

        if (mReplyFooterCircular != null) {
            mReplyFooterCircular.setIndeterminate(false);
            mReplyFooterCircular.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the reply footer and takes it out of the list, so the last reply is the final row.
     */
    private void unShowReplyFooterView() {
        mLogger.d("++unShowReplyFooterView,unShowReplyFooterView!!:");
        if (mReplyFooterCircular != null) {
            mReplyFooterCircular.setIndeterminate(false);
            mReplyFooterCircular.setVisibility(View.INVISIBLE);
        }
        mReplyFooterView.setVisibility(View.GONE);

        if (null != mDetailReplyListView && mDetailReplyListView.getFooterViewsCount() != 0) {
            mDetailReplyListView.removeFooterView(mReplyFooterView);
        }
    }

    /**
     * Starts or stops the reply footer spinner; it is called with true on a more click and with
     * false when the page result arrives.
     */
    public void showReplyMoreLoading(boolean showLoading) {
        if (showLoading) {
            if (mReplyFooterCircular != null) {
                mReplyFooterCircular.setVisibility(View.VISIBLE);
                mReplyFooterCircular.setIndeterminate(true);
            }
        } else {
            if (mReplyFooterCircular != null) {
                mReplyFooterCircular.setIndeterminate(false);
                mReplyFooterCircular.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses one of three title states, checked in order. While the ask loading view is visible,
     * a spinner replaces the left button and delete is disabled. In delete mode both buttons are
     * dimmed. Otherwise refresh is enabled, and delete only when rows exist.
     */
    private void setAskTitle() {
        if (mAskLoadingLayout.getVisibility() == View.VISIBLE) {
            mLeftTitle.setVisibility(View.VISIBLE);
            mLeftProgress.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.GONE);
            mRightImageView.setImageResource(R.drawable.ic_delete);
            mRightImageView.setEnabled(false);
            mRightImageView.setAlpha(ALPHA_DISABLED);
        } else if (mAskMode == MODE_MULT_DELETE) {
            mLeftTitle.setVisibility(View.VISIBLE);
            mLeftProgress.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftImageView.setEnabled(false);
            mLeftImageView.setAlpha(ALPHA_DISABLED);
            mLeftImageView.setImageResource(R.drawable.btn_title_refresh_selector);
            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.GONE);
            mRightImageView.setImageResource(R.drawable.ic_delete);
            mRightImageView.setEnabled(false);
            mRightImageView.setAlpha(ALPHA_DISABLED);
        } else {
            mLeftTitle.setVisibility(View.VISIBLE);
            mLeftProgress.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftImageView.setImageResource(R.drawable.btn_title_refresh_selector);
            mLeftImageView.setEnabled(true);
            mLeftImageView.setAlpha(ALPHA_ENABLED);
            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.GONE);
            mRightImageView.setImageResource(R.drawable.ic_delete);
            if (null == mAskDatas || mAskDatas.size() == 0) {
                mRightImageView.setEnabled(false);
                mRightImageView.setAlpha(ALPHA_DISABLED);
            } else {
                mRightImageView.setEnabled(true);
                mRightImageView.setAlpha(ALPHA_ENABLED);
            }
        }
        mTitleDetail.setVisibility(View.GONE);
        mTabContainer.setVisibility(View.VISIBLE);
        mTabAsk.setSelected(true);
        mTabFollow.setSelected(false);
    }

    /**
     * Follow counterpart of setAskTitle, with the same three states, selecting the follow tab.
     */
    private void setFollowTitle() {
        if (mFollowLoadingLayout.getVisibility() == View.VISIBLE) {
            mLeftTitle.setVisibility(View.VISIBLE);
            mLeftProgress.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.GONE);
            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.GONE);
            mRightImageView.setImageResource(R.drawable.ic_delete);
            mRightImageView.setEnabled(false);
            mRightImageView.setAlpha(ALPHA_DISABLED);
        } else if (mFollowMode == MODE_MULT_DELETE) {
            mLeftTitle.setVisibility(View.VISIBLE);
            mLeftProgress.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftImageView.setImageResource(R.drawable.btn_title_refresh_selector);
            mLeftImageView.setEnabled(false);
            mLeftImageView.setAlpha(ALPHA_DISABLED);
            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.GONE);
            mRightImageView.setImageResource(R.drawable.ic_delete);
            mRightImageView.setEnabled(false);
            mRightImageView.setAlpha(ALPHA_DISABLED);
        } else {
            mLeftTitle.setVisibility(View.VISIBLE);
            mLeftProgress.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftImageView.setImageResource(R.drawable.btn_title_refresh_selector);
            mLeftImageView.setEnabled(true);
            mLeftImageView.setAlpha(ALPHA_ENABLED);
            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.GONE);
            mRightImageView.setImageResource(R.drawable.ic_delete);
            if (null == mFollowDatas || mFollowDatas.size() == 0) {
                mRightImageView.setEnabled(false);
                mRightImageView.setAlpha(ALPHA_DISABLED);
            } else {
                mRightImageView.setEnabled(true);
                mRightImageView.setAlpha(ALPHA_ENABLED);
            }
        }

        mTitleDetail.setVisibility(View.GONE);
        mTabContainer.setVisibility(View.VISIBLE);
        mTabAsk.setSelected(false);
        mTabFollow.setSelected(true);
    }

    /**
     * Shows the back button on the left. On the right it shows a spinner while the detail loading
     * view is visible, or the refresh button otherwise. The tabs are hidden and the detail label
     * shown.
     */
    private void setDetailTitle() {
        mLeftTitle.setVisibility(View.VISIBLE);
        mLeftImageView.setVisibility(View.GONE);
        mLeftProgress.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.VISIBLE);
        if (mDetailLoadingLayout.getVisibility() == View.VISIBLE) {
            mLogger.d("++++setDetailTitle,1111");
            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.VISIBLE);
            mRightProgress.setIndeterminate(true);
            mRightImageView.setVisibility(View.GONE);
            mRightImageView.setImageResource(R.drawable.btn_title_refresh_selector);
        } else {
            mLogger.d("++++setDetailTitle,2222");
            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.GONE);
            mRightProgress.setIndeterminate(false);
            mRightImageView.setVisibility(View.VISIBLE);
            mRightImageView.setImageResource(R.drawable.btn_title_refresh_selector);
        }
        mTitleDetail.setVisibility(View.VISIBLE);
        mTitleDetail.setText(mRes.getString(R.string.detail));
        mTabContainer.setVisibility(View.GONE);
    }

    /**
     * Inflates the ask page and wires its list, delete bar, footer and adapter. The list container
     * starts hidden until setAskDatas shows it. The footer is added before setAdapter, and the
     * adapter wraps mAskDatas itself, so later changes need only notifyDataSetChanged.
     */
    private View generateAskViews() {
        View askView = mInflater.inflate(R.layout.layout_result_ask, null);
        mAskEmptyContainer = (LinearLayout)askView.findViewById(R.id.result_ask_empty);
        mAskEmptyImageView = (ImageView) askView.findViewById(R.id.result_ask_empty_image);
        mAskEmptyView = (TextView) askView.findViewById(R.id.result_ask_empty_text);
        mAskListContainer = askView.findViewById(R.id.result_ask_list_container);
        mAskListView = (ListView) askView.findViewById(R.id.result_ask_list);
        mAskListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mAskListView.setItemsCanFocus(false);
        mAskListView.setFocusable(true);//for key event
        mAskListView.setOnItemClickListener(mAskItemClickListener);
        mAskListView.setOnCreateContextMenuListener(mContextMenuListener);
        mAskListView.setCacheColorHint(0);
        mAskListView.setTextFilterEnabled(false);
        mAskListView.setFastScrollEnabled(false);
        mAskListContainer.setVisibility(View.GONE);

        mAskDeleteContainer = askView.findViewById(R.id.result_ask_delete_bottom);
        mAskDeleteConfirm = (Button) askView.findViewById(R.id.result_ask_delete_confirm);
        mAskDeleteConfirm.setOnClickListener(this);
        mAskDeleteCancel = (Button) askView.findViewById(R.id.result_ask_delete_cancel);
        mAskDeleteCancel.setOnClickListener(this);

        //footview
        mAskFooterView = LayoutInflater.from(this).inflate(R.layout.layout_footer_more, null);
        mAskFooterCircular =  (ProgressBar) mAskFooterView.findViewById(R.id.footer_more_circular);
        mAskFooterTextView = (TextView) mAskFooterView.findViewById(R.id.footer_more_text);
        mAskListView.addFooterView(mAskFooterView);

        mAskAdapter = new ResultItemAdapter(this, R.layout.layout_result_item, R.id.result_item_question_title, mAskDatas, mAskListView);
        mAskAdapter.setShowMode(MODE_NORMAL);
        mAskListView.setAdapter(mAskAdapter);

        setupAskLoadingView(askView);
        return askView;
    }

    /**
     * A position at or past the header count plus the row count is the more-footer, and loads the
     * next page. Example: with no header and 20 rows, position 20 is the footer. In delete mode a
     * row click only refreshes the confirm count.
     */
    private final AdapterView.OnItemClickListener mAskItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (mAskDatas == null || mAskDatas.size() == 0) {
                return;
            }

            int total = mAskDatas.size();
            if (position >= mAskListView.getHeaderViewsCount() + total) {
                mLogger.d("+++mAskItemClickListener,more click...");
                showAskMoreLoading(true);
                getNextAskDatas();
            } else {

                if (mAskMode == MODE_NORMAL) {
                    if (!HttpUtils.isNetworkConnected(ResultActivity.this)) {
                        showToast(mRes.getString(R.string.error_no_network));
                    } else if (!LoginHelper.isLogin(ResultActivity.this)) {
                        showToast(mRes.getString(R.string.tip_no_login));
                    } else {
                        position -= mAskListView.getHeaderViewsCount();
                        QuestionModel qm = mAskDatas.get(position);
                        mPreviousLevel = LEVEL_MY_ASK;
                        gotoQuestionDetail(qm);
                    }
                } else {
                    checkAskSelect();
                }
            }
        }

    };

    /**
     * Menu positions include header views, so the header count is subtracted before indexing the
     * data. Delete here skips the checked-row path and submits the single selected id.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean value;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case VIEW_DETAIL:
                if (mLevel == LEVEL_MY_ASK) {
                    int position = info.position;
                    int headCount = mAskListView.getHeaderViewsCount();
                    position -= headCount;
                    QuestionModel qm = mAskDatas.get(position);
                    mPreviousLevel = LEVEL_MY_ASK;
                    gotoQuestionDetail(qm);
                } else if (mLevel == LEVEL_MY_FOLLOW) {
                    int position = info.position;
                    int headCount = mFollowListView.getHeaderViewsCount();
                    position -= headCount;
                    QuestionModel qm = mFollowDatas.get(position);
                    mPreviousLevel = LEVEL_MY_FOLLOW;
                    gotoQuestionDetail(qm);
                }
                value = true;
                break;

            case DELETE:
                if (mLevel == LEVEL_MY_ASK) {
                    int position = info.position;
                    int headCount = mAskListView.getHeaderViewsCount();
                    position -= headCount;
                    QuestionModel qm = mAskDatas.get(position);
                    ArrayList<Long> selectIds = new ArrayList<Long>();
                    selectIds.add(qm.mQid);
                    deleteAskItems(selectIds, selectIds.size());
                } else if (mLevel == LEVEL_MY_FOLLOW) {
                    int position = info.position;
                    int headCount = mFollowListView.getHeaderViewsCount();
                    position -= headCount;
                    QuestionModel qm = mFollowDatas.get(position);
                    ArrayList<Long> selectIds = new ArrayList<Long>();
                    selectIds.add(qm.mQid);
                    deleteFollowItems(selectIds, selectIds.size());
                }
                value = true;
                break;

            default:
                value = super.onContextItemSelected(item);
                break;
        }
        return value;
    }

    /**
     * Builds the long-press menu shared by both lists. Menu info of another type, footer positions
     * and delete mode produce no menu.
     */
    private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info;

            try {
                info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            } catch (ClassCastException e) {
                return;
            }

            ListView listView = (ListView) v;
            int position = info.position;
            ListAdapter adapter = listView.getAdapter();
            int footerCount = listView.getFooterViewsCount();
            // Once footers are added, the list's adapter count includes them. Positions from count
            // minus footers upward are therefore footers: 20 rows plus one footer give count 21,
            // and position 20 is refused.
            if (position >= (adapter.getCount() - footerCount)) {
                return;
            }

            if ((mLevel == LEVEL_MY_ASK && mAskMode == MODE_MULT_DELETE)
                    || (mLevel == LEVEL_MY_FOLLOW && mFollowMode == MODE_MULT_DELETE)) {
                return;
            }

            menu.add(0, VIEW_DETAIL, 0, "查看详情");
            menu.add(0, DELETE, 0, "删除该问题");
            menu.setHeaderTitle("功能");
        }
    };

    /**
     * Follow counterpart of generateAskViews, with its own empty state, delete bar, footer,
     * adapter and loading view.
     */
    private View generateFollowViews() {

        View followView = mInflater.inflate(R.layout.layout_result_follow, null);
        mFollowEmptyContainer = (LinearLayout)followView.findViewById(R.id.result_follow_empty);
        mFollowEmptyImageView = (ImageView) followView.findViewById(R.id.result_follow_empty_image);
        mFollowEmptyView = (TextView) followView.findViewById(R.id.result_follow_empty_text);
        mFollowListContainer = followView.findViewById(R.id.result_follow_list_container);
        mFollowListView = (ListView) followView.findViewById(R.id.result_follow_list);
        mFollowListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mFollowListView.setItemsCanFocus(false);
        mFollowListView.setFocusable(true);//for key event
        mFollowListView.setOnItemClickListener(mFollowItemClickListener);
        mFollowListView.setOnCreateContextMenuListener(mContextMenuListener);
        mFollowListView.setCacheColorHint(0);
        mFollowListView.setTextFilterEnabled(false);
        mFollowListView.setFastScrollEnabled(false);
        mFollowListContainer.setVisibility(View.GONE);

        mFollowDeleteContainer = followView.findViewById(R.id.result_follow_delete_bottom);
        mFollowDeleteConfirm = (Button) followView.findViewById(R.id.result_follow_delete_confirm);
        mFollowDeleteConfirm.setOnClickListener(this);
        mFollowDeleteCancel = (Button) followView.findViewById(R.id.result_follow_delete_cancel);
        mFollowDeleteCancel.setOnClickListener(this);

        //footview
        mFollowFooterView = LayoutInflater.from(this).inflate(R.layout.layout_footer_more, null);
        mFollowFooterCircular =  (ProgressBar) mFollowFooterView.findViewById(R.id.footer_more_circular);
        mFollowFooterTextView = (TextView) mFollowFooterView.findViewById(R.id.footer_more_text);
        mFollowListView.addFooterView(mFollowFooterView);

        mFollowAdapter = new ResultItemAdapter(this, R.layout.layout_result_item, R.id.result_item_question_title, mFollowDatas, mFollowListView);
        mFollowAdapter.setShowMode(MODE_NORMAL);
        mFollowListView.setAdapter(mFollowAdapter);

        setupFollowLoadingView(followView);
        return followView;
    }

    /**
     * Follow counterpart of the ask click listener: a footer position loads the next page, and a
     * row opens detail or updates the confirm count.
     */
    private final AdapterView.OnItemClickListener mFollowItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (mFollowDatas == null || mFollowDatas.size() == 0) {
                return;
            }

            int total = mFollowDatas.size();
            if (position >= mFollowListView.getHeaderViewsCount() + total) {
                mLogger.d("+++mFollowItemClickListener,more click...");
                showFollowMoreLoading(true);
                getNextFollowDatas();
            } else {

                if (mFollowMode == MODE_NORMAL) {
                    if (!HttpUtils.isNetworkConnected(ResultActivity.this)) {
                        showToast(mRes.getString(R.string.error_no_network));
                    } else if (!LoginHelper.isLogin(ResultActivity.this)) {
                        showToast(mRes.getString(R.string.tip_no_login));
                    } else {
                        position -= mFollowListView.getHeaderViewsCount();
                        QuestionModel qm = mFollowDatas.get(position);
                        mPreviousLevel = LEVEL_MY_FOLLOW;
                        gotoQuestionDetail(qm);
                    }
                } else {
                    checkFollowSelect();
                }
            }
        }

    };

    /**
     * Inflates the detail root; the header and reply footer are inflated only if not present yet.
     * The reply adapter gets mCallback for its good-comment button and the avatar cache for reply
     * pictures.
     */
    private View generateDetailViews(QuestionModel qm) {
        View detailView = mInflater.inflate(R.layout.layout_result_detail, null);
        mLogger.d("+++generateDetailViews");

        if (null == mDetailHeadView) {
            mDetailHeadView = mInflater.inflate(R.layout.layout_result_detail_head, null);

            mDetailUser = mDetailHeadView.findViewById(R.id.result_detail_user);
            mDetailUser.setOnClickListener(this);
            mDetailUserImage = (ImageView) mDetailHeadView.findViewById(R.id.result_detail_user_image);
            mDetailUserName = (TextView) mDetailHeadView.findViewById(R.id.result_detail_user_name);
            mDetailUserSex = (TextView) mDetailHeadView.findViewById(R.id.result_detail_user_sex);
            mDetailUserArea = (TextView) mDetailHeadView.findViewById(R.id.result_detail_user_area);
            mDetailQuestionImageContainer = mDetailHeadView.findViewById(R.id.result_detail_question_image_container);
            mDetailQuestionImage = (ImageView) mDetailHeadView.findViewById(R.id.result_detail_question_image);
            mDetailQuestionImageContainer.setOnClickListener(this);
            mDetailQuestionContext = mDetailHeadView.findViewById(R.id.result_detail_question_context);
            mDetailQuestionContext.setOnClickListener(this);
            mDetailQuestionContext1 = (TextView) mDetailHeadView.findViewById(R.id.result_detail_question_content1);
            mDetailQuestionContext2 = (TextView) mDetailHeadView.findViewById(R.id.result_detail_question_content2);
            mDetailQuestionContextTip = (ImageView) mDetailHeadView.findViewById(R.id.result_detail_question_content_tip);
            mDetailDetailVoteGood = (TextView) mDetailHeadView.findViewById(R.id.result_detail_vote_good);
            mDetailDetailVoteBad = (TextView) mDetailHeadView.findViewById(R.id.result_detail_vote_bad);
            mDetailDetailVoteTotal = (TextView) mDetailHeadView.findViewById(R.id.result_detail_vote_total);
            mDetailDetailReply = (TextView) mDetailHeadView.findViewById(R.id.result_detail_reply_count);
        }

        if (null == mReplyFooterView) {
            //footview
            mReplyFooterView = LayoutInflater.from(this).inflate(R.layout.layout_footer_more, null);
            mReplyFooterCircular =  (ProgressBar) mReplyFooterView.findViewById(R.id.footer_more_circular);
            mReplyFooterTextView = (TextView) mReplyFooterView.findViewById(R.id.footer_more_text);
        }

        mDetailReplyListView = (ListView) detailView.findViewById(R.id.result_detail_reply_list);
        mDetailReplyListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mDetailReplyListView.setOnItemClickListener(mReplyItemClickListener);
        mDetailReplyListView.setCacheColorHint(0);
        mDetailReplyListView.setTextFilterEnabled(false);
        // isSelectable false keeps header taps away from the item click listener. The header still
        // counts as position 0, which the reply click listener subtracts.
        mDetailReplyListView.addHeaderView(mDetailHeadView, null, false);
        mDetailReplyListView.setHeaderDividersEnabled(false);
        mDetailReplyListView.addFooterView(mReplyFooterView);
        mDetailReplyEmptyView = (TextView) detailView.findViewById(R.id.result_detail_reply_empty_text);
        mDetailReplyEmptyView.setText(mRes.getString(R.string.tip_result_no_answer));

        mReplyAdapter = new ReplyItemAdapter(this, R.layout.layout_reply_item, R.id.reply_item_user_name, mReplyDatas, mDetailReplyListView, mCallback, mUserImageManager);
        showGood(qm);
        mDetailReplyListView.setAdapter(mReplyAdapter);
        return detailView;
    }

    /**
     * Followed questions hide the good-comment button on replies; any other question model shows
     * it.
     */
    private void showGood(QuestionModel qm) {
        if (qm != null && mReplyAdapter != null) {
            if (qm instanceof FollowQuestionModel) {
                mReplyAdapter.showGoodComment(false);
            } else {
                mReplyAdapter.showGoodComment(true);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE, so the empty text keeps its space while replies load.
     */
    private void unshowReplyEmptyViews() {
        if (mDetailReplyEmptyView != null) {
            mDetailReplyEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called by the reply adapter's button. The bound check guards getItem, and a found reply is
     * passed to commentGood.
     */
    ReplyItemAdapter.ItemClickCallback mCallback = new ReplyItemAdapter.ItemClickCallback(){

        @Override
        public void itemBtnClicked(int position) {
            mLogger.d("++++itemBtnClicked,pos:" + position);
            if (position < mReplyAdapter.getCount() + mDetailReplyListView.getHeaderViewsCount()) {
                QuestionReplyModel data = mReplyAdapter.getItem(position);
                if (data != null) {
                    commentGood(data);
                }
            }
        }
    };

    /**
     * Network and login are checked first. The footer position loads the next reply page for the
     * current question. A reply row opens the profile tab when its author's uid equals the
     * logged-in uid, and the author's profile page otherwise.
     */
    private final AdapterView.OnItemClickListener mReplyItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View v, int position, long id) {

            if (!HttpUtils.isNetworkConnected(ResultActivity.this)) {
                showToast(mRes.getString(R.string.error_no_network));
                return;
            }

            if (!LoginHelper.isLogin(ResultActivity.this)) {
                showToast(mRes.getString(R.string.tip_no_login));
                return;
            }

            if (mReplyDatas == null || mReplyDatas.size() == 0) {
                return;
            }

            int total = mReplyDatas.size();
            if (position >= mDetailReplyListView.getHeaderViewsCount() + total) {
                mLogger.d("+++mReplyItemClickListener,more click...");
                showReplyMoreLoading(true);
                getNextReplyDatas(mQm.mQid);
            } else {
                position -= mDetailReplyListView.getHeaderViewsCount();
                QuestionReplyModel qm = mReplyDatas.get(position);
                String uid = LoginHelper.getUid(ResultActivity.this);
                mLogger.d("+++mReplyItemClickListener,uid:" + uid + ",qm uid:" + qm.mUid);
                if (!StringUtils.isEmpty(uid)) {
                    if (uid.trim().equals(String.valueOf(qm.mUid))) {
                        gotoProfileActivity();
                    } else {
                        previewUser(qm.mUid, qm.mNickname, qm.mIcon);
                    }
                } else {
                    previewUser(qm.mUid, qm.mNickname, qm.mIcon);
                }

            }
        }

    };

    /**
     * Fills the reused detail header; it is called when a question is opened and again when
     * fresher detail data arrives. Own questions (MyQuestionModel) hide the user strip, while
     * other models show name, area and sex.
     */
    public void updateQuestionDetail(QuestionModel qm) {
        if (null != qm) {
            if (qm instanceof MyQuestionModel) {
                if (null != mDetailUser) {
                    mDetailUser.setVisibility(View.GONE);
                }
            } else {
                if (null != mDetailUser) {
                    mDetailUser.setVisibility(View.VISIBLE);
                }

                if (!StringUtils.isEmpty(qm.mNickName)) {
                    mDetailUserName.setText(qm.mNickName);
                } else {
                    mDetailUserName.setText("未知");
                }

                if (!StringUtils.isEmpty(qm.mProvince)) {
                    mDetailUserArea.setVisibility(View.VISIBLE);
                    // The area text is the province alone, or the province followed directly by
                    // the city with no separator.
                    if (StringUtils.isEmpty(qm.mCity)) {
                        mDetailUserArea.setText(qm.mProvince);
                    } else {
                        mDetailUserArea.setText(qm.mProvince+qm.mCity);
                    }
                } else {
                    mDetailUserArea.setVisibility(View.GONE);
                }

                // Sex code 1 shows 男 and 2 shows 女. 0 and negative codes hide the view, and any
                // other positive code leaves it as it was.
                if (qm.mSex < 0) {
                    mDetailUserSex.setVisibility(View.GONE);
                } else {
                    if (qm.mSex == 0) {
                        mDetailUserSex.setVisibility(View.GONE);
                    } else if (qm.mSex == 2) {
                        mDetailUserSex.setText("女");
                        mDetailUserSex.setVisibility(View.VISIBLE);
                    } else if (qm.mSex == 1) {
                        mDetailUserSex.setText("男");
                        mDetailUserSex.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (!StringUtils.isEmpty(qm.mContent)) {
                mDetailQuestionContext1.setText(qm.mContent);
            } else {
                mDetailQuestionContext1.setText("");
            }

            if (!StringUtils.isEmpty(qm.mContent)) {
                mDetailQuestionContext2.setText(qm.mContent);
            } else {
                mDetailQuestionContext2.setText("");
            }

            // The arrow shows only when the text overflows two lines; the up arrow matches the
            // collapsed state set by collapseContextView.
            if (checkContentLen(qm)) {
                mDetailQuestionContextTip.setVisibility(View.VISIBLE);
                mDetailQuestionContextTip.setImageResource(R.drawable.up_arrow_selector);
            } else {
                mDetailQuestionContextTip.setVisibility(View.GONE);
            }

            int support = qm.mSupport;
            int oppose = qm.mOppose;
            int noidea = qm.mNoidea;
            // Percentages use only support plus oppose as the base, while noidea appears only in
            // the totals. Example: support 1 and oppose 2 give 100/3 rounded to 33% and 200/3
            // truncated to 66%. With no support or oppose votes the division is NaN, which both
            // conversions turn into 0%.
            float totalRate = support + oppose;
            int totalVote = support + oppose + noidea;
            int goodRate = Math.round(support * 100 / totalRate);
            int badRate = (int) ((float)(oppose * 100) / totalRate);

            mDetailDetailVoteGood.setText(goodRate+"%");
            mDetailDetailVoteBad.setText(badRate+"%");
            mDetailDetailVoteTotal.setText("共" + totalVote + "票 没想法" + noidea);
            mLogger.d("++++updateQuestionDetail,mCommentCount:" + qm.mCommentCount);
            // A negative comment count hides the comment label. Zero or more shows the label with
            // the number.
            if (qm.mCommentCount < 0) {
                mDetailDetailReply.setVisibility(View.GONE);
            } else {
                mDetailDetailReply.setVisibility(View.VISIBLE);
                mDetailDetailReply.setText("评论"+qm.mCommentCount);
            }

            //user image
            String userImage = qm.mUserIcon;
            // The view is tagged with the picture id that the async callback hands back, so it
            // can find it inside mDetailContainer with findViewWithTag.
            mDetailUserImage.setTag(userImage);
            if (!StringUtils.isEmpty(userImage)) {

                // loadDrawable returns a cached drawable at once when it has one. Otherwise the
                // default icon is shown, and the callback later sets the bitmap on the view in the
                // detail root that still carries this tag.
                Drawable cachedImage = mUserImageManager.loadDrawable(userImage, mDefaultUserImageWidth, mDefaultUserImageHeight, new ImageManager.ImageCallback() {
                    public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                        if (null != mDetailContainer) {
                            ImageView imageView = (ImageView) mDetailContainer.findViewWithTag(imageUrl);
                            if (null != imageView && imageBitmap != null) {
                                imageView.setImageBitmap(imageBitmap);
                            }
                        }
                    }
                });
            
                if (cachedImage != null) {
                    mDetailUserImage.setImageDrawable(cachedImage);
                } else {
                    mDetailUserImage.setImageDrawable(mDefaultUserIcon);
                }
            } else {

                mDetailUserImage.setImageDrawable(mDefaultUserIcon);
            }

            // The question picture uses the same tag-and-callback scheme on the picture cache.
            // With no id, the tag becomes an empty string and the default picture is shown.
            String iconId = qm.mPideno;
            if (!StringUtils.isEmpty(iconId)) {
                mDetailQuestionImage.setTag(iconId);
                Drawable cachedImage = mImageCacheManager.loadDrawable(iconId, mDefaultImageWidth, mDefaultImageHeight, new ImageManager.ImageCallback() {
                public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                    if (null != mDetailContainer) {
                        ImageView imageView = (ImageView) mDetailContainer.findViewWithTag(imageUrl);
                        if (null != imageView && imageBitmap != null) {
                            imageView.setImageBitmap(imageBitmap);
                        }
                    }
                }
                });

                if (cachedImage != null) {
                    mDetailQuestionImage.setImageDrawable(cachedImage);
                } else {
                    mDetailQuestionImage.setImageDrawable(mDetailDefaultIcon);
                }
            } else {
                mDetailQuestionImage.setTag("");
                mDetailQuestionImage.setImageDrawable(mDetailDefaultIcon);
            }
        }
    }

    /**
     * False for a null question, empty text or a header that has not been built yet. Otherwise it
     * defers to checkEllipsize on the collapsed text view.
     */
    private boolean checkContentLen(QuestionModel qm) {
        boolean value = false;
        if (qm == null || StringUtils.isEmpty(qm.mContent) || mDetailQuestionContext1 == null) {
            value = false;
        } else {
            value = checkEllipsize(mDetailQuestionContext1, qm.mContent);
        }
        return value;
    }

    /**
     * Lays the text out at the content width and returns true when it needs more than two lines.
     * When it does, it also trims the text one character at a time until the text plus "..." fits
     * in two lines, stopping if the text runs out.
     */
    private boolean checkEllipsize(TextView textView, String originalText) {
        int mMaxLines = 2;
        boolean ellipsized = false;
        String workingText = new String(originalText);
        if (mMaxLines != -1) { // there is a max line requirement
            Layout layout = createWorkingLayout(textView, workingText);
            if (layout.getLineCount() > mMaxLines) {
                // getLineEnd(1) is the end offset of the second line, so the kept prefix is
                // exactly what the layout fits into two lines.
                workingText = originalText.substring(0, layout.getLineEnd(mMaxLines - 1)).trim();
                while (createWorkingLayout(textView, workingText + ELLIPSIS).getLineCount() > mMaxLines) {
                    int lastSpace = workingText.length() - 1;
                    if (lastSpace == -1) {
                        break;
                    }
                    workingText = workingText.substring(0, lastSpace);
                }
                workingText = workingText + ELLIPSIS;
                ellipsized = true;
            }
        }

        return ellipsized;
    }

    /**
     * Measures with the TextView's own paint at dimen_detail_content_width minus its left and
     * right padding. It uses line spacing 1.0, no extra spacing and no font padding.
     */
    private Layout createWorkingLayout(TextView textView, String workingText) {
        return new StaticLayout(
                workingText, textView.getPaint(), (int) mRes.getDimension(R.dimen.dimen_detail_content_width) - textView.getPaddingLeft() - textView.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * Looks the progress bar and text up inside the ask page, so each page finds its own copies
     * under the shared ids.
     */
    private void setupAskLoadingView(View ownerView) {
        mAskLoadingLayout = ownerView.findViewById(R.id.result_ask_loading_container);
        mAskLoadingProgress = (ProgressBar) ownerView.findViewById(R.id.loading_progressbar);
        mAskLoadingTextview = (LoadingTextView) ownerView.findViewById(R.id.loading_textview);
    }

    /**
     * Returns early before the ask page exists. Unlike the hiding method it does not redraw the
     * title, so callers call setAskTitle afterwards when the title must change.
     */
    private void showAskLoadingView(String loadingInfo) {
        mLogger.d("++showAskLoadingView,!!");
        if (null == mAskLoadingLayout) {
            return;
        }

        if (mAskLoadingLayout.getVisibility() != View.VISIBLE) {
            mAskLoadingLayout.setVisibility(View.VISIBLE);
        }

        if (null != mAskLoadingProgress) {
            mAskLoadingProgress.setVisibility(View.VISIBLE);
            mAskLoadingProgress.setIndeterminate(true);
        }

        if (null != mAskLoadingTextview) {
            mAskLoadingTextview.setVisibility(View.VISIBLE);
            mAskLoadingTextview.setText(loadingInfo);
        }
    }

    /**
     * The title is redrawn only when the layout was not already GONE, which moves setAskTitle out
     * of its loading state. The text view is stopped and left visible inside the hidden layout.
     */
    private void unShowAskLoadingView() {
        mLogger.d("++unAskShowLoadingView,!!:");
        if (null == mAskLoadingLayout) {
            return;
        }

        if (mAskLoadingLayout.getVisibility() != View.GONE) {
            mAskLoadingLayout.setVisibility(View.GONE);
            setAskTitle();
        }

        if (null != mAskLoadingProgress) {
            mAskLoadingProgress.setIndeterminate(false);
            mAskLoadingProgress.setVisibility(View.GONE);
        }

        if (null != mAskLoadingTextview) {
            mAskLoadingTextview.stop();
            mAskLoadingTextview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the follow page's own loading container, progress bar and text under the shared
     * ids.
     */
    private void setupFollowLoadingView(View ownerView) {
        mFollowLoadingLayout = ownerView.findViewById(R.id.result_follow_loading_container);
        mFollowLoadingProgress = (ProgressBar) ownerView.findViewById(R.id.loading_progressbar);
        mFollowLoadingTextview = (LoadingTextView) ownerView.findViewById(R.id.loading_textview);
    }

    /**
     * Follow counterpart of showAskLoadingView; callers call setFollowTitle afterwards to show the
     * title spinner.
     */
    private void showFollowLoadingView(String loadingInfo) {
        mLogger.d("++showFollowLoadingView,!!");
        if (null == mFollowLoadingLayout) {
            return;
        }

        if (mFollowLoadingLayout.getVisibility() != View.VISIBLE) {
            mFollowLoadingLayout.setVisibility(View.VISIBLE);
        }

        if (null != mFollowLoadingProgress) {
            mFollowLoadingProgress.setVisibility(View.VISIBLE);
            mFollowLoadingProgress.setIndeterminate(true);
        }

        if (null != mFollowLoadingTextview) {
            mFollowLoadingTextview.setVisibility(View.VISIBLE);
            mFollowLoadingTextview.setText(loadingInfo);
        }
    }

    /**
     * Follow counterpart of unShowAskLoadingView: the title is redrawn only when the layout was
     * not already GONE.
     */
    private void unShowFollowLoadingView() {
        mLogger.d("++unShowFollowLoadingView,!!:");
        if (null == mFollowLoadingLayout) {
            return;
        }

        if (mFollowLoadingLayout.getVisibility() != View.GONE) {
            mFollowLoadingLayout.setVisibility(View.GONE);
            setFollowTitle();
        }

        if (null != mFollowLoadingProgress) {
            mFollowLoadingProgress.setIndeterminate(false);
            mFollowLoadingProgress.setVisibility(View.GONE);
        }

        if (null != mFollowLoadingTextview) {
            mFollowLoadingTextview.stop();
            mFollowLoadingTextview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ResultController may call this from a worker thread. Any queued follow result is dropped
     * before the new one is posted, so only the latest result of this type is handled. arg1
     * carries the result code and obj the model.
     */
    private ResultController.CbGetFollowQuestions mGfqCallback = new ResultController.CbGetFollowQuestions() {

        public void notifyResult(int resultId, FollowQuestionsModel mqms) {
            mLogger.d("+++CbGetFollowQuestions,notifyResult,result:" + resultId);
            mHandler.removeMessages(MSG_UPDATE_FOLLOW_QUESTION);
            Message msg = Message.obtain(mHandler, MSG_UPDATE_FOLLOW_QUESTION);
            msg.arg1 = resultId;
            msg.obj = mqms;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Same posting scheme for my-questions results: a pending message of this type is replaced by
     * the newest one.
     */
    private ResultController.CbGetMyQuestions mGmqCallback = new ResultController.CbGetMyQuestions() {

        public void notifyResult(int resultId, MyQuestionsModel mqms) {
            mLogger.d("+++CbGetMyQuestions,notifyResult,result:" + resultId);
            mHandler.removeMessages(MSG_UPDATE_MY_QUESTION);
            Message msg = Message.obtain(mHandler, MSG_UPDATE_MY_QUESTION);
            msg.arg1 = resultId;
            msg.obj = mqms;
            mHandler.sendMessage(msg);
        }
    };


    /**
     * Same posting scheme for detail results, read by hanlerQuestionDetailResult on the handler.
     */
    private ResultController.CbGetQuestionDetail mGqdCallback = new ResultController.CbGetQuestionDetail() {

        public void notifyResult(int resultId, QuestionDetailModel qdm) {
            mLogger.d("+++CbGetQuestionDetail,notifyResult,result:" + resultId);
            mHandler.removeMessages(MSG_UPDATE_QUESTION_DETAIL);
            Message msg = Message.obtain(mHandler, MSG_UPDATE_QUESTION_DETAIL);
            msg.arg1 = resultId;
            msg.obj = qdm;
            mHandler.sendMessage(msg);
        }
    };


    /**
     * Called from setupViews with the decor view, so these views come from the activity layout
     * rather than the detail page.
     */
    private void setupDetailLoadingView(View ownerView) {
        mDetailLoadingLayout = ownerView.findViewById(R.id.result_detail_loading_container);
        mDetailLoadingProgress = (ProgressBar) ownerView.findViewById(R.id.loading_progressbar);
        mDetailLoadingTextview = (LoadingTextView) ownerView.findViewById(R.id.loading_textview);
    }

    /**
     * Returns early if setupViews found no detail loading container. Callers call setDetailTitle
     * afterwards so the title shows its spinner.
     */
    private void showDetailLoadingView(String loadingInfo) {
        if (null == mDetailLoadingLayout) {
            return;
        }

        mLogger.d("++showDetailLoadingView,!!");
        if (mDetailLoadingLayout.getVisibility() != View.VISIBLE) {
            mDetailLoadingLayout.setVisibility(View.VISIBLE);
        }

        if (null != mDetailLoadingProgress) {
            mDetailLoadingProgress.setVisibility(View.VISIBLE);
            mDetailLoadingProgress.setIndeterminate(true);
        }

        if (null != mDetailLoadingTextview) {
            mDetailLoadingTextview.setVisibility(View.VISIBLE);
            mDetailLoadingTextview.setText(loadingInfo);
        }
    }

    /**
     * The title is redrawn only when the layout was not already GONE, which brings back the
     * refresh button in setDetailTitle.
     */
    private void unShowDetailLoadingView() {
        mLogger.d("++unShowDetailLoadingView,!!:");
        if (null == mDetailLoadingLayout) {
            return;
        }

        if (mDetailLoadingLayout.getVisibility() != View.GONE) {
            mDetailLoadingLayout.setVisibility(View.GONE);
            setDetailTitle();
        }

        if (null != mDetailLoadingProgress) {
            mDetailLoadingProgress.setIndeterminate(false);
            mDetailLoadingProgress.setVisibility(View.GONE);
        }

        if (null != mDetailLoadingTextview) {
            mDetailLoadingTextview.stop();
            mDetailLoadingTextview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-adds the ask footer only if the list has none, then shows it with the spinner hidden
     * until a more click.
     */
    private void showAskFooterView() {
        mLogger.d("++++showAskFooterView");
        if (mAskListView.getFooterViewsCount() == 0) {
            mAskListView.addFooterView(mAskFooterView);
        }
        mAskFooterView.setVisibility(View.VISIBLE);

        if (mAskFooterCircular != null) {
            mAskFooterCircular.setIndeterminate(false);
            mAskFooterCircular.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the ask footer out of the list completely, so it neither shows nor counts as a
     * clickable position.
     */
    private void unShowAskFooterView() {
        mLogger.d("++unShowAskFooterView,unShowAskFooterView!!:");
        if (mAskFooterCircular != null) {
            mAskFooterCircular.setIndeterminate(false);
            mAskFooterCircular.setVisibility(View.INVISIBLE);
        }

        if (null != mAskListView && mAskListView.getFooterViewsCount() != 0) {
            mAskListView.removeFooterView(mAskFooterView);
        }
    }

    /**
     * Starts the ask footer spinner on a more click; the result handler stops it with false.
     */
    public void showAskMoreLoading(boolean showLoading) {
        if (showLoading) {
            if (mAskFooterCircular != null) {
                mAskFooterCircular.setVisibility(View.VISIBLE);
                mAskFooterCircular.setIndeterminate(true);
            }
        } else {
            if (mAskFooterCircular != null) {
                mAskFooterCircular.setIndeterminate(false);
                mAskFooterCircular.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every toast in this activity goes through TipHelper, which onPause dismisses.
     */
    private void showToast(String info) {
        TipHelper.showImageTipByToast(this, info);
    }

    private void showToast(int resId) {
        TipHelper.showImageTipByToast(this, resId);
    }

    /**
     * ArrayAdapter used by both the ask and follow lists over the list passed in. It reads the
     * outer mRes, picture cache and default icon, so it can only be created after onCreate has set
     * them.
     */
    private class ResultItemAdapter extends ArrayAdapter<QuestionModel> {

        List<QuestionModel> mDatas;
        private Context mContext;
        int mLayoutID;
        LayoutInflater mInflater;
        ListView mListView;
        public static final String UNKNOWN_STRING = "<unknown>";
        /**
         * MODE_NORMAL or MODE_MULT_DELETE. The switch*Mode methods set it before
         * notifyDataSetChanged, and it decides whether rows show check boxes.
         */
        private int mMode = MODE_NORMAL;
        int mWidth = 80;
        int mHeight = 60;

        public ResultItemAdapter(Context context, int resource, int textViewResourceId, List<QuestionModel> objects, ListView listView) {
            super(context, resource, textViewResourceId, objects);
            mContext = context;
            mLayoutID = resource;
            mDatas = objects;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListView = listView;
            // Row picture size comes from dimension resources, replacing the 80×60 defaults.
            mWidth = (int) mRes.getDimension(R.dimen.dimen_result_item_width);
            mHeight = (int) mRes.getDimension(R.dimen.dimen_result_item_height);
        }

        /**
         * Holds a row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolder {

            public CheckedTextView mCheckView;
            public ImageView mImageView;
            public LinearLayout mTipsViews;
            public View mTipContainer;
            public ImageView mTipsView1;
            public TextView mTipsView2;
            public TextView mTitleView;
            public TextView mAuthorView;
            public TextView mMessageView;
            public LinearLayout mVoteContainer;
            public TextView mVoteGoodView;
            public TextView mVoteBadView;
            public TextView mVoteTotal;
        }

        public void setShowMode(int mode) {
            mMode = mode;
        }

        public int getShowMode() {
            return mMode;
        }

        /**
         * Reuses convertView and its holder when given, otherwise inflates a new row. It then sets
         * check state, title, status tips, votes, author and picture from the question at this
         * position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionModel data = mDatas.get(position);
            if (null == data) {
                return convertView;
            }

            ViewHolder holder;
            View view;
            if (convertView == null) {
                view = mInflater.inflate(mLayoutID, null);
                holder = new ViewHolder();
                holder.mCheckView = (CheckedTextView) view.findViewById(R.id.result_item_choice);
                holder.mImageView = (ImageView) view.findViewById(R.id.result_item_image);
                holder.mTipsViews = (LinearLayout) view.findViewById(R.id.result_item_info_container);
                holder.mTipContainer = view.findViewById(R.id.result_item_tips_container);
                holder.mTipsView1 = (ImageView) view.findViewById(R.id.result_item_tips_1);
                holder.mTipsView2 = (TextView) view.findViewById(R.id.result_item_tips_2);
                holder.mAuthorView = (TextView) view.findViewById(R.id.result_item_question_author);
                holder.mTitleView = (TextView) view.findViewById(R.id.result_item_question_title);
                holder.mMessageView = (TextView) view.findViewById(R.id.result_item_question_info);
                holder.mVoteContainer = (LinearLayout) view.findViewById(R.id.result_item_vote_container);
                holder.mVoteGoodView = (TextView) view.findViewById(R.id.result_item_question_vote_good);
                holder.mVoteBadView = (TextView) view.findViewById(R.id.result_item_question_vote_bad);
                holder.mVoteTotal = (TextView) view.findViewById(R.id.result_item_question_vote_total);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // In delete mode the check box mirrors the ListView's checked state at this position.
            // The adapter position is used as is, and generateAskViews and generateFollowViews add
            // no header views to these lists.
            if (holder.mCheckView != null) {
                if (mMode == MODE_NORMAL) {
                    holder.mCheckView.setVisibility(View.GONE);
                    holder.mCheckView.setChecked(false);
                } else {
                    holder.mCheckView.setVisibility(View.VISIBLE);
                    holder.mCheckView.setChecked(mListView.isItemChecked(position));
                }
            }

            if (StringUtils.isEmpty(data.mContent)) {
                holder.mTitleView.setText("问题暂无描述");
            } else {
                holder.mTitleView.setText(data.mContent);
            }

            // Status values 1, 2 and 4 show the tip image and info line instead of votes. Any
            // other status shows votes and, when mNewReply is positive, a badge with that number.
            if (data.mStatus == 1 || data.mStatus == 2 || data.mStatus == 4) {

                holder.mTipContainer.setVisibility(View.VISIBLE);
                holder.mTipsView2.setVisibility(View.GONE);
                holder.mTipsView1.setVisibility(View.VISIBLE);
                holder.mVoteContainer.setVisibility(View.GONE);
                holder.mMessageView.setVisibility(View.VISIBLE);
            } else {
                holder.mTipsView1.setVisibility(View.GONE);
                if (data.mNewReply <= 0) {
                    holder.mTipContainer.setVisibility(View.GONE);
                    holder.mTipsView2.setVisibility(View.GONE);
                } else {
                    holder.mTipContainer.setVisibility(View.VISIBLE);
                    holder.mTipsView2.setVisibility(View.VISIBLE);
                    holder.mTipsView2.setText(String.valueOf(data.mNewReply));
                }
                holder.mMessageView.setVisibility(View.GONE);
                holder.mVoteContainer.setVisibility(View.VISIBLE);
                int support = data.mSupport;
                int oppose = data.mOppose;
                int noidea = data.mNoidea;
                // Same rate arithmetic as the detail header, including the 0% result with no
                // support or oppose votes; this row's label shows only the total vote count.
                float totalRate = support + oppose;
                int totalVote = support + oppose + noidea;
                int goodRate = Math.round(support * 100 / totalRate);
                int badRate = (int) ((float)(oppose * 100) / totalRate);
                holder.mVoteGoodView.setText(goodRate+"%");
                holder.mVoteBadView.setText(badRate+"%");
                holder.mVoteTotal.setText("共" + totalVote + "票");
            }

            // Only followed questions show the author's nickname; the user's own questions hide
            // the author view.
            if (data instanceof FollowQuestionModel) {
                FollowQuestionModel fqm = (FollowQuestionModel)data;
                holder.mAuthorView.setVisibility(View.VISIBLE);
                holder.mAuthorView.setText(fqm.mNickName);
            } else {
                holder.mAuthorView.setVisibility(View.GONE);
            }

            String iconId = data.mPideno;
            if (!StringUtils.isEmpty(iconId)) {
                holder.mImageView.setTag(iconId);

                // Row pictures load at item size from the shared picture cache. The callback finds
                // the row by tag in mListView, so a recycled row now tagged with another id is
                // left alone, and recycled bitmaps are skipped.
                Drawable cachedImage = mImageCacheManager.loadDrawable(iconId, mWidth, mHeight, new ImageManager.ImageCallback() {
                public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                    ImageView imageView = (ImageView) mListView.findViewWithTag(imageUrl);
                    if (null != imageView && imageBitmap != null && !imageBitmap.isRecycled()) {
                         imageView.setImageBitmap(imageBitmap);
                    }
                }
                });

                if (cachedImage != null) {
                    holder.mImageView.setImageDrawable(cachedImage);
                } else {
                    holder.mImageView.setImageDrawable(mItemDefaultIcon);
                }
            } else {
                // Without a picture id the row shows the default waiting icon.
                holder.mImageView.setImageDrawable(mItemDefaultIcon);
            }

            return view;
        }

    }

}
