/*
 * Picks the first screen after launch and holds that choice until the splash has been up for at
 * least one second. onCreate stores channel and version code in WebConfig, sets up the network and
 * SAPI contexts, checks the sdcard folder, then classifies the user as first launch, not logged
 * in, offline (activation check) or online (profile fetch). Every outcome, whether from a direct
 * check, a listener callback or mHandler, funnels through setMessage, which keeps the first real
 * destination in mMessage and posts it to mHandler once, no earlier than the one-second mark. The
 * handler then starts the chosen activity and finishes; if nothing is decided within 20 seconds
 * the login screen opens.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.net.NetDecor;
import com.baidu.net.util.HttpUtils;
import com.baidu.sapi.SapiContext;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.config.WebConfig;
import com.baidu.weiwenda.controller.ActivateController;
import com.baidu.weiwenda.controller.CheckVersionController;
import com.baidu.weiwenda.controller.LocalController;
import com.baidu.weiwenda.controller.ProfileController;
import com.baidu.weiwenda.controller.QuestionCacheEngine;
import com.baidu.weiwenda.controller.QuestionCatsController;
import com.baidu.weiwenda.controller.QuestionsManager;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.ProfileModel;
import com.baidu.weiwenda.model.PushQuestionsModel;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.ProductFromHelper;

public class SplashActivity extends Activity implements ActivateController.IActivateListener,
        ProfileController.IProfileListener {

    /**
     * Navigation codes handled by mHandler; setMessage also keeps them in mMessage.
     */
    private static final int MSG_PROFILE_LOADED = 0;
    private static final int MSG_FIRST_LAUNCH = 1;
    private static final int MSG_NOT_LOGIN = 2;
    private static final int MSG_ACTIVATED = 3;
    private static final int MSG_INACTIVATED = 4;
    private static final int MSG_NETWORK_EXCEPTION = 5;
    private static final int MSG_SERVER_FAILURE = 6;
    private static final int MSG_TIME_OUT = 7;
    private static final int MSG_CACHE_QUESTION = 8;
    /**
     * Also serves in mMessage as the marker for no destination chosen yet.
     */
    private static final int MSG_SPLASH_SHOWING = 9;
    /**
     * Posted inside MSG_SET_MESSAGE at the one-second mark; never a destination itself.
     */
    private static final int MSG_SPLASH_TIME_OUT = 10;
    /**
     * Carries either MSG_SPLASH_TIME_OUT or MSG_TIME_OUT in obj, posted by the two timers in
     * onCreate.
     */
    private static final int MSG_SET_MESSAGE = 11;
    /**
     * Minimum time in milliseconds the splash stays up before navigating.
     */
    private final int MIN_DELAY_TIME = (int)1000;
    /**
     * Upper limit in milliseconds; an undecided splash then goes to the login screen.
     */
    private final int MAX_DELAY_TIME = (int)20000;  
    /**
     * Destination held until it may be sent; only the first non-splash code is kept.
     */
    private int mMessage = MSG_SPLASH_SHOWING;
    /**
     * Becomes true once the one-second timer has been handled; until then decisions are only
     * stored.
     */
    private boolean mIsSplashTimeOut = false;
    /**
     * Guards the single navigation; once true, setMessage posts nothing more.
     */
    private boolean mIsMessageSent = false;
    /**
     * Only numbers the send log lines.
     */
    private int count;
    MyLogger mLogger = MyLogger.getLogger("SplashActivity");
    /**
     * Created on the activity's thread, so navigation, profile handling and question caching run
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROFILE_LOADED:
                    // Profile results are posted here so doAfterProfileLoaded runs on the
                    // handler's thread.
                    ProfileModel profile = (ProfileModel) msg.obj;
                    doAfterProfileLoaded(profile);
                    break;
                case MSG_FIRST_LAUNCH:
                    doStartActivty(HelpActivity.class, null, false);
                    break;
                case MSG_NOT_LOGIN:
                    doStartActivty(LoginIndexActivity.class, null, false);
                    break;
                case MSG_ACTIVATED:
                    doStartActivty(MainTabActivity.class, null, true);
                    break;
                case MSG_INACTIVATED:
                    doStartActivty(ActivateActivity.class, null, true);
                    break;
                case MSG_NETWORK_EXCEPTION:
                    // Network and server failures still open the login screen, passing a tip text
                    // along.
                    doStartActivty(LoginIndexActivity.class, getString(R.string.alert_network_unavailable),
                            true);
                    break;
                case MSG_SERVER_FAILURE:
                    doStartActivty(LoginIndexActivity.class, getString(R.string.server_error),
                            true);
                    break;
                case MSG_TIME_OUT:
                    doStartActivty(LoginIndexActivity.class, null, true);
                    break;
                case MSG_SET_MESSAGE:
                {                	
                	// Hands the timer's code to setMessage first and only then marks the minimum
                	// delay as passed, so the call at one second takes setMessage's timer branch.
                	int message = (Integer)msg.obj;
                	setMessage(message);
                	mIsSplashTimeOut = true;
                	break;
                }       
                // Stores the pushed questions through QuestionsManager and then their images; a
                // null obj does nothing.
                case MSG_CACHE_QUESTION: {
                    Object obj = msg.obj;
                    if (obj != null) {
                        PushQuestionsModel pushQuestions = (PushQuestionsModel) obj;
                        QuestionsManager questionsManager = QuestionsManager.newInstance(SplashActivity.this);
                        questionsManager.cacheQuestions(pushQuestions);

                        // then cached the images of pushQuestionModels
                        if (pushQuestions != null) {
                            questionsManager.cacheQuestionImages(pushQuestions);
                        }
                    }
                }
                    break;
                    
            }
        }
    };

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why both requests come
        // before it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        // 给WebConfig变量初始化
        ProductFromHelper channelHelper = ProductFromHelper.getInstance(this);
        // Channel and version code go into WebConfig before any network work starts below.
        WebConfig.CHANNEL = channelHelper.getFrom();

        WebConfig.VERSION_CODE = String.valueOf(CheckVersionController.getAppVersionCode(this));

        NetDecor.getNetContext(this);

        SapiContext.getInstance(this);

        LocalController.checkSdcardFolder();
        
        // Always takes the checking branch here; the decision it produces waits in setMessage for
        // the timers below.
        skipLogin(false);
        // Example: if checkUserState picks MSG_FIRST_LAUNCH at once, it is held until this fires
        // at 1000 ms and then sent; a profile reply arriving at 3000 ms is sent as soon as it
        // arrives; if nothing is stored by 20000 ms, the second timer makes MSG_TIME_OUT the
        // destination.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_MESSAGE,MSG_SPLASH_TIME_OUT),MIN_DELAY_TIME);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_MESSAGE,MSG_TIME_OUT),MAX_DELAY_TIME);
        
        
    }

    /**
     * true skips every check and opens the main tabs directly.
     */
    private void skipLogin(boolean skipable) {
        if (skipable) {
        	startActivity(new Intent(this, MainTabActivity.class));
            finish();
        } else {
            checkUserState();
            getPassportIp();
        }
    }

    /**
     * 
     * getPassportIp:(获得客户端ip)
     * <p>在前台获取客户端ip</p>
     *
     */
    private void getPassportIp() {
        // Uses its own listener, separate from the profile check, only to save the client IP; each
        // result callback unregisters it.
        ProfileController pc = ProfileController.getInstance(this);
        pc.getProfile(new ProfileController.IProfileListener() {
            @Override

            public void onServerFailure() {
                ProfileController pc = ProfileController.getInstance(SplashActivity.this);
                pc.removeListener(this);

            }

            @Override

            public void onProfileUpdated(boolean isLogin) {
            }

            @Override

            public void onNetworkUnavailable() {
                ProfileController profileController = ProfileController.getInstance(SplashActivity.this);
                profileController.removeListener(this);

            }

            @Override

            public void onGotProfile(ProfileModel result) {
                ProfileController profileController = ProfileController.getInstance(SplashActivity.this);
                profileController.removeListener(this);
                // A null profile leaves the saved IP unchanged.
                if (result != null) {
                    String ip = result.mIp;
                    LoginHelper.saveIP(SplashActivity.this, ip);
                }
            }
        });
    }

    /**
     * Starts a category fetch only when the controller says the version calls for it.
     */
    private void updateQuestionCategorys(int newVersion) {
        QuestionCatsController controller = QuestionCatsController.newInstance(this);
        if (controller.shouldUpdateVersion(newVersion)) {
            controller.startCatsGetter(null);
        }
    }

    private void cachePushQuestions() {
        mLogger.d("++++cachePushQuestions");
        // Starts the question cache engine only for a logged-in user.
        if (LoginHelper.isLogin(this)) {
            QuestionCacheEngine engine = QuestionCacheEngine.getInstance(this);
            engine.startWork();
        }
    }

    /**
     * Checks in order: first launch, login state, a non-empty BDUSS, then network. Only the last
     * two branches are asynchronous, and their answers arrive through the listener callbacks on
     * this activity.
     */
    private void checkUserState() {
        if (LoginHelper.isFirst(this)) {
            setMessage(MSG_FIRST_LAUNCH);
        } else {
            if (!LoginHelper.isLogin(this)) {
                setMessage(MSG_NOT_LOGIN);
                LogUtil.d("httputill", "no login");
            } else {
                if (Utils.isVoid(LoginHelper.getBduss(this))) {
                    setMessage(MSG_NOT_LOGIN);
                } else {
                    LogUtil.d("httputill", "login");
                    if (!HttpUtils.isNetworkConnected(this)) {
                        // Offline, activation status is checked by ActivateController, which
                        // reports back to this activity as its IActivateListener.
                        ActivateController.getInstance(this).checkActivateStatus(this);

                        LogUtil.d("httputill", "no network");
                    } else {
                        checkBduss();
                    }
                }
            }
        }
    }

    private void checkBduss() {
        // This activity is the listener, so the answer arrives in onGotProfile.
        ProfileController.getInstance(this).getProfile(this);
    }

    private void doAfterProfileLoaded(ProfileModel model) {
        // A missing profile or an unlisted error code sends the user to the login screen.
        if (model == null) {
            setMessage(MSG_NOT_LOGIN);
        } else if (model.mErrorNo == 0) {
            // 验证成功
            LoginHelper.saveActivateStatus(this, 1);
            setMessage(MSG_ACTIVATED);
        } else if (model.mErrorNo == 200) {
            // bduss的expire时间到了，重新登录
            LoginHelper.logout(this);
            setMessage(MSG_NOT_LOGIN);
        } else if (model.mErrorNo == 207) {
            // 未激活
            LoginHelper.saveActivateStatus(this, 0);
            setMessage(MSG_INACTIVATED);
        } else {
            setMessage(MSG_NOT_LOGIN);
        }
    }

    /**
     * Adds the tip as the launch_tip extra only when it is non-empty; removeListener detaches this
     * activity from ActivateController before leaving.
     */
    private void doStartActivty(Class<?> clazz, String launchTip, boolean removeListener) {
        Intent intent = new Intent(this, clazz);
        if (!Utils.isVoid(launchTip)) {
            intent.putExtra("launch_tip", launchTip);
        }
        if (removeListener) {
            ActivateController.getInstance(this).removeListener(this);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stopPropagation = true;
        // Back is swallowed so the user cannot leave the splash while the decision is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopPropagation = true;
        } else {
            stopPropagation = super.onKeyDown(keyCode, event);
        }
        return stopPropagation;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.weiwenda.controller.ActivateController.IActivateListener#onActivated(boolean)
     */
    @Override
    public void onActivated(boolean isActivated) {
        // true opens the main tabs, false the activation screen.
        setMessage(isActivated ? MSG_ACTIVATED : MSG_INACTIVATED);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.weiwenda.controller.ActivateController.IActivateListener#onEmailExists
     * ()
     */
    @Override
    public void onEmailExists() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.weiwenda.controller.ActivateController.IActivateListener#onNetworkUnavailable
     * ()
     */
    @Override
    public void onNetworkUnavailable() {
        // Serves both listener interfaces, so a network failure from either the activation check
        // or the profile request ends here.
        setMessage(MSG_NETWORK_EXCEPTION);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.weiwenda.controller.ActivateController.IActivateListener#onServerFailure
     * ()
     */
    @Override
    public void onServerFailure() {
    	// Like onNetworkUnavailable, a server failure from either listener opens the login screen
    	// with the server-error tip.
    	setMessage(MSG_SERVER_FAILURE);       
    }
    //set the message always be a normal message ,notSPLASH_TIME_OUT
    synchronized private void setMessage(int msg)
    {
    	// Synchronized so callbacks and the handler cannot interleave their updates. Only the
    	// first real destination is stored, and the one-second marker never replaces it.
    	if(mMessage == MSG_SPLASH_SHOWING && msg != MSG_SPLASH_TIME_OUT )
    	{
    		mMessage = msg;
    	}
    	// After the one-second mark, a newly arriving destination is sent right away.
    	if(!mIsMessageSent && mIsSplashTimeOut && (mMessage != MSG_SPLASH_SHOWING) && msg != MSG_SPLASH_TIME_OUT)
    	{    	  
    	     mIsMessageSent = true;
    	     LogUtil.d("sendEmptyMessagess", "send"+count++);
    	     mHandler.sendEmptyMessage(msg);
    	}
    	else  if(!mIsMessageSent && msg == MSG_SPLASH_TIME_OUT && (mMessage != MSG_SPLASH_SHOWING))
    	{
    		mIsMessageSent = true;
    		LogUtil.d("sendEmptyMessagess", "send"+count++);
    		mHandler.sendEmptyMessage(mMessage);
    	}
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.weiwenda.controller.ProfileController.IProfileListener#onGotProfile
     * (com.baidu.weiwenda.model.ProfileModel)
     */
    @Override
    public void onGotProfile(ProfileModel result) {
        // Unregisters before posting so this listener gets no later profile calls.
        ProfileController pc = ProfileController.getInstance(this);
        pc.removeListener(this);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PROFILE_LOADED, result));
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.weiwenda.controller.ProfileController.IProfileListener#onProfileUpdated
     * (boolean)
     */
    @Override
    public void onProfileUpdated(boolean isLogin) {
    }

    @Override
    protected void onDestroy() {
        // Drops both pending timers and any undelivered navigation so nothing starts after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        ProfileController.getInstance(this).removeListener(this);
        super.onDestroy();
    }
}
