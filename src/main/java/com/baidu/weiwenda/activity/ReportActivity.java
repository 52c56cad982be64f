/*
 * Lets the user report a question, whose id is read from the Intent extra "qid". Three
 * CheckedTextViews act as one exclusive choice that sets mType to 0, 1 or 2, and an optional text
 * field adds detail. Commit builds a ReportDataModel, hands it to SubmitController with a result
 * callback, and posts a 15-second timeout message. Whichever arrives first wins. The result
 * callback cancels the timeout, hides the loading view, shows a toast and finishes on result 0.
 * The timeout hides the loading view, shows a toast and calls stopReport. onDestroy tears down the
 * loading view, the pending submit and the timer.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.SubmitController;
import com.baidu.weiwenda.model.ReportDataModel;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;
import com.baidu.weiwenda.widget.LoadingTextView;

/**
 * Description: 举报界面
 */
public class ReportActivity extends Activity implements View.OnClickListener {

    private MyLogger mLogger = MyLogger.getLogger("ReportActivity");

    private CheckedTextView mCtvNouse;
    private CheckedTextView mCtvSex;
    private CheckedTextView mCtvOther;
    private EditText mReportInfo;
    private Button mCommintBtn;

    private View mLoadingLayout;
    private ProgressBar mLoadingProgress;
    private LoadingTextView mLoadingTextview;

    /**
     * Stays -1 when the Intent has no "qid" extra, and commitReport does nothing while it is
     * negative.
     */
    long mQid = -1;
    SubmitController mSubmitController;

    /**
     * Report category sent to the server: 0, 1 or 2, in the order of the three category views. The
     * default 0 matches the view checked in setupViews.
     */
    int mType = 0;

    // 提交超时
    private final int MSG_TIMEOUT = 0;

    // 封装Handler类来处理消息
    private final Handler mHandler = new Handler() {
        // Arrives only if the result callback has not removed the message first. stopReport then
        // asks the controller to abandon the submission.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    mLogger.d("++++handleMessage,MSG_TIMEOUT");
                    unShowLoadingView();
                    showToast("网络超时，提交失败");
                    stopReport();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mLogger.d("+++onCreate!!");
        // -1 is the default used when the extra is missing.
        mQid = getIntent().getLongExtra("qid", -1);
        mSubmitController = SubmitController.newInstance(this);
        // requestWindowFeature must come before setContentView; calling it later throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_report);
        setupViews();
    }

    @Override
    public void onDestroy() {
        // Cancelling the submit and the timeout here keeps neither a toast nor finish from running
        // after the activity is gone.
        super.onDestroy();
        unShowLoadingView();
        stopReport();
        removeTimerCheck();
    }

    private void setupViews() {
        setupTitle();
        setupLoadingView();
        // setupLoadingView has to run first, because unShowLoadingView returns early while
        // mLoadingLayout is null.
        unShowLoadingView();

        mCtvNouse = (CheckedTextView)findViewById(R.id.report_category_nouse);
        mCtvNouse.setOnClickListener(this);
        mCtvNouse.setChecked(true);
        mType = 0;

        mCtvSex = (CheckedTextView)findViewById(R.id.report_category_sex);
        mCtvSex.setOnClickListener(this);

        mCtvOther = (CheckedTextView)findViewById(R.id.report_category_other);
        mCtvOther.setOnClickListener(this);

        mReportInfo = (EditText)findViewById(R.id.report_extra_info);

        mCommintBtn = (Button)findViewById(R.id.btn_report_commit);
        mCommintBtn.setOnClickListener(this);
    }

    protected TextView mTitle;

    protected ImageView mLeftImage;

    protected ImageView mRightImage;

    private void setupTitle() {
        // 设置中间标题
        mTitle = (TextView)findViewById(R.id.titlebar_common_middle_text);
        mTitle.setText(R.string.report_title);
        mTitle.setVisibility(View.VISIBLE);

        // 设置左边按钮是图片
        mLeftImage = (ImageView)findViewById(R.id.titlebar_common_left_image);
        mLeftImage.setVisibility(View.INVISIBLE);

        // 设置右边按钮是图片
        mRightImage = (ImageView)findViewById(R.id.titlebar_common_right_image);
        mRightImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        mLogger.d("!!onClick");

        // Any other source is treated as a category view. toggle casts it to CheckedTextView, so
        // only the three categories and the commit button use this listener.
        if (v == mCommintBtn) {
            commitReport();
        } else {
            toggle(v);
        }
    }

    private void toggle(View view) {
        CheckedTextView ctv = (CheckedTextView)view;
        // Tapping the already checked category does nothing, so exactly one category stays checked
        // at any time.
        if (!ctv.isChecked()) {

            if (view == mCtvNouse) {
                mType = 0;
                mCtvNouse.setChecked(true);
                mCtvSex.setChecked(false);
                mCtvOther.setChecked(false);
            }

            if (view == mCtvSex) {
                mType = 1;
                mCtvSex.setChecked(true);
                mCtvNouse.setChecked(false);
                mCtvOther.setChecked(false);
            }

            if (view == mCtvOther) {
                mType = 2;
                mCtvOther.setChecked(true);
                mCtvSex.setChecked(false);
                mCtvNouse.setChecked(false);
            }
        }
    }

    /**
     * Hides the keyboard opened by the text field before the loading view covers the screen.
     */
    private void hideSoftKeyboard() {
        if (mReportInfo != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mReportInfo.getWindowToken(), 0);
            }
        }
    }

    private void setupLoadingView() {
        mLoadingLayout = findViewById(R.id.loading_container);
        mLoadingProgress = (ProgressBar)findViewById(R.id.loading_progressbar);
        mLoadingTextview = (LoadingTextView)findViewById(R.id.loading_textview);
    }

    private void showLoadingView(String loadingInfo) {
        mLogger.d("++showLoadingView,!!");
        if (mLoadingLayout == null) {
            return;
        }

        // Visibility is changed only when it differs; the same holds in unShowLoadingView.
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

    private void unShowLoadingView() {
        mLogger.d("++unShowLoadingView,!!:");
        if (mLoadingLayout == null) {
            return;
        }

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

    private void commitReport() {

        // Without a valid question id, nothing is sent and no loading view appears.
        if (mQid < 0) {
            return;
        }

        String info = mReportInfo.getText().toString();

        // The extra text is optional, so an empty entry is sent as an empty string.
        if (StringUtils.isEmpty(info)) {
            info = "";
        }

        hideSoftKeyboard();

        showLoadingView("正在提交...");

        ReportDataModel model = new ReportDataModel();
        model.mInfo = info;
        model.mQid = mQid;
        model.mReportType = mType;

        commitReport(model);
    }

    private void commitReport(ReportDataModel data) {

        // The callback removes the timeout before anything else, so the timeout cannot report a
        // failure after a result has arrived. Result 0 means success, and any other value means
        // failure.
        mSubmitController.submitReport(data, new SubmitController.CbReportResult() {
            @Override
            public void onResultGet(int result) {
                mLogger.d("+++submitReport,result:" + result);

                removeTimerCheck();
                unShowLoadingView();

                if (result == 0) {
                    showToast("提交成功");
                    // Only success closes the screen; on failure the user stays and can submit
                    // again.
                    finish();
                } else {
                    showToast("提交失败");
                }
            }

        });

        // Arms the timeout once the request has been handed to the controller.
        startTimerCheck();
    }

    private void stopReport() {
        if (mSubmitController != null) {
            mSubmitController.stopReport();
        }
    }

    private void startTimerCheck() {
        if (mHandler != null) {
            // Clearing any earlier message first keeps a single pending timeout, counted from the
            // latest submit.
            mHandler.removeMessages(MSG_TIMEOUT);
            // 15000 ms gives the server 15 seconds to answer before the submit counts as failed.
            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
        }
    }

    private void removeTimerCheck() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TIMEOUT);
        }
    }

    /**
     * Every result and timeout message on this screen goes through TipHelper's image toast.
     */
    private void showToast(String message) {
        TipHelper.showImageTipByToast(this, message);
    }

}
