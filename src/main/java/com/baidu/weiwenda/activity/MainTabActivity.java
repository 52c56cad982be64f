/*
 * Hosts four tab screens (answer, ask, result, user) as child activities inside one ActivityGroup,
 * with tab index and tag kept in step as 0 answer, 1 ask, 2 result and 3 user. onCreate maps each
 * tag to an Intent, restores the last saved tab index and shows it through setCurrentTab.
 * setCurrentTab starts the child through the LocalActivityManager and swaps its decor view into
 * the content frame. Alongside, it starts a question cache and an asynchronous version check whose
 * callback posts to mHandler, which may show an update dialog, deferred while the activity is
 * stopped. Dialog choices and the quit dialog set mExit, which onDestroy reads to end the process
 * after saving the tab and clearing caches.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.sapi.SapiContext;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.CheckVersionController;
import com.baidu.weiwenda.controller.ImageCacheManager;
import com.baidu.weiwenda.controller.ImageManager;
import com.baidu.weiwenda.controller.LocalController;
import com.baidu.weiwenda.controller.QuestionCacheEngine;
import com.baidu.weiwenda.controller.QuestionCatsController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.VersionInfoModel;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;

import java.util.HashMap;

public class MainTabActivity extends ActivityGroup implements View.OnClickListener {

    MyLogger mLogger = MyLogger.getLogger("MainTabActivity");

    private static final int MSG_NEW_VERSION = 1;
    private static final int MSG_CHECK_VERSION_FINISH = 2;

    /**
     * Dialog id passed to showDialog and answered in onCreateDialog with the prebuilt update
     * dialog.
     */
    private static final int NEW_VERSION_DIALOG = 1;

    public static final String TAB_TAG_ANSWER = "tab_answer";

    public static final String TAB_TAG_ASK = "tab_ask";

    public static final String TAB_TAG_RESULT = "tab_result";

    public static final String TAB_TAG_USER = "tab_user";

    private RelativeLayout mTabHost;

    private LinearLayout mTabWidget;

    private FrameLayout mTabContent;

    private LinearLayout mTabAnswer;

    private LinearLayout mTabAsk;

    private LinearLayout mTabResult;

    private LinearLayout mTabUser;

    private LinearLayout mTabBlank;

    private View mForegroundView;

    private Animation mFooterUp;

    private Animation mFooterDown;

    private String mDefaultTab = null;

    private int mDefaultTabIndex = -1;

    /**
     * Maps each tab tag to the Intent that starts its child activity; its size (four entries) is
     * the upper bound for valid indices in setCurrentTab and focusCurrentTab.
     */
    private HashMap<String, Intent> mIntentsMap = new HashMap<String, Intent>();

    /**
     * -1 means no tab has been shown yet, so setCurrentTab skips tabClosed and focusCurrentTab
     * skips deselecting a previous tab.
     */
    protected int mCurrentTab = -1;

    private View mCurrentView = null;

    protected LocalActivityManager mLocalActivityManager = null;

    private LocalController mLocalController = null;

    private boolean mHasCheckedVersion = false;

    Resources mResourse;

    CheckVersionController mCheckVersionController;

    VersionInfoModel mVersionInfo = null;

    AlertDialog mQuitAppDialog;

    /**
     * True between onStop and onStart; the handler checks it so the update dialog is not shown
     * while the activity is not visible.
     */
    private boolean mStopped = false;

    /**
     * Set when a version message arrives while stopped; checkVersionDlg shows the dialog on the
     * next onStart and clears it.
     */
    private boolean mNeedShowVersionDlg = false;

    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * looper of the thread building the activity and its messages run there, where dialogs can be
     * shown.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEW_VERSION:
                    // A message without a VersionInfoModel is ignored entirely, including the
                    // category update.
                    if (msg.obj != null) {
                        mVersionInfo = (VersionInfoModel) msg.obj;
                        // 更新问题分类
                        int catVersion = mVersionInfo.mCatVersion;
                        updateQuestionCategorys(catVersion);

                        // Only update types 0 and 1 lead to a dialog, and only when the controller
                        // reports that an update is needed; the category update above runs for
                        // every received version.
                        if (mVersionInfo != null && mCheckVersionController.needUpdate(mVersionInfo)
                            && (mVersionInfo.mUpdateType == 0 || mVersionInfo.mUpdateType == 1)) {
                            if (mStopped) {
                                // 当前不允许显示dialog
                                mNeedShowVersionDlg = true;
                                // Leaves the switch without showing anything; the stored
                                // mVersionInfo is used later by checkVersionDlg.
                                break;
                            } else {
                                notifyNewVersion(mVersionInfo);
                            }
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Only result 0 is forwarded; the model is posted to mHandler so the version handling runs on
     * the handler's thread whatever thread calls notifyResult.
     */
    private CheckVersionController.CbDataGet mCvcCallback = new CheckVersionController.CbDataGet() {
        @Override
        public void notifyResult(int result, VersionInfoModel vim) {
            mLogger.d("+++CheckVersionController,notifyResult,result:" + result);
            if (result == 0) {
                mLogger.d("++++notifyResult,MSG_NEW_VERSION");
                Message msg = mHandler.obtainMessage(MSG_NEW_VERSION);
                msg.arg1 = result;
                msg.obj = vim;
                mHandler.sendMessage(msg);
            }
        }
    };

    private AlertDialog mUpdateAlertDialog = null;

    /**
     * Set by every path that finishes the activity on purpose (forced update, failed download
     * launch, quit dialog); onDestroy calls exit only when it is true.
     */
    protected boolean mExit = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_main_tab);
        // 判断登录状态
        LogUtil.d("logedmain", "isloged:" + LoginHelper.isLogin(this));
        LogUtil.d("logedmain", "mUid" + SapiContext.getInstance(this).getUid());
        LogUtil.d("logedmain", "mUsername" + SapiContext.getInstance(this).getUsername());
        showLog("onCreate");
        mResourse = this.getResources();
        mTabHost = (RelativeLayout) findViewById(R.id.tab_host);
        mTabWidget = (LinearLayout) findViewById(R.id.tab_widget);
        mTabContent = (FrameLayout) findViewById(R.id.tab_content);

        mTabAnswer = (LinearLayout) mTabWidget.findViewById(R.id.tab_answer);
        mTabAnswer.setOnClickListener(this);
        mTabAsk = (LinearLayout) mTabWidget.findViewById(R.id.tab_ask);
        mTabAsk.setOnClickListener(this);
        mTabResult = (LinearLayout) mTabWidget.findViewById(R.id.tab_result);
        mTabResult.setOnClickListener(this);
        mTabUser = (LinearLayout) mTabWidget.findViewById(R.id.tab_user);
        mTabUser.setOnClickListener(this);
        mForegroundView = findViewById(R.id.tab_content_foreground);
        mForegroundView.setVisibility(View.GONE);

        mIntentsMap.put(TAB_TAG_ANSWER, new Intent(this, AnswerActivity.class));
        mIntentsMap.put(TAB_TAG_ASK, new Intent(this, AskActivity.class));
        mIntentsMap.put(TAB_TAG_RESULT, new Intent(this, ResultActivity.class));

        // When launched with extra from=activate, the launching Intent itself is retargeted at
        // ProfileActivity, so the profile tab receives its extras.
        if (isFromActivate()) {
            mIntentsMap.put(TAB_TAG_USER, getIntent().setClass(this, ProfileActivity.class));
        } else {
            mIntentsMap.put(TAB_TAG_USER, new Intent(this, ProfileActivity.class));
        }
        // 启动问题缓存
        startCacheQuestion();

        mLocalActivityManager = getLocalActivityManager();

        mLocalController = new LocalController(this);

        // A negative stored value falls back to tab 0; a value above 3 is rejected by
        // setCurrentTab, leaving no tab shown.
        int lastTab = mLocalController.getLastTab();
        if (lastTab < 0) {
            lastTab = 0;
        }
        // Must run after mLocalActivityManager is assigned, because getContentView throws
        // IllegalStateException while it is null.
        setCurrentTab(lastTab);

        // 检测新版本
        checkNewVersion();
    }

    /**
     * Returns true only when the "from" extra equals "activate"; a missing extra gives null and
     * therefore false.
     */
    private boolean isFromActivate() {
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        if ("activate".equals(from)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 启动问题信息缓存
     */
    private void startCacheQuestion() {
        mLogger.d("++++startCacheQuestion");
        QuestionCacheEngine qce = QuestionCacheEngine.getInstance(this);
        qce.startWork();
    }

    /**
     * 停止问题信息缓存
     */
    private void stopCacheQuestion() {
        mLogger.d("++++stopCacheQuestion");
        QuestionCacheEngine qce = QuestionCacheEngine.getInstance(this);
        qce.releaseWork();
    }

    /**
     * 检测新版本
     */
    private void checkNewVersion() {
        if (mCheckVersionController == null) {
            mCheckVersionController = CheckVersionController.getInstance(this);
        }
        mCheckVersionController.startCheckVersion(mCvcCallback);
    }

    /**
     * The flag is cleared after use, so a deferred dialog is shown at most once per deferred
     * message.
     */
    private void checkVersionDlg() {
        if (mNeedShowVersionDlg) {
            notifyNewVersion(mVersionInfo);
        }
        mNeedShowVersionDlg = false;
    }

    /**
     * 检测问题分类
     * 
     * @param newVersion
     */
    private void updateQuestionCategorys(int newVersion) {
        QuestionCatsController qcc = QuestionCatsController.newInstance(this);
        if (qcc.shouldUpdateVersion(newVersion)) {
            qcc.startCatsGetter(null);
        }
    }

    /**
     * 新版本提示对话框
     * 
     * @param vim
     */
    private void notifyNewVersion(VersionInfoModel vim) {
        // Builds the update dialog and stores it in mUpdateAlertDialog for onCreateDialog. Type 0
        // uses the normal tip with a decline button; type 1 uses the forced tip with an exit
        // button. Callers only pass types 0 or 1.
        String title;
        String message;
        int updateTipId = 0;
        int negativeId = 0;
        switch (vim.mUpdateType) {
            case 0:
                updateTipId = R.string.update_tip_normal;
                negativeId = R.string.update_no;
                break;
            case 1:
                updateTipId = R.string.update_tip_force;
                negativeId = R.string.exit;
                break;
        }
        // Server title and content win when non-empty; otherwise the generic remind title and the
        // type-specific tip text are used.
        if (StringUtils.isEmpty(vim.mTitle)) {
            title = mResourse.getString(R.string.remind);
        } else {
            title = vim.mTitle;
        }
        if (StringUtils.isEmpty(vim.mContent)) {
            message = mResourse.getString(updateTipId);
        } else {
            message = vim.mContent;
        }

        DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignores clicks from any dialog other than the one currently stored in
                // mUpdateAlertDialog.
                if (dialog == mUpdateAlertDialog) {
                    // BUTTON1 is the positive (download) button and BUTTON2 the negative one. The
                    // download URL opens in a viewing app; for a forced update the activity then
                    // finishes and marks exit. If startActivity throws, for example when no app
                    // can handle the URL, the activity finishes whatever the update type.
                    if (which == DialogInterface.BUTTON1) {// 确定下载
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mVersionInfo.mLocationUrl));
                        try {
                            MainTabActivity.this.startActivity(intent);
                            // 退出应用
                            if (mVersionInfo.mUpdateType == 1) {
                                MainTabActivity.this.finish();
                                mExit = true;
                            }
                        } catch (Exception e) {
                            // 退出应用
                            MainTabActivity.this.finish();
                            mExit = true;
                        }
                    } else if (which == DialogInterface.BUTTON2) {// 不更新
                        // 退出应用
                        if (mVersionInfo.mUpdateType == 1) {
                            MainTabActivity.this.finish();
                            mExit = true;
                        }
                    }
                    mHasCheckedVersion = true;
                }
            }
        };

        mUpdateAlertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.update_yes, updateDialogClickListener).setNegativeButton(negativeId, updateDialogClickListener).create();

        // Consumes search and back key events so those keys cannot dismiss the dialog.
        mUpdateAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // A cancelled forced-update dialog also quits, so the user cannot keep using the old
        // version.
        mUpdateAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mVersionInfo.mUpdateType == 1) {
                    MainTabActivity.this.finish();
                    mExit = true;
                }
            }
        });

        // showDialog is skipped once the activity is finishing, since the dialog would be attached
        // to a closing window.
        if (!isFinishing()) {
            showDialog(NEW_VERSION_DIALOG);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
            case NEW_VERSION_DIALOG:
                d = mUpdateAlertDialog;
                break;
            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before checkVersionDlg, because notifyNewVersion itself does not consult
        // mStopped.
        mStopped = false;
        // 版本检测完成,将等待的版本更新对话框显示
        checkVersionDlg();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStopped = true;
    }

    /**
     * Teardown order: persist the tab for the next onCreate, stop the question cache and version
     * check, dismiss the quit dialog, delete the small-image cache folder and clear in-memory
     * images, then end the process only if mExit was set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLog("onDestroy");
        LogUtil.d("setLastTab", "setLastTab: " + mCurrentTab);
        // If no tab was ever shown this stores -1, which the next onCreate turns into tab 0.
        mLocalController.setLastTab(mCurrentTab);
        // 停止缓存
        stopCacheQuestion();
        if (mCheckVersionController != null) {
            mCheckVersionController.stopCheckVersion();
        }

        // AlertDialog
        if (mQuitAppDialog != null) {
            mQuitAppDialog.dismiss();
            mQuitAppDialog = null;
        }
        // 删除缓存文件夹
        ImageManager.deleteCacheSmallDir(this);
        // 清空内存中缓存的图片
        ImageCacheManager icm = ImageCacheManager.getInstance(this);
        if (icm != null) {
            icm.clearAll();
        }
        // 退出APP
        if (mExit) {
            exit();
        }
    }

    /**
     * Build.VERSION.SDK is the API level as a decimal string. Level 7 and below restart the
     * package through ActivityManager; newer levels kill this process by pid.
     */
    private void exit() {
        String stringSDK = Build.VERSION.SDK;
        int sdkInt = Integer.valueOf(stringSDK);
        if (sdkInt <= 7) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = false;
        // A back press is first offered to the current child activity; if the child does not
        // consume it the quit dialog opens. ACTION_DOWN of back is always reported as handled, so
        // super never sees it; other keys and back ACTION_UP go to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            String tag = getActiveTag(mCurrentTab);
            Activity activity = getCurrentActivity();
            res = activity.dispatchKeyEvent(event);
            if (!res) {
                showQuitDialog();
            }
            res = true;
        } else {
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    /**
     * The quit dialog is built once and reused; confirming finishes and marks mExit, and cancel
     * (null listener) only dismisses it.
     */
    protected void showQuitDialog() {
        if (mQuitAppDialog == null) {
            mQuitAppDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否退出应用?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MainTabActivity.this.finish();
                        mExit = true;
                    }
                }).setNegativeButton("取消", null).create();
        }
        mQuitAppDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showQuitDialog();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The saved tag is mapped back to an index; setCurrentTab does nothing if that tab is already
     * current, as after onCreate restored the same tab.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        String cur = state.getString("currentTab");
        if (cur != null) {
            int tab = getActiveTabId(cur);
            setCurrentTab(tab);
        }
    }

    @Override
    protected void onPostCreate(Bundle icicle) {
        super.onPostCreate(icicle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        showLog("onSaveInstanceState");
        // getActiveTag maps any index, even -1, to a tag, so with no tab shown the ask tag is
        // saved.
        String currentTabTag = getActiveTag(mCurrentTab);
        if (currentTabTag != null) {
            outState.putString("currentTab", currentTabTag);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Tab buttons are told apart by view identity; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        mLogger.d("!!onClick");
        if (v == mTabAsk) {
            setCurrentTabByTag(TAB_TAG_ASK);
        } else if (v == mTabAnswer) {
            setCurrentTabByTag(TAB_TAG_ANSWER);
        } else if (v == mTabResult) {
            setCurrentTabByTag(TAB_TAG_RESULT);
        } else if (v == mTabUser) {
            setCurrentTabByTag(TAB_TAG_USER);
        }
    }

    /**
     * Visibility is only changed from GONE; an INVISIBLE widget is left as it is.
     */
    public void showBottom() {
        if (mTabWidget != null && mTabWidget.getVisibility() == View.GONE) {
            mTabWidget.setVisibility(View.VISIBLE);
        }
    }

    public void unshowBottom() {
        if (mTabWidget != null && mTabWidget.getVisibility() == View.VISIBLE) {
            mTabWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for VISIBLE; GONE, INVISIBLE or a null widget all give false.
     */
    public boolean isShowBottom() {
        boolean show = false;
        if (mTabWidget != null && mTabWidget.getVisibility() == View.VISIBLE) {
            show = true;
        }
        return show;
    }

    /**
     * Shows or hides the overlay view above the tab content, which onCreate starts as GONE.
     */
    public void showAnswerTip() {
        if (mForegroundView != null) {
            mForegroundView.setVisibility(View.VISIBLE);
        }
    }

    public void hideAnswerTip() {
        if (mForegroundView != null) {
            mForegroundView.setVisibility(View.GONE);
        }
    }

    public void gotoProfile() {
        setCurrentTabByTag(TAB_TAG_USER);
    }

    /**
     * Empty or null tags are ignored; any other unknown tag maps to the ask tab through
     * getActiveTabId.
     */
    private void setCurrentTabByTag(String tag) {

        if (!StringUtils.isEmpty(tag)) {
            int index = getActiveTabId(tag);
            setCurrentTab(index);

        }

    }

    /**
     * Rejects indices outside 0..3 and the current tab. Steps: hide the old child view, move the
     * selection highlight (which reads the old mCurrentTab, so it must run before the assignment),
     * record the index, start or resume the child, attach its view, then fix focus.
     */
    public void setCurrentTab(final int index) {
        if (index < 0 || index >= mIntentsMap.size() || index == mCurrentTab) {

            return;
        }

        // notify old tab content
        if (mCurrentTab != -1) {
            tabClosed();
        }

        // set new tab
        focusCurrentTab(index);

        mCurrentTab = index;
        mCurrentView = getContentView(mCurrentTab);

        // add new tab content
        if (mCurrentView != null) {
            // addView throws for a view that already has a parent; getContentView detaches the
            // previous tab's view, so a view returning to the frame is re-added here.
            if (mCurrentView.getParent() == null) {
                mTabContent.addView(mCurrentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            if (!mTabWidget.hasFocus()) {
                // if the tab widget didn't take focus (likely because we're in
                // touch mode) we need to
                // move focus into the current tab
                mCurrentView.requestFocus();
            }

            // Round-tripping the index through the tag leaves it unchanged for 0..3, e.g. 2 gives
            // "tab_result", which gives 2.
            onTabChanged(getActiveTag(mCurrentTab));
        }
    }

    public void onTabChanged(String tabtag) {
        mCurrentTab = getActiveTabId(tabtag);
    }

    /**
     * Starts or brings forward the child activity keyed by the tab tag and returns its window's
     * decor view, or null when there is no window or intent; a negative index returns null.
     */
    private View getContentView(int index) {
        if (index >= 0) {
            View wd = null;
            final String tab = getActiveTag(index);
            Intent intent = mIntentsMap.get(tab);
            if (intent != null) {
                if (mLocalActivityManager == null) {
                    throw new IllegalStateException("Did you forget to call 'public void setup(LocalActivityManager activityGroup)'?");
                }

                Window w = mLocalActivityManager.startActivity(tab, intent);
                wd = w != null ? w.getDecorView() : null;
                // remove the previously launched content when it is replaced
                if (mLaunchedView != wd && mLaunchedView != null) {
                    if (mLaunchedView.getParent() != null) {
                        mTabContent.removeView(mLaunchedView);
                    }
                }
                mLaunchedView = wd;

                // The view is made visible again because tabClosed set it GONE.
                // FOCUS_AFTER_DESCENDANTS lets child views take focus before the decor view.
                if (mLaunchedView != null) {
                    mLaunchedView.setVisibility(View.VISIBLE);
                    mLaunchedView.setFocusableInTouchMode(true);
                    ((ViewGroup) mLaunchedView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
            return wd;
        }
        return null;
    }

    /**
     * Decor view of the most recently launched child activity, shared by getContentView and
     * tabClosed.
     */
    private View mLaunchedView = null;

    /**
     * Hides rather than removes the old view; removal happens in getContentView when the next view
     * replaces it.
     */
    private void tabClosed() {
        if (mLaunchedView != null) {
            mLaunchedView.setVisibility(View.GONE);
        }
    }

    // 选中当前tab
    private void focusCurrentTab(final int index) {
        // For 0..3 getActiveTag always yields one of the four known tags, so getTabViewAt below
        // never returns null here.
        if (index < 0 || index >= mIntentsMap.size()) {

            return;
        }

        if (mCurrentTab >= 0) {
            getTabViewAt(getActiveTag(mCurrentTab)).setSelected(false);
        }
        if (index >= 0) {
            getTabViewAt(getActiveTag(index)).setSelected(true);
        }

        // Moves focus to the new tab button; setCurrentTab has already rejected the current index,
        // so this runs on every accepted switch.
        if (index != mCurrentTab) {
            getTabViewAt(getActiveTag(index)).requestFocus();
        }

    }

    /**
     * Returns null for an empty or unknown tag.
     */
    private View getTabViewAt(String tag) {
        LinearLayout ll = null;
        if (!StringUtils.isEmpty(tag)) {
            if (tag.equals(TAB_TAG_ANSWER)) {
                ll = mTabAnswer;
            } else if (tag.equals(TAB_TAG_ASK)) {
                ll = mTabAsk;
            } else if (tag.equals(TAB_TAG_RESULT)) {
                ll = mTabResult;
            } else if (tag.equals(TAB_TAG_USER)) {
                ll = mTabUser;
            }
        }
        return ll;
    }

    /**
     * Unknown tags fall through to 1 (ask); e.g. "tab_user" gives 3. The tag must be non-null,
     * since equals is called on it.
     */
    private int getActiveTabId(String tag) {
        int index;
        if (tag.equals(TAB_TAG_ANSWER)) {
            index = 0;
        } else if (tag.equals(TAB_TAG_RESULT)) {
            index = 2;
        } else if (tag.equals(TAB_TAG_USER)) {
            index = 3;
        } else {
            index = 1;
        }
        return index;
    }

    /**
     * Inverse of getActiveTabId for 0..3; every other index, including -1, yields the ask tag.
     */
    private String getActiveTag(int index) {
        String tag;
        switch (index) {
            case 0:
                tag = TAB_TAG_ANSWER;
                break;
            case 2:
                tag = TAB_TAG_RESULT;
                break;
            case 3:
                tag = TAB_TAG_USER;
                break;
            case 1:
            default:
                tag = TAB_TAG_ASK;
                break;
        }
        return tag;
    }

    private void showLog(String msg) {
        mLogger.d("+++" + msg);
    }

    private void showToast(String msg) {
        TipHelper.showTipByShortToast(this, msg);
    }

}
