/*
 * Username/password login screen, also used as an account-bind flow when the "account_bind" extra
 * is true and an AccountAuthModel comes in "auth_model". doLogin registers with the login helper
 * and handles the code it returns at once. Later codes arrive through onEvent and are posted to
 * mHandler, and both paths meet in handleEvent. On success the bind request (bind mode) or the
 * activation check runs. Those results also come back through mHandler and end in MainTabActivity,
 * ActivateActivity or a tip. doAfterLoginAction is the shared closing step, and mIsLoading ties
 * together the loading panel, the back-key lock and the 30-second timeout.
 */
package com.baidu.weiwenda.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sapi.IEventListener;
import com.baidu.sapi.SapiContext;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.ActivateController;
import com.baidu.weiwenda.controller.BindController;
import com.baidu.weiwenda.controller.ImageController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.AccountAuthModel;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

/**
 * 登录界面<br>
 */
public class LoginActivity extends TitleActivity implements 
		IEventListener, CompoundButton.OnCheckedChangeListener, TextWatcher, ActivateController.IActivateListener {

	/**
	 * Message codes for mHandler. Bind results carry the status in arg1, and login events carry
	 * the event code in arg1 with the extra object in obj.
	 */
	private static final int MSG_HANDLE_EVENT = 1;
	private static final int MSG_UPDATE_ANIMATE = 2;
	private static final int MSG_ACTIVATED = 3;
	private static final int MSG_INACTIVATED = 4;
	private static final int MSG_NETWORK_EXCEPTION = 5;
	private static final int MSG_SERVER_FAILURE = 6;
	private static final int MSG_TIME_OUT = 7;
	private static final int MSG_BIND_RESULT = 8;
	
	/**
	 * Status codes from BindController: 0 and 11 get their own toasts, and every other value is
	 * treated as a bind failure.
	 */
	private static final int BIND_SUCCESS = 0;
	private static final int BIND_ERR_ALREADY_BIND = 11;
	
	/**
	 * Request codes checked in onActivityResult to tell the verify-code screen apart from
	 * registration.
	 */
	public static final int REQUEST_VERYFY_CODE = 1;
	public static final int REQUEST_REGIST = 2;

	/**
	 * 动画的点的数量<br>
	 */
	private int mDotCount = 3;

	/**
	 * 当前动画点的位置<br>
	 */
	private int mDotCurrent = 1;

	/**
	 * 动画持续时间(毫秒)<br>
	 */
	private int mAnimateDuration;

	/**
	 * 当前页面结构是否正在加载<br>
	 */
	private boolean mIsLoading = false;

	/**
	 * 是否为账号绑定逻辑<br>
	 */
	private boolean mIsAccountBind = false;
	
	/**
	 * 第三方账号身份认证信息<br>
	 */
	private AccountAuthModel mAuthModel;

	private LinearLayout mLoadingPanel;
	private TextView mLoadingTxt;
	private ScrollView mScrollView;
	private RelativeLayout mRelativeLayout;
	private Button mLoginBtn;
	private EditText mUsernameTxt;
	private EditText mPasswordTxt;
	
	private LinearLayout mAccountBindInfo;
	private ImageView mUserAvatar;
	private TextView mUserWelcome;

	/**
	 * 上方提示文字<br>
	 */
	private TextView mTipTxt;
	private LinearLayout mAnimatLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setupViews, which reads mIsAccountBind and mAuthModel to build the bind
		// header.
		initIntentData();
		setContentView(R.layout.login);
		setupViews();
		// Runs after setupViews. Filling the fields fires afterTextChanged, which can enable the
		// login button when both saved values are present.
		checkSavedInfo();
	}
	
	private void initIntentData() {
		mIsAccountBind = getIntent().getBooleanExtra("account_bind", false);
		mAuthModel = (AccountAuthModel) getIntent().getSerializableExtra("auth_model");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// After onStop, login events no longer reach this screen; doLogin registers the listener
		// again on the next attempt.
		SapiContext.getInstance(this).getLoginHelper().removeListener(this);
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleText(R.string.login);
		setBtnVisibility(ImageView.GONE, ImageView.GONE);
		mLoadingPanel = (LinearLayout) findViewById(R.id.login_panel_loading);
		mLoadingTxt = (TextView) findViewById(R.id.login_panel_txt);
		mScrollView = (ScrollView) findViewById(R.id.scroll);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.login_layout_reg);
		mRelativeLayout.setOnClickListener(this);
		mLoginBtn = (Button) findViewById(R.id.login);
		mLoginBtn.setOnClickListener(this);
		mUsernameTxt = (EditText) findViewById(R.id.username);
		mPasswordTxt = (EditText) findViewById(R.id.password);
		mUsernameTxt.addTextChangedListener(this);
		mPasswordTxt.addTextChangedListener(this);
		mAnimatLayout = (LinearLayout) findViewById(R.id.animate);
		mTipTxt = (TextView) findViewById(R.id.tip);
		
		mAccountBindInfo = (LinearLayout)findViewById(R.id.account_bind_info);
		mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
		mUserWelcome = (TextView) findViewById(R.id.welcome);
		
		// Bind mode requires the auth_model extra, because its avatar URL and user name are read
		// here without a null check.
		if(mIsAccountBind) {
			mAccountBindInfo.setVisibility(View.VISIBLE);
			showUserAvatar(mAuthModel.getUserAvatar());
			mUserWelcome.setText(mAuthModel.getUserName() + getString(R.string.login_bind_welcome));
		} else {
			mAccountBindInfo.setVisibility(View.GONE);
		}
		mAnimateDuration = getResources()
				.getInteger(R.integer.dot_anim_duration);
		// Sets the initial button state. With both fields still empty, the button starts disabled.
		checkLoginBtnState();
	}

	/**
	 * 检查并填写已保存的登录信息<br>
	 */
	private void checkSavedInfo() {
		String username = LoginHelper.getSavedUsername(this);
		String password = LoginHelper.getSavedPassword(this);
		// Only non-empty saved values are written, so an empty saved password leaves the field
		// blank and the button disabled.
		if (!Utils.isVoid(username)) {
			mUsernameTxt.setText(username);
		}
		if (!Utils.isVoid(password)) {
			mPasswordTxt.setText(password);
		}
	}
	
	@Override
	protected void onCustomClick(View view) {
		switch (view.getId()) {
		case R.id.login:
			doLogin();
			break;
		case R.id.login_layout_reg:
			Intent intent = new Intent(this, RegisterActivity.class);
			// In bind mode, registration receives the bind flag and the auth model's key as
			// "isBindRequest" and "mkey".
			if(mIsAccountBind) {
				intent.putExtra("isBindRequest", true);
				intent.putExtra("mkey", mAuthModel.getMKey());
			}
		    startActivityForResult(intent, REQUEST_REGIST);
			break;
		default:
			break;
		}

	}

	/**
	 * 执行登录操作<br>
	 */
	private void doLogin() {
		String username = mUsernameTxt.getEditableText().toString();
		String password = mPasswordTxt.getEditableText().toString();
		// doLogin returns an immediate event code, handled below like a callback event. Later
		// events come through onEvent, so the listener is added before the request starts.
		SapiContext.getInstance(this).getLoginHelper().addListener(this);
		int event = SapiContext.getInstance(this).getLoginHelper().doLogin(username, password); 

		LogUtil.d("event", String.valueOf(event));
		// The immediate code is handled directly on the UI thread, while later codes take the
		// onEvent → mHandler path into the same handleEvent.
		handleEvent(event, null);
	}

	@Override
	public void onEvent(int event, Object obj) {
		LogUtil.d("event = " + event);
		// The event code travels in arg1 and obj is passed along unchanged, so handleEvent runs on
		// the handler's thread.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLE_EVENT, event, -1, obj));
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cycles mDotCurrent through 1..mDotCount, e.g. 3 → 4 > 3 → 1. It reschedules itself
			// every mAnimateDuration ms until showTip removes the pending message.
			case MSG_UPDATE_ANIMATE:
				mDotCurrent++;
				if (mDotCurrent > mDotCount) {
					mDotCurrent = 1;
				}
				sendEmptyMessageDelayed(MSG_UPDATE_ANIMATE, mAnimateDuration);
				break;
			case MSG_ACTIVATED:
				// The loading panel stays up with the success text while this screen returns
				// RESULT_OK, opens MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes.
				doAfterLoginAction(false, null, false, true, null);
				mLoadingTxt.setText(R.string.login_success);
				Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
				setResult(RESULT_OK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case MSG_INACTIVATED:
				doAfterLoginAction(true, null, false, true, null);
				startActivity(new Intent(LoginActivity.this, ActivateActivity.class));
				LoginActivity.this.finish();
				break;
			case MSG_NETWORK_EXCEPTION:
				doAfterLoginAction(true, R.string.alert_network_unavailable, false, false, null);
				break;
			case MSG_SERVER_FAILURE:
				doAfterLoginAction(true, null, false, true, null);
				startActivity(new Intent(LoginActivity.this, ActivateActivity.class));
				break;
			case MSG_TIME_OUT:
				// A timeout counts only while loading is still shown. dismissLoading also removes
				// the pending MSG_TIME_OUT.
				if (mIsLoading) {
					doAfterLoginAction(true, R.string.alert_login_time_out, true, false, null);
				}
				break;
			case MSG_HANDLE_EVENT:
				int event = msg.arg1;
				Object obj = msg.obj;
				handleEvent(event, obj);
				break;
			case MSG_BIND_RESULT:
				handleBindResult(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据返回的事件类型显示提示语<br>
	 * 
	 * @param event
	 */
	private void handleEvent(int event, Object obj) {
		switch (event) {
		// On success the login is saved and the login listener removed, but the loading panel
		// stays visible. The bind or activation step that follows closes it or leaves the screen.
		case 0:
			// 登录成功
			LoginHelper.loginSuccess(this);
			doAfterLoginAction(false, null, true, false, null);
			if(mIsAccountBind) {
				sendBindRequest();
			} else {
				ActivateController.getInstance(this).checkActivateStatus(this);
			}
			break;
		case 257:
			// 需要输入验证码
			doAfterLoginAction(false, null, false, false, null);
			Intent intent = new Intent(this, VerifyCodeActivity.class);
			startActivityForResult(intent, REQUEST_VERYFY_CODE);
			break;
		case 1:
			doAfterLoginAction(true, R.string.alert_username_format_error, true, false, mUsernameTxt);
			break;
		case 4:
			doAfterLoginAction(true, R.string.alert_password_error, true, false, mPasswordTxt);
			break;
		case 2:
			doAfterLoginAction(true, R.string.alert_username_not_exists, true, false, mUsernameTxt);
			break;
		case 16:
			doAfterLoginAction(true, R.string.alert_login_rejected, true, false, mUsernameTxt);
			break;

		// Code 9 means the request is still pending. It shows loading and arms a 30 * 1000 = 30000
		// ms timeout, and the listener stays registered for the next event.
		case 9:
			// 等待服务器响应
			showLoading();
			hideTip();
			mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 30 * 1000);
			break;
		default:
			// Codes with no case of their own get their text from AlertUIHelper.getLoginTip and
			// focus the username field.
			doAfterLoginAction(true, AlertUIHelper.getLoginTip(this, event), true, false, mUsernameTxt);
			break;
		}
	}

	/**
	 * 显示提示语<br>
	 * 
	 * @param dismissLoading
	 *            是否隐藏Loading<br>
	 * @param tipId
	 *            提示语资源ID<br>
	 * @param removeLoginListener
	 *            是否移除登录接口<br>
	 * @param removeActivateListener
	 *            是否移除账户状态接口<br>
	 * @param v
	 *            获得焦点的元素
	 */
	private void doAfterLoginAction(boolean dismissLoading, int tipId, boolean removeLoginListener,
			boolean removeActivateListener, View v) {
		// Resolves the string resource and delegates, so tipId must be a valid string ID.
		doAfterLoginAction(dismissLoading, getString(tipId), removeLoginListener, removeActivateListener, v);
	}

	/**
	 * 显示提示语<br>
	 * 
	 * @param dismissLoading
	 *            是否隐藏Loading<br>
	 * @param tip
	 *            提示语<br>
	 * @param removeLoginListener
	 *            是否移除登录接口<br>
	 * @param removeActivateListener
	 *            是否移除账户状态接口<br>
	 * @param v
	 *            获得焦点的元素
	 */
	private void doAfterLoginAction(boolean dismissLoading, String tip, boolean removeLoginListener,
			boolean removeActivateListener, View v) {

		// Listeners are removed before any UI change. A null or empty tip shows nothing, and a
		// null view moves no focus.
		if (removeLoginListener) {
			SapiContext.getInstance(this).getLoginHelper().removeListener(this);
		}
		if (removeActivateListener) {
			ActivateController.getInstance(this).removeListener(this);
		}
		if (dismissLoading) {
			dismissLoading();
		}
		if (!Utils.isVoid(tip)) {
			showTip(tip);
		}
		if (v != null) {
			v.requestFocus();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogUtil.d("onActivityResult:code:" + resultCode);
		// For the verify-code result, RESULT_OK is handled as code 0 (success), cancel as code 13
		// (default branch), and result code 2 uses the "login_event" extra. If that extra is
		// missing it defaults to 0, which also counts as success.
		if(requestCode == REQUEST_VERYFY_CODE){
			switch (resultCode) {
			case RESULT_OK:
				//判断账户激活状态
				handleEvent(0, null);
				break;
			case RESULT_CANCELED:
				handleEvent(13, null);
				break;
			case 2:
				int event = data.getIntExtra("login_event", 0);
				handleEvent(event, null);
				break;
			}
		} else if(requestCode == REQUEST_REGIST) {
			// A successful registration passes RESULT_OK up to the caller and closes this screen.
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		checkLoginBtnState();
	}

	/**
	 * 检查登录按钮可用状态<br>
	 */
	private void checkLoginBtnState() {
		// The button is enabled only when both fields are non-empty. The shadow colour switches
		// between darker gray (enabled) and white (disabled).
		if (!Utils.isVoid(mUsernameTxt.getEditableText().toString())
				&& !Utils.isVoid(mPasswordTxt.getEditableText().toString())) {
			mLoginBtn.setEnabled(true);
			mLoginBtn.setShadowLayer(0.3f, 1f, 1f, getResources().getColor(android.R.color.darker_gray));
		} else {
			mLoginBtn.setEnabled(false);
			mLoginBtn.setShadowLayer(0.3f, 1f, 1f, getResources().getColor(android.R.color.white));
		}
	}

	@Override
	public void onActivated(boolean activated) {
		// 处理账户是否处于激活状态

		if (activated) {
			// Activation results are posted so the UI work and the activity switches in mHandler
			// run on its thread.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_ACTIVATED));
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_INACTIVATED));
		}
	}

	@Override
	public void onEmailExists() {
	}

	@Override
	public void onNetworkUnavailable() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_NETWORK_EXCEPTION));
		LogUtil.d("Login", "MSG_NETWORK_EXCEPTION");
	}

	@Override
	public void onServerFailure() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVER_FAILURE));
	}

	/**
	 * 显示Loading<br>
	 */
	private void showLoading() {
		// While mIsLoading is true, the back key is swallowed and a pending MSG_TIME_OUT still
		// takes effect.
		mIsLoading = true;
		mUsernameTxt.clearFocus();
		mPasswordTxt.clearFocus();
		mLoadingPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏Loading<br>
	 */
	private void dismissLoading() {
		mIsLoading = false;
		// Removes the pending timeout so an earlier attempt's timer cannot end a later attempt.
		mHandler.removeMessages(MSG_TIME_OUT);
		mLoadingPanel.setVisibility(View.GONE);
	}

	/**
	 * 显示提示<br>
	 * 
	 * @param tip
	 */
	private void showTip(String tip) {
		// Each new tip scrolls back to the top and stops the dot animation before replacing the
		// text.
		mScrollView.scrollTo(0, 0);
		mHandler.removeMessages(MSG_UPDATE_ANIMATE);
		mTipTxt.setText(tip);
		boolean isSingleLine = false;
		float tipTxtLenght = mTipTxt.getPaint().measureText(tip);
		// If the measured text width reaches tip_text_width, the tip is left-aligned and slides in
		// by tip_height_2. Otherwise it is centred and slides in by tip_height_1.
		if (tipTxtLenght >= getResources().getDimensionPixelSize(R.dimen.tip_text_width)) {
			// 当文字有换行时，提示文字居左
			mTipTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			// 提示文字居中
			isSingleLine = true;
			mTipTxt.setGravity(Gravity.CENTER);
		}
		// 8 is View.GONE. The slide-in plays only when the tip was hidden, so a tip shown over
		// another one just changes its text.
		int gone = 8;
		if (mTipTxt.getVisibility() == gone) {
			mTipTxt.setVisibility(View.VISIBLE);
			TranslateAnimation animate = new TranslateAnimation(0, 0, -getResources().getDimensionPixelSize(
					isSingleLine ? R.dimen.tip_height_1 : R.dimen.tip_height_2), 0);
			animate.setInterpolator(new AccelerateDecelerateInterpolator());
			animate.setDuration(getResources().getInteger(R.integer.tip_anim_duration));
			mAnimatLayout.setAnimation(animate);
		}
	}

	/**
	 * 隐藏提示<br>
	 */
	private void hideTip() {
		mTipTxt.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//页面锁定时不能利用物理按键跳出页面
		if (mIsLoading && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 显示用户头像<br>
	 * @param url
	 */
	private void showUserAvatar(String url){
		if(Utils.isVoid(url)) {
			mUserAvatar.setVisibility(View.GONE);
		} else {
			// A new controller is made for each call. A cached avatar is shown at once; otherwise
			// the anonymous listener shows the fetched bitmap or hides the avatar view when the
			// result is null.
			final ImageController ic = new ImageController(this);
			Bitmap bitmap = ic.getCacheImage(url);
			if(bitmap != null) {
				mUserAvatar.setImageBitmap(bitmap);
			} else {
				ic.asyncGetImage(url);
				ic.addListener(new ImageController.IImageListener(){

					@Override
					public void onGetImage(ImageRequestAdapter requestAdapter, Bitmap bitmap) {
						if(bitmap!=null) {
							mUserAvatar.setImageBitmap(bitmap);
						} else {
							mUserAvatar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNetworkUnavailable() {
						
					}
					
				});
			}
		}
	}
	
	/**
	 * 发送绑定请求<br>
	 */
	private void sendBindRequest(){
		BindController bc = new BindController(this, new BindController.IBindResultListener() {
			
			@Override
			public void handleBindResult(int status) {
				// The status is posted in arg1 so handleBindResult runs on mHandler's thread.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_BIND_RESULT, status, -1, null));
			}
		});
		bc.bind(mAuthModel.getMKey());
	}
	
	private void handleBindResult(int status){
		switch(status) {
		case BIND_SUCCESS:
			showToast(R.string.login_bind_success);
			// Only a successful bind goes on to the activation check. Other statuses close loading
			// and show a toast.
			ActivateController.getInstance(this).checkActivateStatus(this);
			break;
		case BIND_ERR_ALREADY_BIND:
			dismissLoading();
			showToast(R.string.login_bind_already_binded);
			break;
		default: 
			dismissLoading();
			showToast(R.string.login_bind_bind_fail);
		}
	}
	
	private void showToast(int tipId) {
		// No toast is shown once the activity is finishing.
		if(isFinishing()){
			return;
		}
		TipHelper.showTipByLongToast(this, getString(tipId));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes any tip shown through TipHelper when the screen leaves the foreground.
		TipHelper.dismiss();
	}
}
