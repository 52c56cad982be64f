/*
 * Runs the verification-code step of a register or login flow. It shows a code image held by
 * SapiContext, lets the user type the code, and submits it through the register or login helper,
 * chosen by the "from" extra of the starting intent. Each helper call returns an event code, and
 * later events come through onEvent, which posts them to mHandler so they reach handleVerifyEvent
 * on the main thread. Code 0 finishes with RESULT_OK, code 9 shows a loading panel with a timeout,
 * a few codes show a tip, and any other code finishes with RESULT_FAIL carrying the code.
 */
package com.baidu.weiwenda.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sapi.IEventListener;
import com.baidu.sapi.SapiContext;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.utils.LogUtil;

public class VerifyCodeActivity extends TitleActivity implements IEventListener, TextWatcher {

    /**
     * In the failure result both keys carry the same event code, so a caller can read either one.
     */
    public static final String KEY_REGIST_EVENT = "regist_event";
    public static final String KEY_LOGIN_EVENT = "login_event";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;


    /**
     * Message codes for mHandler: a forwarded helper event, one step of the dot animation, and the
     * loading timeout.
     */
    private static final int MSG_HANDLE_REGIST_EVENT = 1;
    private static final int MSG_UPDATE_ANIMATE = 2;
    private static final int MSG_TIME_OUT = 3;

    private ImageView mVerifyCodeImg = null;
    private Button mRegistBtn = null;
    private EditText mVerifyCodeTxt = null;
    private Button mChangePictrueBtn = null;
    private LinearLayout mLoadingPanel;
    private TextView mLoadingTxt;
    /**
     * mDotCurrent runs from 1 to mDotCount and tells getTipFromDot how many dots to draw.
     */
    private int mDotCount = 3, mDotCurrent = 1;
    /**
     * True between showLoading and dismissLoading. onKeyDown reads it to swallow Back.
     */
    private boolean mIsLoading = false;
    private LinearLayout mAnimatLayout;
    private TextView mTipTxt;
    private int mAnimateDuration;
    private ScrollView mScrollView;

    /**
     * Pads the tip to mDotCount extra characters: mDotCurrent copies of the dot string, then
     * spaces. With counts 3 and 2, "Wait" becomes "Wait", two dots and one space.
     */
    private String getTipFromDot(String tip) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("VerifycodeActivity");
        setContentView(R.layout.verifycode);

        // finish() only marks the activity to close, so onCreate still goes on to setupViews.
        if (SapiContext.getInstance(this).getVerifyCodeDrawable() == null) {
            finish();
        }
        mAnimateDuration = getResources().getInteger(R.integer.dot_anim_duration);
        setupViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the listeners added in onCustomClick in case no ending event or timeout has
        // removed them.
        SapiContext.getInstance(this).getRegistHelper().removeListener(this);
        SapiContext.getInstance(this).getLoginHelper().removeListener(this);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        LogUtil.d("setupViews");

        setTitleText(R.string.input_the_verify_code);
        // The bar's side buttons are hidden, because this screen submits through its own finish
        // button.
        setBtnVisibility(View.GONE, View.GONE);

        mVerifyCodeTxt = (EditText) findViewById(R.id.verfycode_txt);
        mVerifyCodeTxt.addTextChangedListener(this);

        mLoadingPanel = (LinearLayout) findViewById(R.id.login_panel_loading);
        mLoadingTxt = (TextView) findViewById(R.id.login_panel_txt);

        mRegistBtn = (Button) findViewById(R.id.finish_button);
        // These buttons use the inherited listener. Since they are not part of the title bar,
        // onClick passes them to onCustomClick.
        mRegistBtn.setOnClickListener(this);

        mVerifyCodeImg = (ImageView) findViewById(R.id.verfycode_img);
        mVerifyCodeImg.setBackgroundDrawable(SapiContext.getInstance(this).getVerifyCodeDrawable());

        mChangePictrueBtn = (Button) findViewById(R.id.change_picture_btn);
        mChangePictrueBtn.setOnClickListener(this);
        mAnimatLayout = (LinearLayout) findViewById(R.id.animate);
        mTipTxt = (TextView) findViewById(R.id.tip);
        mScrollView = (ScrollView) findViewById(R.id.scroll);

        // Sets the initial enabled state before any text change triggers a check.
        checkRegistBtnState();
    }

    private void handleEvent(int event, Object obj) {
        handleVerifyEvent(event, obj, false);
    }

    private void doAfterVerifyAction(boolean dismissLoading, int resId,
            boolean removeListener,
            View v) {
        doAfterVerifyAction(dismissLoading, getString(resId), removeListener, v);
    }

    /**
     * Shared ending for a verify step, in this order: unregister from both helpers, hide the
     * loading panel (which also cancels the timeout), show the tip if it is not void, then move
     * focus, for example back to the code field after a wrong code.
     */
    private void doAfterVerifyAction(boolean dismissLoading,
            String tip,
            boolean removeListener,
            View v) {
        if (removeListener) {
            SapiContext.getInstance(this).getLoginHelper().removeListener(this);
            SapiContext.getInstance(this).getRegistHelper().removeListener(this);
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

    boolean isSingleLine(String tip) {
        float textWidth = mTipTxt.getPaint().measureText(tip);
        return !(textWidth >= getResources().getDimensionPixelSize(R.dimen.tip_text_width));
    }

    // Event codes come from the SAPI register/login helpers
    private void handleVerifyEvent(int event, Object obj, boolean isRefresh) {
        switch (event) {
            case 0:
                doAfterVerifyAction(true, null, true, null);
                setResult(RESULT_OK);
                finish();
                break;

            case 6:
                doAfterVerifyAction(true, R.string.alert_verifycode_error,
                        true, mVerifyCodeTxt);
                break;

            // obj is taken as the new code image. When the event comes from a direct helper call,
            // obj is null and the image background is cleared.
            case 257:
                doAfterVerifyAction(true, R.string.alert_verifycode_need,
                        true, mVerifyCodeTxt);
                Drawable drawable = (Drawable) obj;
                mVerifyCodeImg.setBackgroundDrawable(drawable);
                break;

            case 8:
                doAfterVerifyAction(true, R.string.alert_network_unavailable,
                        true, null);
                break;

            case 9:
                LogUtil.d("verify", "isRefresh: " + isRefresh);
                showLoading();
                if (isRefresh) {
                    showTip(getString(R.string.refreshing_verifycode));
                } else if (isFromRegister()) {
                    showTip(getString(R.string.registering));
                } else {
                    showTip(getString(R.string.logining));
                }
                // If nothing ends the wait within 15000 ms, MSG_TIME_OUT fires. dismissLoading
                // removes this message first when a result arrives.
                mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 15000);
                // The result arrives later through onEvent. The listeners, added in onCustomClick,
                // stay registered until an ending event, the timeout, or onDestroy.
                break;

            // Any code not listed above ends the screen with RESULT_FAIL, with the code under both
            // extras.
            default:
                doAfterVerifyAction(true, null, true, null);
                Intent intent = new Intent();
                intent.putExtra(KEY_REGIST_EVENT, event);
                intent.putExtra(KEY_LOGIN_EVENT, event);
                setResult(RESULT_FAIL, intent);
                finish();
                break;
        }

    }

    private boolean isFromRegister() {
        // Only the exact value "register" selects the register helper. A missing extra means
        // login.
        return "register".equals(getIntent().getStringExtra("from"));
    }

    private void checkRegistBtnState() {
        // Submitting is disabled while Utils.isVoid reports the field as void, and the text shadow
        // color changes to mark the state.
        if (Utils.isVoid(mVerifyCodeTxt.getEditableText().toString())) {
            mRegistBtn.setEnabled(false);
            mRegistBtn.setShadowLayer(0.3f, 1f, 1f, getResources().getColor(android.R.color.white));
        } else {
            mRegistBtn.setEnabled(true);
            mRegistBtn.setShadowLayer(0.3f, 1f, 1f,
                    getResources().getColor(android.R.color.darker_gray));
        }
    }

    @Override
    protected void onCustomClick(View v) {
        // Listens before the request starts, so that a quick answer finds this screen listening.
        SapiContext.getInstance(this).getRegistHelper().addListener(this);
        SapiContext.getInstance(this).getLoginHelper().addListener(this);
        // Every click re-adds the listeners. The change-picture button refreshes the image, and
        // the finish button submits the typed code.
        switch (v.getId()) {
            case R.id.change_picture_btn:
                doRefreshVerifyCode();
                break;

            case R.id.finish_button:
                if (isFromRegister()) {
                    doVerifyRegister();
                } else {
                    doVerifyLogin();
                }
                break;

            default:
                break;
        }
    }

    private void doVerifyRegister() {
        String verifyCode = mVerifyCodeTxt.getEditableText().toString();
        // Hiding the tip first lets the next showTip slide it in again, since showTip animates
        // only from GONE.
        hideTip();
        int event = SapiContext.getInstance(this).getRegistHelper().doVerifyRegist(verifyCode);
        handleEvent(event, null);
    }

    private void doVerifyLogin() {
        String verifyCode = mVerifyCodeTxt.getEditableText().toString();
        int event = SapiContext.getInstance(this).getLoginHelper().doVerifyLogin(verifyCode);
        handleEvent(event, null);
    }

    private void doRefreshVerifyCode() {
        int event;
        if (isFromRegister()) {
            event = SapiContext.getInstance(this).getRegistHelper().doRefreshVerifyCodeImg();
        } else {
            event = SapiContext.getInstance(this).getLoginHelper().doRefreshVerifyCodeImg();
        }
        LogUtil.d("refresh verify code:" + event);
        // Passing isRefresh as true makes event 9 show the refreshing tip instead of the
        // registering or logging-in one.
        handleVerifyEvent(event, null, true);
    }

    @Override
    public void onEvent(int event, Object obj) {
        // The event code travels in arg1 and obj is passed unchanged. mHandler was created with
        // the activity, so it handles the message on the main thread.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLE_REGIST_EVENT, event, -1, obj));
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_REGIST_EVENT:
                    int event = msg.arg1;
                    Object obj = msg.obj;
                    handleEvent(event, obj);
                    break;
                // Advances the dot count, wrapping past mDotCount back to 1, redraws msg.obj with
                // dots as the tip, and reposts itself every mAnimateDuration ms until showTip
                // removes pending animation messages.
                case MSG_UPDATE_ANIMATE:
                    mDotCurrent++;
                    if (mDotCurrent > mDotCount) {
                        mDotCurrent = 1;
                    }
                    mTipTxt.setText(getTipFromDot(msg.obj.toString()));
                    sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_ANIMATE, msg.obj),
                            mAnimateDuration);
                    break;
                case MSG_TIME_OUT:
                    // Treated like a failure: the listeners are removed, so a late answer from a
                    // helper no longer reaches this screen.
                    doAfterVerifyAction(true, R.string.alert_verify_time_out, true, null);
                    break;
            }
        }
    };

    private void showLoading() {
        mIsLoading = true;
        mVerifyCodeTxt.clearFocus();
        mLoadingPanel.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mHandler.removeMessages(MSG_TIME_OUT);
        mIsLoading = false;
        mLoadingPanel.setVisibility(View.GONE);
    }

    /**
     * Scrolls to the top so the tip is in view, and stops any running dot animation before setting
     * the text.
     */
    private void showTip(String tip) {
        mScrollView.scrollTo(0, 0);
        mHandler.removeMessages(MSG_UPDATE_ANIMATE);
        mTipTxt.setText(tip);
        boolean isSingleLine = true;
        float textWidth = mTipTxt.getPaint().measureText(tip);
        // Text at least tip_text_width wide is left aligned and counted as two lines. Shorter text
        // is centered on one line.
        if (textWidth >= getResources().getDimensionPixelSize(R.dimen.tip_text_width)) {
            mTipTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            isSingleLine = false;
        } else {
            mTipTxt.setGravity(Gravity.CENTER);
            isSingleLine = true;
        }

        // Only a hidden tip slides in, with the layout moving from minus the one-line or two-line
        // tip height down to its place. An already visible tip just changes its text.
        if (mTipTxt.getVisibility() == View.GONE) {
            mTipTxt.setVisibility(View.VISIBLE);
            int fromY = -getResources().getDimensionPixelSize(
                    isSingleLine ? R.dimen.tip_height_1 : R.dimen.tip_height_2);
            TranslateAnimation tipIn = new TranslateAnimation(0, 0, fromY, 0);
            tipIn.setInterpolator(new AccelerateDecelerateInterpolator());
            tipIn.setDuration(getResources().getInteger(R.integer.tip_anim_duration));
            mAnimatLayout.setAnimation(tipIn);
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed while loading, so the screen stays open until a result, the timeout or
        // a pause ends the wait.
        if (mIsLoading && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideTip() {
        mTipTxt.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-checks the submit button on every edit.
        checkRegistBtnState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing hides the panel and cancels the timeout, but the helper listeners stay
        // registered until an ending event or onDestroy.
        dismissLoading();
    }
}
