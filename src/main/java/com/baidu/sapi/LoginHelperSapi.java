/*
 * Drives login against the server and reports the outcome to listeners. doLogin validates input
 * and queues a LoginRequestAdapter on the shared task scheduler. The scheduler calls back into
 * onFinish, which parses the reply and maps its errno to an event for every registered
 * IEventListener. mLoginModel is shared across calls: a reply that asks for a verify code stores
 * its vcodestr there, and doVerifyLogin and doRefreshVerifyCodeImg require it before they send
 * anything. Public methods return only an immediate status code, and a successful login writes the
 * session into SapiContext.
 */
package com.baidu.sapi;

import android.graphics.drawable.Drawable;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.net.util.HttpUtils;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class LoginHelperSapi implements ITaskListener {
	private LoginRequest mLoginModel;
	private SapiContext mSapiContext = null;
	private ArrayList<IEventListener> mListeners = new ArrayList<IEventListener>();

	LoginHelperSapi(SapiContext sapiContext) {
		this.mSapiContext = sapiContext;
	}

	/**
	 * Checks run in the order username, password, network, and the first failure decides the code.
	 * An empty username, or a valid username with an empty password, keeps the initial 16. A bad
	 * username gives 17, a bad password 18, no network 8, and 9 means the request was queued. Each
	 * queued call replaces mLoginModel, which drops any pending verify code.
	 */
	public int doLogin(String phoneNumber, String password) {
		int errno = 16;

		if (!(Utils.isVoid(phoneNumber))) {
			if (!Utils.validateUsername(phoneNumber)) {
				errno = 17;
			} else if (!(Utils.isVoid(password))) {
				if (!Utils.validatePassword(password)) {
					errno = 18;
				} else {
					if (!HttpUtils.isNetworkConnected(mSapiContext
							.getContext()))
						return 8;
					mLoginModel = new LoginRequest(phoneNumber, password);
					RequestAdapter requestAdapter = new LoginRequestAdapter(
							mLoginModel, mSapiContext.getContext());
					requestAdapter.addTaskListener(this);
					mSapiContext.getNetContext().getTaskScheduler()
							.asyncConnect(requestAdapter);
					errno = 9;
				}
			}
		}
		return errno;
	}

	/**
	 * Resends the stored login with the user's code. Empty input returns 10 before the network is
	 * checked, and 11 means no earlier reply supplied a vcodestr. Otherwise a new adapter is
	 * queued on the same model and the call returns 9.
	 */
	public int doVerifyLogin(String verifyCodeStr) {
		int errno;
		if (Utils.isVoid(verifyCodeStr)) {
			errno = 10;
		} else {
			if (!HttpUtils.isNetworkConnected(mSapiContext.getContext()))
				return 8;
			if (mLoginModel == null || Utils.isVoid(mLoginModel.mVCodeStr)) {
				errno = 11;
			} else {
				mLoginModel.mVerifyCode = verifyCodeStr;
				RequestAdapter lRSAdapter = new LoginRequestAdapter(mLoginModel,
						mSapiContext.getContext());
				lRSAdapter.addTaskListener(this);
				mSapiContext.getNetContext().getTaskScheduler()
						.asyncConnect(lRSAdapter);
				errno = 9;
			}
		}
		return errno;
	}

	/**
	 * Requests a fresh image from the verify-code base URL with the pending vcodestr appended. The
	 * result arrives in onFinish as event 257 with the drawable.
	 */
	public int doRefreshVerifyCodeImg() {
		int errno;
		if (!HttpUtils.isNetworkConnected(mSapiContext.getContext()))
			return 8;

		if (mLoginModel == null || Utils.isVoid(mLoginModel.mVCodeStr)) {
			errno = 11;
		} else {
			RequestAdapter rfVcodeRequestAdapter = new VcodeImgRequestAdapter(
					LoginHelper.getVeryfyCodeUrl(mSapiContext.getContext()) + mLoginModel.mVCodeStr);
			rfVcodeRequestAdapter.addTaskListener(this);
			mSapiContext.getNetContext().getTaskScheduler()
					.asyncConnect(rfVcodeRequestAdapter);
			errno = 9;
		}

		return errno;
	}

	/**
	 * Clears the model and the stored session locally. No request is sent and no listener is
	 * notified.
	 */
	public int doLogout() {
		mLoginModel = null;
		mSapiContext.setUsername(null);
		mSapiContext.setPassword(null);
		mSapiContext.setBduss(null);
		mSapiContext.setUid(null);
		return 14;
	}

	@Override
	public void onStart(RequestAdapter requestAdapter) {

	}

	@Override
	public void onFinish(RequestAdapter requestAdapter, HttpResponse response) {
		LogUtil.d("sapi", "onFinish");

		// Detaching first means a given adapter reports to this helper at most once.
		requestAdapter.removeTaskListener(this);
		if (requestAdapter instanceof LoginRequestAdapter) {

			// An IOException while reading the body is reported as 8, the same as a network
			// failure; any other error, such as a parse failure, is reported as 13.
			try {
				String result = EntityUtils.toString(response.getEntity());
				LoginResponse rspModel = SapiJSONParser.parseLoginResponse(result);
				handleResponse(rspModel);
				// the raw result carries the session token, so only the error number is logged
				LogUtil.d("loginresult","Login Result: errno = "+ rspModel.mErrno);
			} catch (IOException e) {
				LogUtil.d("loginresult", "异常: " + e.getMessage());
				notifyEvent(8, null);
			} catch (Exception e) {
				LogUtil.d("sapi", e.toString());
				notifyEvent(13, null);
			}
		} else if (requestAdapter instanceof VcodeImgRequestAdapter) {
			try {
				Drawable d = DrawableGetter.getDrawableFromResponse(response);
				
				System.out.println("Drawable d = DrawableGetter.getDrawableFromResponse(response):"+(d==null));
				// A missing image is reported as 8 rather than 13.
				if (d != null) {
					mSapiContext.setVerifyCodeDrawable(d);
					notifyEvent(257, d);
				} else {
					notifyEvent(8, null);
				}
			} catch (IOException e) {
				notifyEvent(8, null);
			} catch (Exception e) {
				LogUtil.d("sapi", e.toString());
				notifyEvent(13, null);
			}
		}
	}

	/**
	 * Maps the server errno to exactly one event. 0 stores the session and sends event 0 with no
	 * payload, and 1, 2, 4, 6 and 16 pass through unchanged. 257 fetches the verify image, and any
	 * other value becomes 13.
	 */
	private void handleResponse(LoginResponse rspModel) {
		int event = 0;
		Drawable d = null;
		LogUtil.d("sapi", "errno = " + rspModel.mErrno);
		switch (rspModel.mErrno) {
		case 0: {
			mSapiContext.setBduss(rspModel.mBduss);
			mSapiContext.setUid(rspModel.mUid);
			mSapiContext.setUsername(rspModel.mUname);
			// Reads the password from mLoginModel, so the model of the request that produced this
			// reply must still be set.
			mSapiContext.setPassword(mLoginModel.mPassword);
		}
			break;
		case 1: {
			event = 1;
		}
			break;
		case 2: {
			event = 2;
		}
			break;
		case 4: {
			event = 4;
		}
			break;
		case 6: {
			event = 6;
		}
			break;
		case 16: {
			event = 16;
		}
			break;
		case 257: {
			// 需要验证码
			String url = LoginHelper.getVeryfyCodeUrl(mSapiContext.getContext())
					+ rspModel.mVcodeStr;
			try {
				// The image is fetched inline; an IOException only leaves d null, which then
				// becomes event 13.
				d = DrawableGetter.doGet(mSapiContext.getNetContext(), url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (d == null) {
				// 获取验证码图片失败，系统异常
				event = 13;
			} else {
                if (mLoginModel != null) {
                     // Saving vcodestr is what lets doVerifyLogin and doRefreshVerifyCodeImg
                     // proceed afterwards.
                     mLoginModel.mVCodeStr = rspModel.mVcodeStr;
                }
				mSapiContext.setVerifyCodeDrawable(d);
				event = 257;
			}
		}
			break;
		default:
			event = 13;
			break;
		}

		notifyEvent(event, d);
	}

	/**
	 * Exceptions and timeouts both surface as event 8, while onCancel and onUpdate send nothing.
	 */
	@Override
	public void onException(RequestAdapter requestAdapter, Exception e) {
		notifyEvent(8, null);
	}

	@Override
	public void onCancel(RequestAdapter requestAdapter) {

	}

	@Override
	public void onUpdate(RequestAdapter requestAdapter, HttpResponse response,
			byte[] buffer) {

	}

	@Override
	public void onTimeout(RequestAdapter requestAdapter) {
		notifyEvent(8, null);
	}

	/**
	 * Duplicates are rejected by equals with false, so one listener never receives an event twice.
	 */
	public boolean addListener(IEventListener listener) {
		if (mListeners.contains(listener)) {
			return false;
		} else {
			return mListeners.add(listener);
		}
	}

	public boolean removeListener(IEventListener listener) {
		return mListeners.remove(listener);
	}

	/**
	 * Calls listeners in registration order. A listener must not add or remove listeners inside
	 * onEvent, because the list is iterated directly.
	 */
	private void notifyEvent(int eventID, Object data) {
		for (IEventListener listener : mListeners) {
			listener.onEvent(eventID, data);
		}
	}

}
