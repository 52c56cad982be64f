/*
 * Runs sign-up by collecting username, password, confirmation and sex, calling the SAPI register
 * helper and reacting to its event codes. Events arriving through onEvent are posted to mHandler,
 * so handleEvent runs on the main thread; doRegister also passes the helper's immediate return
 * code straight to handleEvent. Event 9 starts a dot animation driven by repeating
 * MSG_UPDATE_ANIMATE messages, which showTip cancels. On success the user is logged in, then
 * either ActivateActivity opens or, for a bind request, a bind with the intent's "mkey" runs
 * first. Event 257 detours through VerifyCodeActivity, whose result onActivityResult maps back to
 * event codes.
 */
package com.baidu.weiwenda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.sapi.IEventListener;
import com.baidu.sapi.SapiContext;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.BindController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

public class RegisterActivity extends TitleActivity implements IEventListener, CompoundButton.OnCheckedChangeListener, TextWatcher, RadioGroup.OnCheckedChangeListener {
    
    private static final int MSG_HANDLE_REGIST_EVENT = 1;
    private static final int MSG_UPDATE_ANIMATE = 2;
    private static final int MSG_BIND_RESULT = 3;
    /**
     * Result codes from BindController, compared in handleBindResult.
     */
    private static final int BIND_SUCCESS = 0;
    private static final int BIND_ERR_ALREADY_BIND = 11;
    public static final int REQUEST_VERYFYCODE = 1;
    
    private LinearLayout mAnimatLayout, mLoadingPanel;
    private EditText mUsernameTxt, mPasswordTxt, mPasswordConfirmTxt;
    private RadioGroup mRadioGroup;
    private TextView mTipTxt;
    private Button mNextBtn;
    private RadioButton mMaleRadio;
    
    /**
     * Delay between animation steps, loaded from resources in onCreate before any animation
     * message can be sent.
     */
    private int ANIMATE_DURATION;
    private int mDotCount = 3;
    /**
     * mDotCurrent cycles from 1 to mDotCount and back to 1, giving the number of dots drawn after
     * the registering text.
     */
    private int mDotCurrent = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        setupViews();
        ANIMATE_DURATION = getResources().getInteger(R.integer.dot_anim_duration);
        // The listener is removed in onDestroy and while the verification screen is open, and
        // onActivityResult adds it again.
        SapiContext.getInstance(this).getRegistHelper().addListener(this);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling animation so the handler stops posting after destroy.
        mHandler.removeMessages(MSG_UPDATE_ANIMATE);
        SapiContext.getInstance(this).getRegistHelper().removeListener(this);
    }
    
    @Override
    protected void setupViews() {
        super.setupViews();
        setTitleText(R.string.register);
        setBtnVisibility(View.GONE, View.GONE);
        mLoadingPanel = (LinearLayout) findViewById(R.id.login_panel_loading);
        mUsernameTxt = (EditText) findViewById(R.id.username);
        mPasswordTxt = (EditText) findViewById(R.id.password);
        mPasswordConfirmTxt = (EditText) findViewById(R.id.password_confirm);
        
        mUsernameTxt.addTextChangedListener(this);
        mPasswordTxt.addTextChangedListener(this);
        mPasswordConfirmTxt.addTextChangedListener(this);
        
        mAnimatLayout = (LinearLayout) findViewById(R.id.animate);
        mTipTxt = (TextView) findViewById(R.id.reg_tip);
        mNextBtn = (Button) findViewById(R.id.next);
        mNextBtn.setOnClickListener(this);
        
        mRadioGroup = (RadioGroup) findViewById(R.id.sex_check);
        mRadioGroup.setOnCheckedChangeListener(this);
        
        mMaleRadio = (RadioButton) findViewById(R.id.male);
        
        // Sets the initial Next state; the fields start empty, so it normally begins disabled.
        checkNextBtnState();
    }
    
    @Override
    protected void onCustomClick(View v) {
        switch (v.getId()) {
        case R.id.next:
            doRegister();
            break;
        }
    }
    
    private boolean isBindRequest() {
        return getIntent().getBooleanExtra("isBindRequest", false);
    }
    
    /**
     * Sex is 1 when the male button is checked and 2 otherwise. A password mismatch shows a tip
     * and focuses the confirmation field without calling the helper; otherwise the confirmation
     * text, now equal to the password, is sent.
     */
    private void doRegister() {
        String username = mUsernameTxt.getEditableText().toString();
        String password = mPasswordTxt.getEditableText().toString();
        String passwordConfirm = mPasswordConfirmTxt.getEditableText().toString();
        int sex;
        if (mMaleRadio.isChecked()) {
            sex = 1;
        } else {
            sex = 2;
        }
        if (!password.equals(passwordConfirm)) {
            showTip(getString(R.string.alert_password_confirm_different));
            mPasswordConfirmTxt.requestFocus();
        }
        else {
            int event = SapiContext.getInstance(this).getRegistHelper().doRegist(username, passwordConfirm, sex);
            handleEvent(event, null);
        }
    }
    
    @Override
    public void onEvent(int event, Object obj) {
        LogUtil.d("event = " + event);
        // arg1 carries the event code and obj its payload; arg2 is unused.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLE_REGIST_EVENT, event, -1, obj));
    }
    
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_HANDLE_REGIST_EVENT:
                int event = msg.arg1;
                Object obj = msg.obj;
                handleEvent(event, obj);
                break;
            // One animation step: at mDotCurrent 3 the increment gives 4, which exceeds mDotCount
            // and wraps to 1. The step reschedules itself, so the loop only ends when showTip or
            // onDestroy removes pending messages.
            case MSG_UPDATE_ANIMATE:
                mDotCurrent++;
                if (mDotCurrent > mDotCount) {
                    mDotCurrent = 1;
                }
                mTipTxt.setText(getTipFromDot());
                sendEmptyMessageDelayed(MSG_UPDATE_ANIMATE, ANIMATE_DURATION);
                break;
            case MSG_BIND_RESULT:
                handleBindResult(msg.arg1);
                break;
            }
        }
    };
    
    /**
     * Code 0 ends the flow, 9 shows progress, 23 and 24 focus the password field, 257 opens code
     * verification, and any other code focuses the username field after showing the tip from
     * AlertUIHelper.
     */
    private void handleEvent(int event, Object obj) {
        switch (event) {
        case 0: // success
            dismissLoading();
            showTip(getString(R.string.register_success));
            doSuccess();
            break;
        case 9: // tip
            showRegistTip();
            showLoading();
            break;
        case 23:
        case 24:
            enableEdit();
            showTip(AlertUIHelper.getTip(this, event));
            mPasswordTxt.requestFocus();
            break;
        case 257:
            showTip(AlertUIHelper.getTip(this, event));
            // The listener is detached while verification runs so this screen handles no helper
            // events meanwhile; it is reattached in onActivityResult.
            SapiContext.getInstance(this).getRegistHelper().removeListener(this);
            Intent i = new Intent(this, VerifyCodeActivity.class);
            i.putExtra("from", "register");
            startActivityForResult(i, REQUEST_VERYFYCODE);
            break;
        default:
            enableEdit();
            showTip(AlertUIHelper.getTip(this, event));
            mUsernameTxt.requestFocus();
            break;
        }
    }
    
    private void showLoading() {
        mUsernameTxt.clearFocus();
        mPasswordTxt.clearFocus();
        mPasswordConfirmTxt.clearFocus();
        mLoadingPanel.setVisibility(View.VISIBLE);
    }
    
    private void dismissLoading() {
        mLoadingPanel.setVisibility(View.GONE);
    }
    
    /**
     * RESULT_OK is set before branching. In the bind case the screen stays open until
     * handleBindResult sees success.
     */
    private void doSuccess() {
        LoginHelper.loginSuccess(this);
        setResult(RESULT_OK);
        
        if (isBindRequest()) {
            sendBindRequest();
        } else {
            gotoActivateActivity();
            finish();
        }
    }
    
    private void gotoActivateActivity() {
        Intent i = new Intent(this, ActivateActivity.class);
        i.putExtra("from", "register");
        startActivity(i);
    }
    
    private void sendBindRequest() {
        BindController controller = new BindController(this, new BindController.IBindResultListener() {
            @Override
            public void handleBindResult(int result) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_BIND_RESULT, result, -1, null));
            }
        });
        // Without an "mkey" extra no bind is attempted, so the screen stays open after
        // registration.
        String mkey = getIntent().getStringExtra("mkey");
        if (mkey == null) {
            LogUtil.e("#########", "send bind request failed: mkey is null.");
        } else {
            controller.bind(mkey);
        }
    }
    
    /**
     * Only success opens ActivateActivity and finishes; for an already-bound account or any other
     * code a toast is shown and the screen stays.
     */
    private void handleBindResult(int result) {
        switch (result) {
            case BIND_SUCCESS:
                showToast(R.string.login_bind_success);
                gotoActivateActivity();
                finish();
                break;
            case BIND_ERR_ALREADY_BIND:
                showToast(R.string.login_bind_already_binded);
                break;
            default:
                showToast(R.string.login_bind_bind_fail);
                break;
        }
    }
    
    /**
     * showTip cancels pending animation steps, so the first step must be scheduled after it, as
     * here.
     */
    private void showRegistTip() {
        showTip(getTipFromDot());
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_ANIMATE, ANIMATE_DURATION);
    }
    
    /**
     * Always appends mDotCount characters, padding with spaces. Example: mDotCount 3 and
     * mDotCurrent 2 give the registering text plus two dots and one space, so the text length
     * stays constant.
     */
    private String getTipFromDot() {
        String tip = getString(R.string.registering);
        String dot = getString(R.string.dot);
        for (int i = 0; i < mDotCount; i++) {
            if (i < mDotCurrent) {
                tip += dot;
            } else {
                tip += " ";
            }
        }
        return tip;
    }
    
    /**
     * Any tip stops the dot animation. Text at least tip_text_width wide is left-aligned and
     * treated as two lines; shorter text is centered. A slide-in from the one- or two-line tip
     * height plays only when the tip goes from GONE to visible.
     */
    private void showTip(String tip) {
        mHandler.removeMessages(MSG_UPDATE_ANIMATE);
        mTipTxt.setText(tip);
        // 设置tip显示
        float textWidth = mTipTxt.getPaint().measureText(tip);
        boolean isSingleLine = true;
        if (textWidth >= getResources().getDimensionPixelSize(R.dimen.tip_text_width)) {
            mTipTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            isSingleLine = false;
        } else {
            mTipTxt.setGravity(Gravity.CENTER);
            isSingleLine = true;
        }
        if (mTipTxt.getVisibility() == View.GONE) {
            mTipTxt.setVisibility(View.VISIBLE);
            TranslateAnimation tipIn = new TranslateAnimation(0, 0, -getResources().getDimensionPixelSize(
                    isSingleLine ? R.dimen.tip_height_1 : R.dimen.tip_height_2), 0);
            tipIn.setInterpolator(new AccelerateDecelerateInterpolator());
            tipIn.setDuration(getResources().getInteger(R.integer.tip_anim_duration));
            mAnimatLayout.setAnimation(tipIn);
        }
        
    }
    
    private void enableEdit() {
        mLoadingPanel.setVisibility(View.GONE);
    }
    
    /**
     * The listener is reattached whatever the request. For verification, RESULT_OK replays
     * success, a cancel is handled as event 13 through the default branch, and result code 2
     * replays the "regist_event" extra, which defaults to 0, the success code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SapiContext.getInstance(this).getRegistHelper().addListener(this);
        if (requestCode == REQUEST_VERYFYCODE) {
            switch (resultCode) {
            case RESULT_OK:
                handleEvent(0, null);
                setResult(RESULT_OK);
                break;
            case RESULT_CANCELED:
                handleEvent(13, null);
                break;
            case 2:
                int event = data.getIntExtra("regist_event", 0);
                handleEvent(event, null);
                break;
            default:
                break;
            }
        }
    }

    /**************  add listener implements  **********************/
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }


    /**
     * Each text change in any of the three fields re-evaluates the Next button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkNextBtnState();
        
    }
    
    /**
     * Next is enabled only when all three fields are non-void per Utils.isVoid; the shadow is
     * white when disabled and dark gray when enabled.
     */
    private void checkNextBtnState() {
        if (Utils.isVoid(mUsernameTxt.getEditableText().toString()) ||
                Utils.isVoid(mPasswordTxt.getEditableText().toString()) ||
                Utils.isVoid(mPasswordConfirmTxt.getEditableText().toString())) {
            mNextBtn.setEnabled(false);
            mNextBtn.setShadowLayer(0.3f, 1f, 1f, getResources().getColor(android.R.color.white));
        } else {
            mNextBtn.setEnabled(true);
            mNextBtn.setShadowLayer(0.3f, 1f, 1f, getResources().getColor(android.R.color.darker_gray));
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.d("male ischecked = " + mMaleRadio.isChecked());
        
    }
    
    /**
     * Toasts are skipped once the activity is finishing.
     */
    private void showToast(int resId) {
        if (!isFinishing()) {
            TipHelper.showTipByLongToast(this, getString(resId));
        }
    }

    /**
     * Dismisses any tip TipHelper shows when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TipHelper.dismiss();
    }
}
