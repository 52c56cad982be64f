/*
 * Hosts a stack of answer screens (a home list, a friend-question list and a friend-answer pager)
 * in one content container and drives the title bar for whichever screen is current. Forward moves
 * push the current LevelData onto mPreviousLevels and slide the new view in from one side. Back
 * moves pop that stack and slide the stored view back in from the other side. The activity also
 * polls for an OP activity through a UI-thread handler, refreshes the home list after a pause or
 * when connectivity returns, and tells a MainTabActivity parent to hide or show its bottom bar as
 * the soft keyboard opens or closes.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.weiwenda.R;
import com.baidu.net.util.HttpUtils;
import com.baidu.weiwenda.controller.ImageManager;
import com.baidu.weiwenda.controller.LocalController;
import com.baidu.weiwenda.controller.OPActivityController;
import com.baidu.weiwenda.controller.ProfileController;
import com.baidu.weiwenda.controller.QuestionCacheEngine;
import com.baidu.weiwenda.model.OPActivityModel;
import com.baidu.weiwenda.model.PushQuestionModel;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;
import com.baidu.weiwenda.widget.ResizeLayout;

import java.util.ArrayList;
import java.util.LinkedList;

public class AnswerActivity extends Activity implements View.OnClickListener {
    private MyLogger mLogger = MyLogger.getLogger("AnswerActivity");
    /**
     * Level codes stored in LevelData.mLevel; changeToLevel, setupTitle and the click handlers all
     * branch on these three values, so any other value is silently ignored.
     */
    private static final int LEVEL_HOME_ANSWER = 0;
    private static final int LEVEL_FRIEND_QUESTION = 1;
    private static final int LEVEL_FRIEND_ANSWER = 2;
    private final boolean USE_ANIMAION = true;

    /**
     * What code for the handler message posted by getOpAct's listener once a usable OP activity
     * arrives.
     */
    private static final int MSG_NEW_ACT = 1;

    TextView mTitle;
    View mLeftLayout;
    View mRightLayout;
    ImageView mLeftImage;
    ImageView mRightImage;
    Button mBackBtn;
    TextView mLeftTextTip;
    ImageManager mImageCacheManager;
    /**
     * Count of new friend questions shown as a badge on the left title button; -1 means no count
     * is known, and any value at or below zero hides the badge.
     */
    int mTotalFqCount = -1;
    ResizeLayout mMainLayout;
    private Animation mInAnimation1;
    private Animation mOutAnimation1;
    private Animation mInAnimation2;
    private Animation mOutAnimation2;
    /**
     * Alpha values for ImageView.setAlpha(int), on a 0 to 255 scale; 64 leaves a disabled button
     * at roughly a quarter of full opacity.
     */
    private static int ALPHA_ENABLED = 255;
    private static int ALPHA_DISABLED = 64;
    FrameLayout mContentContainer;
    /**
     * Back stack of screens the user came from, newest first: forward moves addFirst the current
     * level and gotoPreviouLevel removeFirst's it, so the list is non-empty whenever the current
     * level is not the home level.
     */
    LinkedList<LevelData> mPreviousLevels = new LinkedList<LevelData>();
    LevelData mPendingLevelData = null;
    LevelData mLevelData = null;
    private static int REQUEST_CODE_FILTER = 0;
    /**
     * Static holder for the latest OP activity the user has not enrolled in; it is only written by
     * the handler below, so other screens can read it without a reference to this activity.
     */
    public static OPActivityModel mOpAct = null;
    OPActivityController mActController;
    // UI thread
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the UI thread, so the listener result is handed over here before mLc or
            // mOpAct is touched.
            switch (msg.what) {
            case MSG_NEW_ACT:
                if (msg.obj != null) {
                    OPActivityModel opActivity = (OPActivityModel) msg.obj;
                    String oldActId = mLc.getLastActId();
                    // Ids are compared as numbers, so an activity is dropped unless it is newer
                    // than the last one stored: with "12" stored, an incoming "12" breaks out
                    // here, while "13" passes on.
                    if (!StringUtils.isEmpty(oldActId)
                            && Long.parseLong(opActivity.mId) <= Long
                                    .parseLong(oldActId)) {
                        break;
                    }

                    // The id is recorded before the enrolled check, so an activity the user
                    // already joined is still marked as seen and will not be handled again.
                    mLc.setLastAct(opActivity.mId);
                    if (!opActivity.mEnrolled) {
                        mLogger.d("++++MSG_NEW_ACT");
                        mOpAct = (OPActivityModel) msg.obj;
                    }

                }

                break;

            default:
                break;
            }
        }
    };
    LocalController mLc;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mLogger.d("+++onCreate!!");
        // Window features must be requested before setContentView further down, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉默认标题栏区域
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mInAnimation1 = AnimationUtils
                .loadAnimation(this, R.anim.slide_left_in);
        mOutAnimation1 = AnimationUtils.loadAnimation(this,
                R.anim.slide_left_out);

        mInAnimation2 = AnimationUtils.loadAnimation(this,
                R.anim.slide_right_in);
        mOutAnimation2 = AnimationUtils.loadAnimation(this,
                R.anim.slide_right_out);

        // One image cache is created per activity and shared with the friend-question view;
        // onDestroy releases it.
        mImageCacheManager = new ImageManager(this);
        mActController = OPActivityController.getInstance(this);
        mLc = new LocalController(this);
        ProfileController pc = ProfileController.getInstance(this);
        // A positive count from the profile seeds the badge; a zero or negative count leaves
        // mTotalFqCount at -1.
        int fqCount = pc.getNewFriQuestionNum();
        if (fqCount > 0) {
            mTotalFqCount = fqCount;
        }

        setContentView(R.layout.layout_main_answer);
        setupTitleView();

        mMainLayout = (ResizeLayout) findViewById(R.id.layout_answer_container);
        // The resize callback reports keyboard visibility; only events from the main container
        // itself are passed on, so nested ResizeLayouts cannot toggle the tab bar.
        mMainLayout.setResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void onResize(View v, boolean isShown) {
                if (mMainLayout == v) {
                    onKeyboardStateChanged(isShown);
                }

            }

        });
        mContentContainer = (FrameLayout) findViewById(R.id.answer_content_container);
        // Starts from an empty stack and a fresh home level; because that LevelData has no view
        // yet, gotoHomeLevel builds the HomeAnswerView and adds it without animation.
        mPendingLevelData = null;
        mPreviousLevels.clear();
        mLevelData = new LevelData(LEVEL_HOME_ANSWER, null);
        changeToLevel(mLevelData);
        // The OP activity request is sent only once per creation; its result arrives later through
        // mHandler.
        getOpAct();
    }

    @Override
    public void onResume() {
        super.onResume();
        mLogger.i("on resume!");
        // mRefresh is false on the first resume and true after any pause, so the home list reloads
        // whenever the user comes back, unless handleFilterResult already reloaded it and cleared
        // the flag.
        if (mRefresh) {
            refreshHomeAnswerView();
        }

        // The receiver is registered here and unregistered in onPause, so these two calls must
        // stay paired; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetConnectivityReceiver, filter1);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the home list as stale for the next resume or the next connectivity broadcast.
        mRefresh = true;

        unregisterReceiver(mNetConnectivityReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared image cache first, then every view still held on the back stack,
        // then the current view, so no screen's data outlives the activity.
        if (mImageCacheManager != null) {
            mImageCacheManager.releaseData();
            mImageCacheManager = null;
        }

        if (mPreviousLevels != null) {
            for (int i = 0; i < mPreviousLevels.size(); i++) {
                LevelData levelData = mPreviousLevels.get(i);
                if (levelData != null && levelData.mContentView != null) {
                    levelData.mContentView.releaseDatas();
                }
            }
            mPreviousLevels.clear();
        }

        if (mLevelData != null && mLevelData.mContentView != null) {
            mLevelData.mContentView.releaseDatas();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is handled here and never reaches super; the key-up and all
        // other keys take the default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                // Returns false at the home level, where nothing is popped, and true after a real
                // step back or after leaving edit mode.
                return gotoPreviouLevel();

            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu items are routed to the current screen's view, and the item is always
        // reported as consumed.
        if (mLevelData != null && mLevelData.mContentView != null) {
            mLevelData.mContentView.onContextItemSelected(item);
        }
        return true;
    }

    private void refreshHomeAnswerView() {
        // Acts only when home is the current level, so a pending refresh is skipped while a friend
        // screen is showing.
        if (mLevelData != null && mLevelData.mLevel == LEVEL_HOME_ANSWER) {

            BaseAnswerView bav = mLevelData.mContentView;
            if (bav != null) {
                HomeAnswerView hav = (HomeAnswerView) bav;
                hav.refreshDatas();
            }
        }
    }

    public boolean shouldShowTip() {
        return mLc.shouldShowTip();
    }

    public void addTipCount() {
        mLc.addTipCount();
    }

    /**
     * The listener fires outside this method; only onOPActivityGot does anything, and it forwards
     * a non-empty result to the UI thread as MSG_NEW_ACT.
     */
    private void getOpAct() {
        mActController
                .getOPActivity(new OPActivityController.IOPActivityListener() {

                    @Override
                    public void onServerFailure() {

                    }

                    @Override
                    public void onOPActivityJoined(boolean isJoined) {

                    }

                    @Override
                    public void onOPActivityGot(OPActivityModel opActivity) {
                        mLogger.d("+++getOpAct,onOPActivityGot");
                        // Null results and results without an id are dropped here, so the handler
                        // can parse mId without a null check.
                        if (opActivity != null
                                && !StringUtils.isEmpty(opActivity.mId)) {
                            mLogger.d("+++getOpAct,onOPActivityGot,22222");
                            Message msg = mHandler.obtainMessage(MSG_NEW_ACT);

                            msg.obj = opActivity;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onNetworkUnavailable() {

                    }

                });
    }

    /**
     * The uid is passed as a string extra, so ProfileUserActivity must read "uid" as a String, not
     * a long.
     */
    public void previewUser(long uid, String nickName, String icon) {
        Intent intent = new Intent(this, ProfileUserActivity.class);
        intent.putExtra("uid", String.valueOf(uid));
        intent.putExtra("nickname", nickName);
        intent.putExtra("icon", icon);
        startActivity(intent);
    }

    public void goBackToHome() {
        gotoPreviouLevel();
    }

    /**
     * Back navigation: leaves edit mode if the friend-question list is in it, otherwise releases
     * the current view's data, pops the newest stored level and shows it again through
     * changeToLevel.
     */
    public boolean gotoPreviouLevel() {
        boolean handled = false;
        if (mLevelData == null) {
            mLogger.d("+++gotoPreviouLevel(),mLevelData is null!!");
        } else {
            int currentLevel = mLevelData.mLevel;
            if (currentLevel != LEVEL_HOME_ANSWER) {
                // Edit mode counts as its own step: the first Back only ends edit mode and redraws
                // the title, and a second Back leaves the screen.
                if (currentLevel == LEVEL_FRIEND_QUESTION) {
                    BaseAnswerView contentView = mLevelData.mContentView;
                    if (contentView != null) {
                        FriendQuestionsAnswerView fqav = (FriendQuestionsAnswerView) contentView;
                        if (fqav.isInEditMode()) {
                            mLogger.d("+++setupTitle,555555555");
                            fqav.setEditMode(false);
                            setupTitle();
                            return true;
                        } else {
                            // The view's data is released before the pop because this LevelData is
                            // dropped and never pushed back on the stack.
                            fqav.releaseDatas();
                        }

                    }
                } else if (currentLevel == LEVEL_FRIEND_ANSWER) {
                    BaseAnswerView contentView = mLevelData.mContentView;
                    if (contentView != null) {
                        FriendAnswerView fqv = (FriendAnswerView) contentView;
                        fqv.releaseDatas();
                    }
                }

                // The current level is not home here, and every non-home level was pushed over an
                // older one, so the stack holds at least one entry.
                LevelData previousLevelData = mPreviousLevels.removeFirst();
                if (previousLevelData == null) {
                    mLogger.d("+++gotoPreviouLevel(),previous level is null!!");
                } else {
                    int mLevel = previousLevelData.mLevel;
                    // The popped level still holds its view, so changeToLevel takes the
                    // "contentview exist" branch and slides that view back in from the right.
                    mLevelData = previousLevelData;
                    changeToLevel(mLevelData);
                    handled = true;
                }

            }
        }

        return handled;
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mLogger.d("+++onActivityResult,requestCode:" + requestCode
                + ",resultCode:" + resultCode);
        // ReportActivity is started with the same request code, so an OK result from it also ends
        // up in handleFilterResult.
        if (requestCode == REQUEST_CODE_FILTER && resultCode == RESULT_OK) {
            handleFilterResult(intent);
        }
    }

    /**
     * Dispatches on the level code to the matching goto method; each of them both builds or reuses
     * the view and updates the stack and title.
     */
    private void changeToLevel(LevelData levelData) {
        if (levelData == null) {
            mLogger.d("+++changeToLevel,levelData is null!!!");
            return;
        } else {
            int level = levelData.mLevel;
            Object data = levelData.mData;
            mLogger.d("++changeToLevel,level:" + level + ",data is null?"
                    + (data == null));

            if (level == LEVEL_HOME_ANSWER) {
                gotoHomeLevel(levelData);
            } else if (level == LEVEL_FRIEND_QUESTION) {
                gotoFriendQuestions(levelData);
            } else if (level == LEVEL_FRIEND_ANSWER) {
                gotoAnswerFriendQuestions(levelData);
            }
        }

    }

    /**
     * Shows the home list: built once on first entry, and on return the stored view is slid back
     * in from the right.
     */
    private void gotoHomeLevel(LevelData levelData) {
        if (levelData == null) {
            return;
        } else {
            BaseAnswerView contentView = levelData.mContentView;
            // A null view only happens on the very first entry, so this branch also resets the
            // back stack and sets the current level directly.
            if (contentView == null) {
                mLogger.d("+++gotoMainLevel(),create new view!!");
                HomeAnswerView hav = new HomeAnswerView(this);
                hav.setActivity(this);
                contentView = hav;
                levelData.mContentView = contentView;
                mLevelData = levelData;
                mPreviousLevels.clear();

                mContentContainer.removeAllViews();
            } else {
                mLogger.d("+++gotoHomepageLevel(),contentview exist!!");
                // Returning path: the outgoing screen, if any, slides out to the right while the
                // stored home view slides in.
                View childView = mContentContainer.getChildAt(0);
                if (childView != null) {
                    startAnimation(childView, mOutAnimation2);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimation2);

            }

            // setupTitle reads mLevelData, so it must run after mLevelData points at the level
            // being shown.
            setupTitle();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(-1, -1));
            if (contentView != null) {
                HomeAnswerView hav = (HomeAnswerView) contentView;
                // Focus is refreshed after the view is attached to the container.
                hav.refreshFocus();
            }
        }
    }

    /**
     * Shows the friend-question list, either as a new screen pushed over the current one or as a
     * stored screen returned to from the answer pager.
     */
    private void gotoFriendQuestions(LevelData levelData) {
        if (levelData == null) {
            return;
        } else {
            BaseAnswerView contentView = levelData.mContentView;
            boolean refresh = false;
            if (contentView == null) {
                mLogger.d("+++gotoFriendQuestions(),create new view!!");
                FriendQuestionsAnswerView fqav = new FriendQuestionsAnswerView(
                        this);
                fqav.setActivity(this, mImageCacheManager);
                contentView = fqav;
                levelData.mContentView = contentView;
                // The current level is pushed before mLevelData is replaced, so gotoPreviouLevel
                // can pop back to it.
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View childView = mContentContainer.getChildAt(0);
                if (childView != null) {
                    startAnimation(childView, mOutAnimation1);
                }

                // When leaving the home list, its focus is refreshed and the soft keyboard is
                // hidden so it does not stay open over the new screen.
                if (childView != null
                        && childView instanceof com.baidu.weiwenda.activity.HomeAnswerView) {
                    mLogger.d("+++gotoFriendQuestions(),refreshFocus!!");
                    HomeAnswerView hav = (HomeAnswerView) childView;
                    hav.refreshFocus();
                    hideSoftKeyboard();
                }

                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimation1);

            } else {
                mLogger.d("+++gotoFriendQuestions(),contentview exist!!");

                // Returning path, reached when the answer pager is popped: the old child slides
                // out to the right and the stored list slides back in from the left side.
                View childView = mContentContainer.getChildAt(0);
                if (childView != null) {
                    startAnimation(childView, mOutAnimation2);
                }
                childView.clearFocus();
                contentView.requestFocus();
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimation2);
                // The returned-to list reloads its data after it is attached, since answers given
                // in the pager may have changed it.
                refresh = true;
            }
            setupTitle();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(-1, -1));
            if (refresh) {
                FriendQuestionsAnswerView fqav = (FriendQuestionsAnswerView) contentView;

                fqav.refreshDatas();
            }

        }

    }

    /**
     * Entry point for views that open the answer pager; list, start index and total count travel
     * in a FriendQuestionData, e.g. tapping the third of 20 questions passes position 2 and total
     * 20.
     */
    public void gotoAnswerFriendQues(ArrayList<PushQuestionModel> list,
            int position, int totalCount) {
        FriendAnswerView.FriendQuestionData fqd = new FriendAnswerView.FriendQuestionData();
        fqd.mDatas = list;
        fqd.mStartPosition = position;
        fqd.mTotalCount = totalCount;
        // The level starts without a view, so gotoAnswerFriendQuestions always takes its create
        // branch from this entry point.
        LevelData ld = new LevelData(LEVEL_FRIEND_ANSWER, null);
        ld.mData = fqd;
        changeToLevel(ld);

    }

    /**
     * Shows the friend-answer pager; mirrors gotoFriendQuestions but has no refresh step on
     * return.
     */
    private void gotoAnswerFriendQuestions(LevelData levelData) {
        if (levelData == null) {
            return;
        } else {
            BaseAnswerView contentView = levelData.mContentView;
            if (contentView == null) {
                mLogger.d("+++gotoAnswerFriendQuestions(),create new view!!");
                FriendAnswerView hav = new FriendAnswerView(this);

                hav.setActivity(this);
                // mData is only cast when present, so setData receives null when the level carries
                // no question data.
                FriendAnswerView.FriendQuestionData fqd = null;
                if (levelData.mData != null) {
                    fqd = (FriendAnswerView.FriendQuestionData) levelData.mData;
                }
                hav.setData(fqd);
                contentView = hav;
                levelData.mContentView = contentView;
                // Pushes whatever level is current, home or friend-question list, so Back returns
                // to the screen the pager was opened from.
                mPreviousLevels.addFirst(mLevelData);
                mLevelData = levelData;
                View childView = mContentContainer.getChildAt(0);
                if (childView != null) {
                    startAnimation(childView, mOutAnimation1);
                }

                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimation1);

            } else {
                mLogger.d("+++gotoAnswerFriendQuestions(),contentview exist!!");
                // Returning path for an existing pager view: the old child slides out to the right
                // and the stored pager slides back in.
                View childView = mContentContainer.getChildAt(0);
                if (childView != null) {
                    startAnimation(childView, mOutAnimation2);
                }
                mContentContainer.removeAllViews();
                startAnimation(contentView, mInAnimation2);

            }
            setupTitle();
            mContentContainer.addView(contentView, new ViewGroup.LayoutParams(-1, -1));

        }

    }

    /**
     * Guards against null views or animations; USE_ANIMAION is a constant true, so the early
     * return never fires.
     */
    private void startAnimation(final View view, Animation animation) {
        if (!USE_ANIMAION) {
            return;
        }
        if (animation != null && view != null) {
            view.startAnimation(animation);
        }
    }

    /**
     * One back-stack entry: the level code, the view built for it (created lazily on first display
     * and kept for returns) and the optional payload that view is built from.
     */
    private class LevelData {
        public int mLevel;
        public BaseAnswerView mContentView;
        public Object mData;
        public int mDataType = 0;

        public LevelData(int level, BaseAnswerView contentView) {
            mLevel = level;
            mContentView = contentView;
        }

    }

    /**
     * Looks up the title-bar widgets once; setupTitle later changes only their text, images and
     * visibility.
     */
    private void setupTitleView() {
        mTitle = (TextView) findViewById(R.id.titlebar_answer_text);
        mTitle.setVisibility(View.VISIBLE);
        mLeftLayout = findViewById(R.id.titlebar_answer_left);
        mLeftImage = (ImageView) findViewById(R.id.titlebar_answer_left_btn);
        mLeftTextTip = (TextView) findViewById(R.id.titlebar_answer_tip);
        mBackBtn = (Button) findViewById(R.id.titlebar_answer_back);
        mRightLayout = findViewById(R.id.titlebar_answer_right);
        mRightImage = (ImageView) findViewById(R.id.titlebar_answer_right_btn);
        mLeftLayout.setVisibility(View.VISIBLE);
        mRightLayout.setVisibility(View.VISIBLE);
        // Both side layouts are the click targets; onClick tells them apart by reference.
        mLeftLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);

    }

    /**
     * Lets a content view replace the badge count; the badge itself is only redrawn on the next
     * setupTitle call.
     */
    public void setFqTotal(int count) {
        mTotalFqCount = count;
    }

    /**
     * Counts down one answered friend question and redraws the badge at once: 3 becomes 2 and
     * shows "2", while 1 becomes 0 and hides it; at zero or -1 nothing changes.
     */
    public void decreaseFqTotal() {
        if (mTotalFqCount > 0) {
            mTotalFqCount--;
            if (mTotalFqCount <= 0) {
                mLeftTextTip.setVisibility(View.GONE);
            } else {
                mLeftTextTip.setVisibility(View.VISIBLE);
                mLeftTextTip.setText(String.valueOf(mTotalFqCount));
            }
        }
    }

    /**
     * Redraws the title bar for the current level; it is called after every level change and after
     * edit mode toggles, and does nothing before the first level exists.
     */
    public void setupTitle() {
        if (mLevelData == null) {
            return;
        } else {
            mLogger.d("+++setupTitle,111111");
            // Home: left opens the friend-question list with the badge count, right opens the
            // category filter, and the back button is hidden.
            if (mLevelData.mLevel == LEVEL_HOME_ANSWER) {
                mLogger.d("+++setupTitle,22222222");
                mTitle.setText(R.string.answer_title);
                mLeftLayout.setVisibility(View.VISIBLE);
                mLeftImage.setVisibility(View.VISIBLE);
                if (mTotalFqCount <= 0) {
                    mLeftTextTip.setVisibility(View.GONE);
                } else {
                    mLeftTextTip.setVisibility(View.VISIBLE);
                    mLeftTextTip.setText(String.valueOf(mTotalFqCount));
                }
                mLeftImage.setImageResource(R.drawable.ic_answer_friend);
                enableImageView(mLeftImage);

                mBackBtn.setVisibility(View.GONE);
                mRightImage.setImageResource(R.drawable.ic_filter);
                mRightLayout.setVisibility(View.VISIBLE);
                enableImageView(mRightImage);

            } else if (mLevelData.mLevel == LEVEL_FRIEND_QUESTION) {
                mLogger.d("+++setupTitle,3333333333");

                mTitle.setText(R.string.friend_questions);
                // With no view yet only a back button is shown; otherwise the delete icon on the
                // right is enabled only outside edit mode and only when the list has data.
                BaseAnswerView contentView = mLevelData.mContentView;
                if (contentView == null) {
                    mLeftLayout.setVisibility(View.VISIBLE);
                    mLeftImage.setVisibility(View.GONE);
                    mLeftTextTip.setVisibility(View.GONE);
                    mBackBtn.setVisibility(View.VISIBLE);
                    mRightLayout.setVisibility(View.INVISIBLE);
                } else {
                    mLogger.d("+++setupTitle,44444444");

                    FriendQuestionsAnswerView fqav = (FriendQuestionsAnswerView) contentView;
                    mLeftLayout.setVisibility(View.INVISIBLE);
                    // In edit mode the delete icon is greyed out and disabled.
                    if (fqav.isInEditMode()) {
                        mLogger.d("+++setupTitle,555555555");
                        mLeftImage.setVisibility(View.GONE);
                        mLeftTextTip.setVisibility(View.GONE);

                        mBackBtn.setVisibility(View.VISIBLE);
                        mLeftLayout.setVisibility(View.VISIBLE);
                        mRightImage.setImageResource(R.drawable.ic_delete);
                        mRightLayout.setVisibility(View.VISIBLE);
                        disableImageView(mRightImage);
                    } else {
                        mLogger.d("+++setupTitle,66666666");
                        mLeftImage.setVisibility(View.GONE);
                        mLeftTextTip.setVisibility(View.GONE);
                        mBackBtn.setVisibility(View.VISIBLE);
                        mLeftLayout.setVisibility(View.VISIBLE);
                        // Outside edit mode the delete icon is enabled only when the list has
                        // items, matching the hasData check in onRightBtnClick.
                        if (fqav.hasData()) {
                            mRightImage.setImageResource(R.drawable.ic_delete);
                            mRightLayout.setVisibility(View.VISIBLE);
                            enableImageView(mRightImage);
                        } else {
                            mRightImage.setImageResource(R.drawable.ic_delete);
                            mRightLayout.setVisibility(View.VISIBLE);
                            disableImageView(mRightImage);
                        }

                    }

                }

            } else if (mLevelData.mLevel == LEVEL_FRIEND_ANSWER) {
                mLogger.d("+++setupTitle,7777777777");
                // Answer pager: the left button keeps the friend icon and badge, and its click
                // returns to the previous level; the right button is hidden.
                mTitle.setText("回答好友问题");
                mLeftLayout.setVisibility(View.VISIBLE);
                mLeftImage.setVisibility(View.VISIBLE);
                if (mTotalFqCount <= 0) {
                    mLeftTextTip.setVisibility(View.GONE);
                } else {
                    mLeftTextTip.setVisibility(View.VISIBLE);
                    mLeftTextTip.setText(String.valueOf(mTotalFqCount));
                }
                mLeftImage.setImageResource(R.drawable.ic_answer_friend);
                enableImageView(mLeftImage);

                mBackBtn.setVisibility(View.GONE);
                mRightLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Disabling also dims the image to ALPHA_DISABLED, so enabled state and look always change
     * together.
     */
    private void disableImageView(ImageView imageView) {
        if (imageView != null) {
            imageView.setEnabled(false);
            imageView.setAlpha(ALPHA_DISABLED);
        }
    }

    private void enableImageView(ImageView imageView) {
        if (imageView != null) {
            imageView.setEnabled(true);
            imageView.setAlpha(ALPHA_ENABLED);
        }
    }

    /**
     * On home the left button pushes the friend-question list; on either friend level it acts as
     * Back.
     */
    protected void onLeftBtnClick() {
        if (mLevelData == null) {
            return;
        } else {
            if (mLevelData.mLevel == LEVEL_HOME_ANSWER) {
                LevelData ld = new LevelData(LEVEL_FRIEND_QUESTION, null);

                changeToLevel(ld);

            } else if (mLevelData.mLevel == LEVEL_FRIEND_QUESTION
                    || mLevelData.mLevel == LEVEL_FRIEND_ANSWER) {
                gotoPreviouLevel();

            }

        }
    }

    /**
     * On home the right button opens the filter screen; on the friend-question list it enters edit
     * mode only when there are items, and it does nothing on the answer pager.
     */
    protected void onRightBtnClick() {
        if (mLevelData == null) {
            return;
        } else {
            if (mLevelData.mLevel == LEVEL_HOME_ANSWER) {
                gotoFilterQuestion();
            } else if (mLevelData.mLevel == LEVEL_FRIEND_QUESTION) {

                BaseAnswerView contentView = mLevelData.mContentView;
                if (contentView != null) {
                    FriendQuestionsAnswerView fqav = (FriendQuestionsAnswerView) contentView;
                    if (fqav.hasData()) {
                        fqav.setEditMode(true);
                        setupTitle();
                    }
                }

            }

        }
    }

    /**
     * Click listener for the two side layouts only.
     */
    @Override
    public void onClick(View v) {
        if (v == mLeftLayout) {
            onLeftBtnClick();
        } else if (v == mRightLayout) {
            onRightBtnClick();
        }
    }

    void changeToFriendsQue() {
        showToast("切换到好友问题列表");
    }

    private void gotoFilterQuestion() {
        Intent intent = new Intent();
        intent.setClass(this, FilterCategoryActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FILTER);
    }

    /**
     * A filter change restarts the question cache engine and reloads the home list in place,
     * clearing mRefresh so the onResume that follows does not reload it a second time.
     */
    private void handleFilterResult(Intent intent) {
        QuestionCacheEngine engine = QuestionCacheEngine.getInstance(this);
        engine.restartWork();
        mRefresh = false;
        if (mLevelData == null) {
            mLogger.d("+++changeToLevel,levelData is null!!!");
            return;
        } else {
            int level = mLevelData.mLevel;
            Object data = mLevelData.mData;
            mLogger.d("++handleFilterResult,level:" + level + ",data is null?"
                    + (data == null));

            // No reload is done if the current level has no view yet or is not the home list.
            if (mLevelData.mContentView == null) {

            } else {
                if (level == LEVEL_HOME_ANSWER) {
                    ((HomeAnswerView) mLevelData.mContentView).updateDatas(null);
                }
            }
        }

    }

    /**
     * Keyboard visibility is inferred from the parent tab activity: a hidden bottom bar is read as
     * an open keyboard, and without a MainTabActivity parent the answer is always false.
     */
    public boolean isKeyboardShown() {
        boolean shown = false;
        Activity parent = getParent();
        if (parent != null && (parent instanceof MainTabActivity)) {
            MainTabActivity mta = (MainTabActivity) parent;
            if (!mta.isShowBottom()) {
                shown = true;
            }
        }

        return shown;
    }

    /**
     * Hides the parent's bottom bar while the keyboard is open and shows it again when it closes;
     * it does nothing if there is no MainTabActivity parent.
     */
    private void onKeyboardStateChanged(boolean isKeyboardOpen) {
        mLogger.d("+++onKeyboardStateChanged,mIsKeyboardOpen:"
                + isKeyboardOpen);
        if (isKeyboardOpen) {

            Activity parent = getParent();
            if (parent != null && (parent instanceof MainTabActivity)) {
                MainTabActivity mta = (MainTabActivity) parent;
                mta.unshowBottom();
            }
        } else {
            Activity parent = getParent();
            if (parent != null && (parent instanceof MainTabActivity)) {
                MainTabActivity mta = (MainTabActivity) parent;
                mta.showBottom();
            }
        }
    }

    /**
     * On a connectivity broadcast, reloads the home list only if the network is now connected and
     * the list was marked stale by a pause.
     */
    BroadcastReceiver mNetConnectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLogger.d("+++mNetConnectivityReceiver,action:" + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                boolean isAvailable = HttpUtils
                        .isNetworkConnected(AnswerActivity.this);
                if (isAvailable) {
                    if (mRefresh) {
                        refreshHomeAnswerView();
                    }

                }
            }

        }

    };
    /**
     * Set by onPause, cleared by handleFilterResult, and read by onResume and the connectivity
     * receiver.
     */
    private boolean mRefresh = false;

    /**
     * Negative ids are ignored; the qid is sent as a long extra.
     */
    public void reportQuestion(long qid) {
        if (qid < 0) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("qid", qid);
        intent.setClass(this, ReportActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FILTER);
    }

    public void showToast(String message) {
        TipHelper.showImageTipByToast(this, message);
    }

    private void showToast(int resId) {
        TipHelper.showImageTipByToast(this, resId);
    }

    private Toast mVoteToast;

    /**
     * 
     * @param type
     *            0表示答案被顶，1表示被踩,其他表示中立
     */
    public void showPopToast(int type, int total, String percent1,
            String percent2) {
        // Cancels the previous vote toast so rapid votes replace it instead of queueing behind it.
        if (mVoteToast != null) {
            mVoteToast.cancel();
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                R.layout.layout_answer_vote, null);
        TextView voteIcon = (TextView) layout
                .findViewById(R.id.iv_answer_vote_icon);
        // TYPE_GOOD and TYPE_BAD show an icon with no text; any other type, TYPE_NOIDEA included,
        // shows a text label without a background.
        if (type == TYPE_GOOD) {
            voteIcon.setText("");
            voteIcon.setBackgroundResource(R.drawable.ic_vote_good_press);
        } else if (type == TYPE_BAD) {
            voteIcon.setText("");
            voteIcon.setBackgroundResource(R.drawable.ic_vote_bad_normal);
        } else {
            voteIcon.setText("中立");
            voteIcon.setBackgroundDrawable(null);
        }
        mVoteToast = new Toast(this);
        // Bottom-centred, lifted by the tiptext_bottom_margin dimension so it sits at the same
        // height as other tips.
        mVoteToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                getResources().getDimensionPixelSize(R.dimen.tiptext_bottom_margin));
        mVoteToast.setView(layout);
        mVoteToast.show();
    }

    /**
     * Vote type codes matched by showPopToast.
     */
    public static int TYPE_GOOD = 0;
    public static int TYPE_BAD = 1;
    public static int TYPE_NOIDEA = 2;

    private void makePopToast(String text) {

    }
    
    /**
     * Hides the keyboard using the decor view's window token; HIDE_NOT_ALWAYS leaves a keyboard
     * that was shown with SHOW_FORCED open.
     */
    public  void hideSoftKeyboard() {
        IBinder token = null;
        View decorview = getWindow().getDecorView();
        if (decorview != null) {
            token = decorview.getWindowToken();
        }
        // Without a token, for example before the window is attached, the call is skipped.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null && token != null) {
                imm.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
