/*
 * Turns taps on the settings rows into actions: opening the market page, a version check, the help
 * and about screens, or a logout confirmation. A network version check runs only when
 * Config.isNeedUpdate is set. It starts the check controller with mCvcCallback, arms a 15-second
 * timer and shows a loading tip. The callback's result returns through mHandler, which dismisses
 * the tip and then shows either the update dialog or a finished toast. Logout signs out through
 * LoginHelper, broadcasts a finish action, opens the login screen and clears cached profile and
 * friend data, then this screen finishes.
 */
package com.baidu.weiwenda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.net.util.HttpUtils;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.config.Config;
import com.baidu.weiwenda.controller.CheckVersionController;
import com.baidu.weiwenda.controller.FriendController;
import com.baidu.weiwenda.controller.ProfileController;
import com.baidu.weiwenda.controller.QuestionCatsController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.VersionInfoModel;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;
import com.baidu.weiwenda.utils.WindowControl;

/**
 * Settings screen for rating the app, checking for a new version, opening help and about, and
 * logging out. Each dialog is built into a field just before showDialog is called, and
 * onCreateDialog returns that field; the dialog managed before under the same id is removed first.
 */
public class SettingsActivity extends TitleActivity {
    /**
     * Dialog ids passed to showDialog and removeDialog; the update dialog and the already-newest
     * dialog share id 1.
     */
    private final static int NEW_VERSION_DIALOG = 1;
    private final static int LOGOUT_DIALOG = 2;
    private RelativeLayout mCommentLayout, mCheckVersionLayout, mHelpLayout, mAboutLayout,mLogoutLayout;
    private AlertDialog mUpdateAlertDialog;
    private AlertDialog mLogoutAlertDialog;
    private CheckVersionController mCheckVersionController;
    private VersionInfoModel mVersionInfo;
    private TextView mLogoutTxt;
    /**
     * True from startTimer until mHandler handles any message other than a timeout; a timeout
     * reports only while this is still true.
     */
    private boolean mIsLoading;
    /**
     * Checked before the update dialog is shown; starts false.
     */
    private boolean mStopped = false;
    /**
     * Timer id: startTimer increments it and tags each timeout message with the new value, so only
     * the latest timeout is acted on.
     */
    protected int count;
    /**
     * Filled in onCreate after setupViews; notifyNewVersion reads the fallback update texts from
     * it.
     */
    Resources mResourse;
    
    /**
     * Built with the no-argument constructor on the activity's thread, so results posted by the
     * version-check callback are handled on that thread's looper.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The timeout reads mIsLoading before it clears it; every other message ends the loading.
            if (msg.what != MSG_TIME_OUT) {
                mIsLoading = false;
            }
            switch (msg.what) {
                case MSG_TIME_OUT:
                    int timerId = (Integer) msg.obj;
                    // Example: two checks in a row set count to 1 and then 2; the first timeout
                    // carries 1, does not match 2 and is ignored, so a stale timer cannot end the
                    // newer check.
                    if (timerId == count) {
                        // If a result already arrived, mIsLoading is false and the timeout does
                        // nothing.
                        if (mIsLoading) {
                        	TipHelper.dismiss();
                            if (!isFinishing()) {
                            	TipHelper.showTipByLongToast(SettingsActivity.this, R.string.time_out);
                            }
                            mIsLoading = false;
                            // Schedules the final tip dismissal 3 seconds later.
                            onTimeOut();
                        }
                    }
                    break;
                case MSG_NEW_VERSION:
                    // The model is kept in mVersionInfo because the update dialog's listeners read
                    // it from that field when clicked.
                    if (msg.obj != null) {
                    	TipHelper.dismiss();
                        mVersionInfo = (VersionInfoModel) msg.obj;
                        // Only update types 0 and 1 get a dialog; any other type ends with the tip
                        // dismissed and nothing shown.
                        if (mVersionInfo.mUpdateType == 0
                                || mVersionInfo.mUpdateType == 1) {
                            if (!mStopped) {
                                notifyNewVersion(mVersionInfo);
                            }
                        }
                    }
                    break;
                // Sent when the check succeeded but no update is needed or no model came back.
                case MSG_CHECK_VERSION_FINISH:
                	TipHelper.dismiss();
                    if (!isFinishing()) {
                    	TipHelper.showTipByLongToast(SettingsActivity.this, "版本检测完毕");
                    }
                    onTimeOut();
                    break;
                case MSG_DISMISS_LOADING:
                	TipHelper.dismiss();
                    break;
            }
        }
    };
    
    /**
     * Used only for the traces in the version-check callback.
     */
    MyLogger mLogger = MyLogger.getLogger("MainTabActivity");;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.settings);
    	// setupViews runs before mResourse is assigned, so it must not read that field.
    	setupViews();
    	
    	mResourse =  getResources();
	}
    @Override
    protected void setupViews() {
    	super.setupViews();
    	setTitleText(R.string.settings_title);
    	setBtnVisibility(View.GONE, View.GONE);
    	mCommentLayout = (RelativeLayout) findViewById(R.id.settings_comment);
        mCheckVersionLayout = (RelativeLayout) findViewById(R.id.settings_check_version);
    	mHelpLayout = (RelativeLayout) findViewById(R.id.settings_help);
    	mAboutLayout = (RelativeLayout) findViewById(R.id.settings_about);
    	mLogoutLayout = (RelativeLayout) findViewById(R.id.settings_logout);
    	mLogoutTxt= (TextView) findViewById(R.id.settings_txt_logout);
    	// The logout row shows the user name when LoginHelper returns a non-empty one, otherwise
    	// the plain logout text.
    	String username = LoginHelper.getUsername(this);
        String logoutStr = getString(R.string.logout);
        if (!Utils.isVoid(username)) {
            logoutStr = getString(R.string.settings_logout_txt, username);
        }
        mLogoutTxt.setText(logoutStr);
    	
    	mCommentLayout.setOnClickListener(this);
    	mCheckVersionLayout.setOnClickListener(this);
    	mHelpLayout.setOnClickListener(this);
    	mAboutLayout.setOnClickListener(this);
    	mLogoutLayout.setOnClickListener(this);
    	
    }

    @Override
    protected void onCustomClick(View v) {
        switch (v.getId()) {
        case R.id.settings_comment:
        	comment();
            break;
        case R.id.settings_check_version:
        	checkVersion();
            break;
        case R.id.settings_help:
        	help();
            break;
        case R.id.settings_about:
        	about();
            break;
        case R.id.settings_logout:
        	logout();
            break;    
        default:
            break;
        }
    }
    private void comment(){ 
    	// Opens the market page for this app's own package through WindowControl.
    	WindowControl.openAppInMarket(getPackageName(), this);
    }
    /**
     * Only result 0 posts a message, so any other result leaves mIsLoading true and the 15-second
     * timeout reports it instead. A non-null model for which needUpdate holds becomes
     * MSG_NEW_VERSION; every other case becomes MSG_CHECK_VERSION_FINISH.
     */
    private CheckVersionController.CbDataGet mCvcCallback = new CheckVersionController.CbDataGet() {
        @Override
        public void notifyResult(int result, VersionInfoModel vim) {
            mLogger.d("+++CheckVersionController,notifyResult,result:" + result);
            if (result == 0) {
                Message msg;
                if (vim != null && mCheckVersionController.needUpdate(vim)) {
                    mLogger.d("++++notifyResult,MSG_NEW_VERSION");
                    msg = mHandler.obtainMessage(MSG_NEW_VERSION);
                } else {
                    msg = mHandler.obtainMessage(MSG_CHECK_VERSION_FINISH);
                }
                msg.arg1 = result;
                msg.obj = vim;
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Starts a category fetch only when the controller reports that the given version calls for
     * one.
     */
    private void updateQuestionCategorys(int newVersion) {
        QuestionCatsController controller = QuestionCatsController.newInstance(this);
        if (controller.shouldUpdateVersion(newVersion)) {
            controller.startCatsGetter(null);
        }
    }
    /**
     * Question categories are refreshed from the category version before the dialog is built.
     */
    private void notifyNewVersion(VersionInfoModel versionInfo) {
        int catVersion = versionInfo.mCatVersion;
        updateQuestionCategorys(catVersion);

        // Both ids stay 0 for types other than 0 and 1; the handler only calls this method for
        // those two types.
        int updateTipId = 0;
        int negativeId = 0;
        // 0: normal update, 1: forced update
        switch (versionInfo.mUpdateType) {
            case 0:
                updateTipId = R.string.update_tip_normal;
                negativeId = R.string.update_no;
                break;
            case 1:
                updateTipId = R.string.update_tip_force;
                negativeId = R.string.exit;
                break;
        }
        String message;
        // Server-supplied text wins; the resource tip is used only when that text is empty.
        if (StringUtils.isEmpty(versionInfo.mContent)) {
            message = mResourse.getString(updateTipId);
        } else {
            message = versionInfo.mContent;
        }
        // One listener serves both buttons, told apart by which; it reads mVersionInfo, which the
        // handler set just before calling this method.
        DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    // The update link opens through ACTION_VIEW; if starting it throws, this
                    // screen finishes.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mVersionInfo.mLocationUrl));
                    try {
                        startActivity(intent);
                        if (mVersionInfo.mUpdateType == 1) {
                            // 当强制升级时，由于弹出对话框时退出，只能按按钮关闭时，直接退出程序
                            finish();
                        }
                    } catch (Exception e) {
                        finish();
                    }
                } else if (which == Dialog.BUTTON_NEGATIVE) {
                    if (mVersionInfo.mUpdateType == 1) {
                        // 当强制升级时，由于弹出对话框时退出，只能按按钮关闭时，直接退出程序
                        finish();
                    }
                }
            }
        };
        mUpdateAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.settings_check_version)
                .setMessage(message).setPositiveButton(R.string.update_yes, updateDialogClickListener)
                .setNegativeButton(negativeId, updateDialogClickListener).create();

        // Back dismisses and is consumed, Search is consumed with no effect, and other keys go on
        // to the dialog; because dismiss is not cancel, Back does not reach the cancel listener
        // below.
        mUpdateAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean stopPropagation = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (mUpdateAlertDialog != null) {
                            mUpdateAlertDialog.dismiss();
                        }
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        break;
                    default:
                        stopPropagation = false;
                        break;
                }
                return stopPropagation;
            }
        });
        // Runs only when the dialog is cancelled rather than dismissed.
        mUpdateAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mVersionInfo.mUpdateType == 1) {
                    // 当强制升级时，由于弹出对话框时退出，只能按按钮关闭时，直接退出程序
                    finish();
                }
            }
        });

        // The dialog is not shown when the activity is already finishing.
        if (!isFinishing()) {
            removeDialog(NEW_VERSION_DIALOG);
            showDialog(NEW_VERSION_DIALOG);
        }
    }
    private void checkVersion() {
    	// When the flag is false no request is made and the already-newest dialog is shown
    	// instead.
    	if (Config.isNeedUpdate) {
            checkNewVersion();
        } else {
            showNewestVersion();
        }
    }
    
    /**
     * Builds an informational dialog in the same field and under the same id as the update dialog,
     * so onCreateDialog returns whichever was built last.
     */
    private void showNewestVersion() {
        mUpdateAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.settings_check_version)
                .setMessage(R.string.settings_is_new_version)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mUpdateAlertDialog != null) {
                            mUpdateAlertDialog.dismiss();
                        }
                    }
                }).create();

        // Same key handling as the update dialog: Back dismisses, Search is swallowed, other keys
        // pass through.
        mUpdateAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean stopPropagation = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (mUpdateAlertDialog != null) {
                            mUpdateAlertDialog.dismiss();
                        }
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        break;
                    default:
                        stopPropagation = false;
                        break;
                }
                return stopPropagation;
            }
        });
        removeDialog(NEW_VERSION_DIALOG);
        showDialog(NEW_VERSION_DIALOG);
    }
    
    private void checkNewVersion() {
        // Without a network only a toast is shown; no timer starts and mIsLoading is left as it
        // was.
        if (!HttpUtils.isNetworkConnected(this)) {
            if (!isFinishing()) {
            	TipHelper.showImageTipByToast(this, R.string.alert_network_unavailable);
                 
            }
        } else {
            // The controller is looked up once and reused for later checks.
            if (mCheckVersionController == null) {
                mCheckVersionController = CheckVersionController.getInstance(this);
            }
            mCheckVersionController.startCheckVersion(mCvcCallback);
            // Arms the timeout right after the request so a missing callback still ends the
            // loading tip.
            startTimer();
            if (!isFinishing()) {
            	TipHelper.showLoadingTip(this, R.string.settings_checking_new_version);
            }
        }
    }

    /**
     * Message codes for mHandler; the timeout carries its timer id in obj.
     */
    private final static int MSG_TIME_OUT = 0;
    private final static int MSG_NEW_VERSION = 1;
    private final static int MSG_CHECK_VERSION_FINISH = 2;
    private final static int MSG_DISMISS_LOADING = 8;
    private void startTimer() {
    	mIsLoading = true;
        // ++count runs before the message is built, so the message carries the new id that the
        // handler compares against count; the delay is 15000 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIME_OUT, ++count), 15000);
    } 
    
    private void onTimeOut() {
    	// Called after both a timeout and a finished check to clear any tip still showing 3
    	// seconds later.
    	mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 3000);
    }
	private void help() {
		startActivity(new Intent(this, HelpActivity.class));
		
	}
	private void about() {
		startActivity(new Intent(this, AboutActivity.class));
		
	}
	private void logout() {
		// The name may be null; showLogoutDialog replaces null with an empty string.
		String username = LoginHelper.getUsername(this);
		showLogoutDialog(username);		
	}	
	
	/**
	 * Resets cached profile and friend data and the friend-list-changed flag so the next account
	 * starts empty.
	 */
	private void clearData() {
        ProfileController.getInstance(this).clear();
        FriendController.getInstance(this).clear();
        Config.friendListChanged = false;
    }
	
	/**
	 * Order: sign out, broadcast the finish action to any receiver registered for it, open the
	 * login screen, clear cached data, then finish this screen.
	 */
	private void doLogout(){
		LoginHelper.logout(this);
        Intent intent = new Intent();
        intent.setAction("com.baidu.weiwenda.ACTIVITY_FINISH");
        sendBroadcast(intent);
        startActivity(new Intent(this, LoginIndexActivity.class));
        clearData();
        finish();
	}
	private void showLogoutDialog(String username) {
        // When not logged in the text is replaced, but OK still runs doLogout in both cases.
        String tip = getString(R.string.settings_logout_tip, username == null ? "" : username);
        if (!LoginHelper.isLogin(this))
        {
        	tip = getString(R.string.login_not_loged);
        }
        mLogoutAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.logout).setMessage(tip)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before doLogout, which finishes the activity.
                        mLogoutAlertDialog.dismiss();
                        doLogout();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLogoutAlertDialog.dismiss();
                    }
                }).create();
        mLogoutAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean stopPropagation = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (mLogoutAlertDialog != null) {
                            mLogoutAlertDialog.dismiss();
                        }
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        break;
                    default:
                        stopPropagation = false;
                        break;
                }
                return stopPropagation;
            }
        });
        removeDialog(LOGOUT_DIALOG);
        showDialog(LOGOUT_DIALOG);
    }
	
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case LOGOUT_DIALOG:
                dialog = mLogoutAlertDialog;
                break;
            case NEW_VERSION_DIALOG:
                dialog = mUpdateAlertDialog;
                break;
            default:
                // Ids other than 1 and 2 fall through to the parent's handling.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	// Dismisses any tip TipHelper is showing when the screen leaves the foreground.
    	TipHelper.dismiss();
    }
    
}
