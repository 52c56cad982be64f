/*
 * Collects a real name, email and age stage, checks them, and submits them through the
 * ActivateController singleton, then reacts to its callbacks. Tapping the age image or text opens
 * a list dialog whose chosen index becomes ageStage; the finish button runs doFinish, which shows
 * the loading panel, posts a 15-second timeout message and registers this activity as listener.
 * The four controller callbacks only post messages to mHandler, so every result is handled on the
 * thread that created the handler. Each outcome passes through doAfterActivateAction, which
 * cancels the timeout, removes the listener, hides loading and shows a tip in a bar that slides in
 * from above when it was hidden.
 */
package com.baidu.weiwenda.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.ActivateController;
import com.baidu.weiwenda.model.ActivateModel;

/**
 * 页面：提交登录信息页
 */
public class ActivateActivity extends TitleActivity implements ActivateController.IActivateListener,
		AdapterView.OnItemClickListener, TextWatcher {
	// 提示动画
	private static final int MSG_UPDATE_ANIMATE = 2;
	// 激活成功
	private static final int MSG_ACTIVATED = 3;
	// 激活失败
	private static final int MSG_INACTIVATED = 4;
	// 网络错误
	private static final int MSG_NETWORK_EXCEPTION = 5;
	// 服务错误
	private static final int MSG_SERVER_FAILURE = 6;
	// 邮箱已存在
	private static final int MSG_EMAIL_EXISTS = 7;
	// 提交超时
	private static final int MSG_TIME_OUT = 8;
	// 提示条
	private TextView mTipTxt;
	/**
	 * Receives the slide-in animation that showTip starts when the tip goes from hidden to
	 * visible.
	 */
	private LinearLayout mAnimatLayout;
	private ScrollView mScrollView;
	// 加载
	private LinearLayout mLoadingPanel;
	private TextView mLoadingTxt;
	// 输入
	private EditText mRealNameEditTxt;
	private EditText mEmailEditTxt;
	private ImageView mAgeImg;
	private TextView mAgeTxt;
	private Button mFinishButton;
	private ListView mListView;
	// 年龄阶段列表
	private String[] ageStringArray;
	private AlertDialog mAlertDialog;
	/**
	 * Delay in milliseconds used by the handler to re-post MSG_UPDATE_ANIMATE.
	 */
	private int mAnimateDuration;
	private String name;
	private String email;
	/**
	 * -1 means no age chosen yet, which hasInputNull rejects; otherwise a position in
	 * ageStringArray.
	 */
	private int ageStage = -1;
	/**
	 * True from showLoading until dismissLoading; while true, onKeyDown swallows the back key.
	 */
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate);
		setupViews();
	}

	/**
	 * Any "from" value other than "register", including a missing extra, is treated as the login
	 * flow for title, success text and timeout tip.
	 */
	private boolean isFromRegister() {
		return "register".equals(getIntent().getStringExtra("from"));
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleText(isFromRegister() ? R.string.register : R.string.login);
		setBtnVisibility(View.GONE, View.GONE);
		mRealNameEditTxt = (EditText) findViewById(R.id.activate_input_realname);
		mEmailEditTxt = (EditText) findViewById(R.id.activate_input_email);
		mRealNameEditTxt.addTextChangedListener(this);
		mEmailEditTxt.addTextChangedListener(this);
		mFinishButton = (Button) findViewById(R.id.activate_btn_finish);
		mAgeImg = (ImageView) findViewById(R.id.activate_img_age);
		// onCustomClick below dispatches these clicks by view id.
		mAgeImg.setOnClickListener(this);
		mAgeTxt = (TextView) findViewById(R.id.activate_text_age);
		mAgeTxt.setOnClickListener(this);
		mFinishButton.setOnClickListener(this);
		ageStringArray = getResources().getStringArray(R.array.age_stage_array);
		mAnimateDuration = getResources().getInteger(R.integer.dot_anim_duration);
		mAnimatLayout = (LinearLayout) findViewById(R.id.animate);
		mTipTxt = (TextView) findViewById(R.id.tip);
		mLoadingPanel = (LinearLayout) findViewById(R.id.login_panel_loading);
		mLoadingTxt = (TextView) findViewById(R.id.login_panel_txt);
		mScrollView = (ScrollView) findViewById(R.id.scroll);
	}

	@Override
	protected void onCustomClick(View v) {
		switch (v.getId()) {
			case R.id.activate_img_age:
			case R.id.activate_text_age:
				showAgeStageDialog();
				break;
			case R.id.activate_btn_finish:
				doFinish();
				break;
			default:
				break;
		}
	}

	private View getAgeDialogView() {
		View layout = null;
		layout = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
		TextView txtTitle = (TextView) layout.findViewById(R.id.dialog_list_title);
		txtTitle.setText(R.string.dialog_title_age);
		// A new list is inflated each time the dialog opens and replaces the previous mListView,
		// each with this activity as item listener.
		mListView = (ListView) layout.findViewById(R.id.dialog_list);
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
				R.layout.dialog_list_item, ageStringArray);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(this);
		return layout;
	}

	/**
	 * 展示年龄阶段对话框
	 */
	private void showAgeStageDialog() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		int width = d.getWidth();
		// The dialog is shown first and its content then replaced by the inflated list. Its window
		// is then pinned 88 px below the top and sized to 92% of the screen width, e.g. 480 px
		// gives (int) 441.6 = 441 px.
		mAlertDialog = new AlertDialog.Builder(this).show();
		mAlertDialog.setContentView(getAgeDialogView());

		WindowManager.LayoutParams p = mAlertDialog.getWindow().getAttributes();
		p.gravity = Gravity.TOP;
		p.y = 88;
		mAlertDialog.getWindow().setAttributes(p);
		mAlertDialog.getWindow().setLayout((int) (width * 0.92), p.height);
	}

	private void doFinish() {
		name = mRealNameEditTxt.getText().toString();
		email = mEmailEditTxt.getText().toString();
		if (checkInputValid()) {
			showLoading();
			hideTip();
			// If no callback arrives within 15000 ms, MSG_TIME_OUT hides loading, removes the
			// listener and shows the timeout tip; any earlier result removes this pending message.
			mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 15000);
			ActivateModel model = new ActivateModel(name, email, ageStage);
			ActivateController.getInstance(this).activate(model);
			ActivateController.getInstance(this).addListener(this);
		}
	}

	/**
	 * 检查输入不能为空 并弹框提示
	 * 
	 * @return
	 */
	private boolean hasInputNull() {
		// Checks run in order and stop at the first failure, so only one tip shows: empty name,
		// name under 2 characters (e.g. "A"), empty email, then no age chosen.
		if (Utils.isVoid(mRealNameEditTxt.getText().toString())) {
			showTip(getString(R.string.activate_alert_realname));
			return true;
		} else if (mRealNameEditTxt.getText().toString().length() < 2) {
			showTip(getString(R.string.activate_alert_realname_short));
			return true;
		} else if (Utils.isVoid(mEmailEditTxt.getText().toString())) {
			showTip(getString(R.string.activate_alert_email));
			return true;
		} else if (ageStage == -1) {
			showTip(getString(R.string.activate_alert_age));
			return true;
		}
		return false;
	}

	/**
	 * 检查用户输入
	 * 
	 * @return
	 */
	private boolean checkInputValid() {
		// Short-circuit keeps checkEmail from running, and from replacing the tip, when a field is
		// already missing.
		return !hasInputNull() && checkEmail();
	}

	/**
	 * 检查邮箱是否有效
	 * 
	 * @return
	 */
	private boolean checkEmail() {
		// Relies on doFinish having copied the email field into email before validation.
		if (Utils.validateEmail(email)) {
			return true;
		} else {
			showTip(getString(R.string.activate_alert_email_format));
			return false;
		}
	}

	@Override
	public void onActivated(boolean isSuccess) {
		// Callbacks only post messages, so all view changes happen in mHandler.
		if (isSuccess) {
			mHandler.sendEmptyMessage(MSG_ACTIVATED);
		} else {
			mHandler.sendEmptyMessage(MSG_INACTIVATED);
		}
	}

	@Override
	public void onEmailExists() {
		mHandler.sendEmptyMessage(MSG_EMAIL_EXISTS);
	}

	@Override
	public void onNetworkUnavailable() {
		mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
	}

	@Override
	public void onServerFailure() {
		mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes ageStringArray directly because the adapter was built from that
		// array.
		ageStage = position;
		mAgeTxt.setText(ageStringArray[position]);
		// The new text colour and shadow mark the age field as filled in.
		mAgeTxt.setTextColor(getResources().getColor(R.color.text_color2));
		mAgeTxt.setShadowLayer(0.1f, 0f, 0f, getResources().getColor(R.color.input_hint_color));
		mAlertDialog.dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void doAfterActivateAction(boolean dismissLoading, int id,
			boolean removeActivateListener, View view) {
		// Resolves the string resource and delegates to the String overload.
		doAfterActivateAction(dismissLoading, getString(id), removeActivateListener, view);
	}

	/**
	 * The success path passes a null tip so no tip is shown; a non-null view gets focus, as the
	 * email field does when the email already exists.
	 */
	private void doAfterActivateAction(boolean dismissLoading, String tip,
			boolean removeActivateListener, View view) {
		// 请求已有结果，取消超时提示
		mHandler.removeMessages(MSG_TIME_OUT);
		if (removeActivateListener) {
			ActivateController.getInstance(this).removeListener(this);
		}
		if (dismissLoading) {
			dismissLoading();
		}
		if (!Utils.isVoid(tip)) {
			showTip(tip);
		}
		if (view != null)
			view.requestFocus();
	}

	private void showLoading() {
		mIsLoading = true;
		// Clears focus from both inputs as the loading panel appears.
		mEmailEditTxt.clearFocus();
		mRealNameEditTxt.clearFocus();
		mLoadingPanel.setVisibility(View.VISIBLE);
	}

	private void dismissLoading() {
		mIsLoading = false;
		mLoadingPanel.setVisibility(View.GONE);
	}

	private void showTip(String tip) {
		// 滚动到顶部显示提示
		mScrollView.scrollTo(0, 0);
		// Stops the MSG_UPDATE_ANIMATE cycle that the handler keeps re-posting.
		mHandler.removeMessages(MSG_UPDATE_ANIMATE);
		mTipTxt.setText(tip);
		// 按文字宽度判断提示是否单行显示
		float retractWidth = mTipTxt.getPaint().measureText(tip);
		boolean isOneLine = false;
		// Text narrower than tip_text_width is centred and animates from tip_height_1 above; wider
		// text is left-aligned and starts from tip_height_2.
		if (retractWidth < getResources().getDimensionPixelSize(R.dimen.tip_text_width)) {
			mTipTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			isOneLine = true;
		} else {
			mTipTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			isOneLine = false;
		}
		// Only a hidden tip animates; a visible one just has its text replaced. doFinish hides the
		// tip, so the first tip after each submission slides in again.
		if (mTipTxt.getVisibility() == View.GONE) {
			mTipTxt.setVisibility(View.VISIBLE);
			TranslateAnimation topTranslateAnimation = new TranslateAnimation(0, 0,
					-getResources().getDimensionPixelSize(
							isOneLine ? R.dimen.tip_height_1 : R.dimen.tip_height_2), 0);
			topTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			topTranslateAnimation.setDuration(getResources().getInteger(
					R.integer.tip_anim_duration));
			mAnimatLayout.setAnimation(topTranslateAnimation);
		}
	}

	private void hideTip() {
		mTipTxt.setVisibility(View.GONE);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_ANIMATE:
					// Re-posts itself every mAnimateDuration ms until showTip removes it.
					sendEmptyMessageDelayed(MSG_UPDATE_ANIMATE, mAnimateDuration);
					break;
				case MSG_ACTIVATED:
					// On success the loading panel stays up with its text switched to the success
					// message while MainTabActivity starts with from=activate; RESULT_OK is set
					// before finish.
					doAfterActivateAction(false, null, true, null);
					mLoadingTxt.setText(isFromRegister() ? R.string.register_success
							: R.string.login_success);
					Intent intent = new Intent(ActivateActivity.this, MainTabActivity.class);
					intent.putExtra("from", "activate");
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
					break;
				case MSG_INACTIVATED:
					doAfterActivateAction(true, R.string.alert_activate_failure, true, null);
					break;
				case MSG_EMAIL_EXISTS:
					doAfterActivateAction(true, R.string.alert_activate_email_exists, true,
							mEmailEditTxt);
					break;
				case MSG_NETWORK_EXCEPTION:
					doAfterActivateAction(true, R.string.alert_network_unavailable, true, null);
					break;
				case MSG_SERVER_FAILURE:
					doAfterActivateAction(true, R.string.server_error, true, null);
					break;
				case MSG_TIME_OUT:
					doAfterActivateAction(true, isFromRegister() ? R.string.alert_register_time_out
							: R.string.alert_login_time_out, true, null);
					break;
				default:
					break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while a request is pending; other keys and back at other times go
		// to the superclass.
		if (mIsLoading && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
