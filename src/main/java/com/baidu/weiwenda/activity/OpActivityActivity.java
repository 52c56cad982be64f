package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.OPActivityController;
import com.baidu.weiwenda.model.OPActivityModel;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

// 参加活动页面
public class OpActivityActivity extends Activity implements OPActivityController.IOPActivityListener {

	public static final String TAG = "OpActivityActivity";
	private WebView mWebView;
	/**
	 * Intercepted in shouldOverrideUrlLoading to start enrollment rather than being loaded.
	 */
	private final String URI = "no1app://enroll";
	/**
	 * Generation number of the newest timer; startTimer increments it so that older timeout
	 * messages can be recognised and ignored.
	 */
	protected int count;
	/**
	 * Set by startTimer and cleared when the page finishes, an enroll result or error arrives, or
	 * a timeout fires; the timeout branch acts only while it is true.
	 */
	private boolean mIsLoading;
	private OPActivityModel mOPActivity;
	private final long LOAD_TIME = 15 * 1000;
	private final long SUBMIT_TIME = 15 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		setupViews();
		loadOPActivity();
	}

	private void setupViews() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebChromeClient(new OPActivityChromeClient());
		mWebView.setWebViewClient(new OPActivityWebViewClient());
	}

	@Override
	protected void onPause() {
		super.onPause();
		TipHelper.dismiss();
		
	}

	public void printHtml(String html) {
		LogUtil.d(TAG, html);
	}

	/**
	 * Registers this activity with the controller, then shows the loading tip unless the activity
	 * is finishing, and arms a 15-second timeout.
	 */
	private void loadOPActivity() {
		OPActivityController.getInstance(this).getOPActivity(this);
		if (!isFinishing()) {
			TipHelper.showLoadingTip(OpActivityActivity.this, R.string.loading);
		}
		startTimer(LOAD_TIME);
	}

	private void loadPage() {
		if (mOPActivity != null) {
			String url = mOPActivity.mWebPageUrl;
			mWebView.loadUrl(url);
		}
	}

	private void enroll() {
		if (mOPActivity != null) {
			OPActivityController.getInstance(this).joinOPActivity(this, mOPActivity.mId);
			startTimer(SUBMIT_TIME);
		}
	}

	/**
	 * On success the model is marked enrolled, so later onPageFinished calls and the back-key
	 * result reflect it; the page is told through its showButton(2) script.
	 */
	private void doAfterEnroll(boolean isSuccess) {
		mIsLoading = false;
		if (isSuccess) {
			showTip(R.string.op_activity_enroll_success);
			if (mOPActivity != null) {
				mOPActivity.mEnrolled = isSuccess;
			}
			mWebView.loadUrl("javascript:showButton(2);");
		} else {
			showTip(R.string.op_activity_enroll_failed);
		}
	}

	@Override
	public void onOPActivityGot(OPActivityModel opActivity) {
		// Every controller callback removes this listener before posting its result to mHandler.
		OPActivityController.getInstance(this).removeListener(this);
		mOPActivity = opActivity;
		mHandler.sendEmptyMessage(MSG_OPACTIVITY_LOADED);
	}

	@Override
	public void onOPActivityJoined(boolean isSuccess) {
		OPActivityController.getInstance(this).removeListener(this);
		// The boolean is boxed into msg.obj and unboxed by the cast in the MSG_OPACTIVITY_ENROLLED
		// case.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_OPACTIVITY_ENROLLED, isSuccess));
	}

	private static final int MSG_OPACTIVITY_LOADED = 0;
	private static final int MSG_OPACTIVITY_ENROLLED = 1;
	private static final int MSG_NETWORK_EXCEPTION = 2;
	private static final int MSG_SERVER_FAILURE = 3;
	private static final int MSG_TIME_OUT = 4;
	private static final int MSG_DISMISS_LOADING = 8;

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_OPACTIVITY_LOADED:
				loadPage();
				break;
			case MSG_OPACTIVITY_ENROLLED:
				TipHelper.dismiss();
				doAfterEnroll((Boolean) msg.obj);
				break;
			case MSG_NETWORK_EXCEPTION:
				mIsLoading = false;
				TipHelper.dismiss();
				showTip(R.string.alert_network_unavailable);
				break;
			case MSG_SERVER_FAILURE:
				mIsLoading = false;
				TipHelper.dismiss();
				showTip(R.string.server_error);
				break;
			case MSG_TIME_OUT:

				// Example: loading arms timer 1 and enrolling arms timer 2. When timer 1 arrives,
				// c is 1 and count is 2, so it is ignored. Timer 2 fires only if mIsLoading is
				// still true.
				int c = (Integer) msg.obj;
				if (c == count && mIsLoading) {
					LogUtil.d(TAG, "MSG_TIME_OUT");
					TipHelper.dismiss();
					mIsLoading = false;
					showTip(R.string.time_out);
					// Posts a loading-tip dismissal another 15 seconds later.
					onTimeOut();
				}
				break;

			case MSG_DISMISS_LOADING:
				TipHelper.dismiss();
				break;
			}
		};
	};

	@Override
	public void onServerFailure() {
		OPActivityController.getInstance(this).removeListener(this);
		mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
	}

	@Override
	public void onNetworkUnavailable() {
		OPActivityController.getInstance(this).removeListener(this);
		mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
	}

	private void startTimer(long timeout) {
		mIsLoading = true;
		// Pre-increment, so the message carries the new count that the MSG_TIME_OUT case compares
		// against.
		Message msg = mHandler.obtainMessage(MSG_TIME_OUT, ++count);
		mHandler.sendMessageDelayed(msg, timeout);
	}

	private void onTimeOut() {
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 15 * 1000);
	}

	private void showTip(int resid) {
		if (!isFinishing()) {
			TipHelper.showTipByShortToast(this, resid);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// The caller receives "loaded" and "isjoin"; "isjoin" is false whenever no model has
			// arrived.
			intent.putExtra("loaded", mOPActivity != null);
			intent.putExtra("isjoin", mOPActivity != null ? mOPActivity.mEnrolled : false);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class OPActivityChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			LogUtil.e(TAG, "+++" + consoleMessage.message());
			// Returning true marks the console message as handled; every message is logged at
			// error level with a "+++" prefix.
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			OpActivityActivity.this.finish();
		}

	}

	class OPActivityWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.d(TAG, url);
			// Dumps the page body to the JavaScript console, which the chrome client logs. Then it
			// picks button 2 for an enrolled user and button 1 otherwise.
			mWebView.loadUrl("javascript:console.log(document.body.innerHTML);");
			if (mOPActivity != null && mOPActivity.mEnrolled) {
				mWebView.loadUrl("javascript:showButton(2);");
			} else {
				mWebView.loadUrl("javascript:showButton(1);");
			}
			mIsLoading = false;
			TipHelper.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (!isFinishing()) {
				TipHelper.showTipByShortToast(OpActivityActivity.this, "error " + errorCode + ": " + description);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d(TAG, url);
			// Uses an exact string match; every other URL is loaded into this same WebView, and
			// returning true keeps the WebView from handling it itself.
			if (url.equals(URI)) {
				enroll();
			} else {
				mWebView.loadUrl(url);
			}
			return true;
		}
	}

}
