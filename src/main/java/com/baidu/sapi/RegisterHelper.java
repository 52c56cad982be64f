/*
 * Drives account registration the same way the login helper drives login. doRegist validates input
 * and queues a RegisterRequestAdapter, onFinish parses the reply, and handleResponse translates
 * the server errno into an event for every registered IEventListener. mRegistModel is shared
 * across calls: a reply that demands a verify code stores its vcodestr there, and doVerifyRegist
 * and doRefreshVerifyCodeImg require it. A successful registration stores the returned session and
 * the submitted password in SapiContext.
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

public class RegisterHelper implements ITaskListener {
	private RegisterRequest mRegistModel;
	private SapiContext mSapiContext;
	private RegisterRequestAdapter mRequestAdapter = null;
	private ArrayList<IEventListener> mListeners = new ArrayList<IEventListener>();

	RegisterHelper(SapiContext sapiContext) {
		this.mSapiContext = sapiContext;
	}

	/**
	 * Checks the username, then the password, then the network. An empty username or empty
	 * password keeps 16, invalid ones give 17 or 18, no network gives 8, and 9 means the request
	 * was queued. An invalid gender is replaced by 1, and the device IMEI becomes the client id.
	 */
	public int doRegist(String username, String password, int gender) {
		int errno = 16;

		if (!Utils.isVoid(username)) {
			if (!Utils.validateUsername(username)) {
				errno = 17;
			} else if (!Utils.isVoid(password)) {
				if (!Utils.validatePassword(password)) {
					errno = 18;
				} else {
					if (!HttpUtils.isNetworkConnected(mSapiContext
							.getContext()))
						return 8;
					if (!Utils.validateSex(gender)) {
						gender = 1;
					}
					mRegistModel = new RegisterRequest(username, password, gender, Utils.getIMEI(mSapiContext.getContext()));
					mRequestAdapter = new RegisterRequestAdapter(mRegistModel, mSapiContext.getContext());
					mRequestAdapter.addTaskListener(this);
					mSapiContext.getNetContext().getTaskScheduler()
							.asyncConnect(mRequestAdapter);
					errno = 9;
				}
			}
		}
		return errno;
	}

	/**
	 * Empty input returns 10 before any network check, and a missing pending vcodestr returns 11.
	 * Otherwise the stored model is resent with the code.
	 */
	public int doVerifyRegist(String verifyCodeStr) {
		int errno;
		if (Utils.isVoid(verifyCodeStr)) {
			errno = 10;
		} else {
			if (!HttpUtils.isNetworkConnected(mSapiContext.getContext()))
				return 8;
			if (mRegistModel == null || Utils.isVoid(mRegistModel.mVCodeStr)) {
				errno = 11;
			} else {
				mRegistModel.mVerifyCode = verifyCodeStr;
				mRequestAdapter = new RegisterRequestAdapter(mRegistModel, mSapiContext.getContext());
				mRequestAdapter.addTaskListener(this);
				mSapiContext.getNetContext().getTaskScheduler()
						.asyncConnect(mRequestAdapter);
				errno = 9;
			}
		}
		return errno;
	}

	/**
	 * Fetches a new image for the pending vcodestr; the drawable arrives through onFinish as event
	 * 257.
	 */
	public int doRefreshVerifyCodeImg() {
		int errno;
		if (!HttpUtils.isNetworkConnected(mSapiContext.getContext()))
			return 8;

		if (mRegistModel == null || Utils.isVoid(mRegistModel.mVCodeStr)) {
			errno = 11;
		} else {
			RequestAdapter rfVcodeRequestAdapter = new VcodeImgRequestAdapter(
					LoginHelper.getVeryfyCodeUrl(mSapiContext.getContext()) + mRegistModel.mVCodeStr);
			rfVcodeRequestAdapter.addTaskListener(this);
			mSapiContext.getNetContext().getTaskScheduler()
					.asyncConnect(rfVcodeRequestAdapter);
			errno = 9;
		}

		return errno;
	}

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

	@Override
	public void onStart(RequestAdapter requestAdapter) {

	}

	@Override
	public void onFinish(RequestAdapter requestAdapter, HttpResponse response) {
		LogUtil.d("sapi", "onFinish");

		// Detaching first keeps a finished adapter from reporting to this helper again.
		requestAdapter.removeTaskListener(this);
		if (requestAdapter instanceof RegisterRequestAdapter) {
			// Read errors become event 8; parse and other failures become 13.
			try {
				RegisterResponse rspModel = SapiJSONParser.parseRegistResponse(EntityUtils.toString(response.getEntity()));
				handleResponse(rspModel);
			} catch (IOException e) {
				notifyEvent(8, null);
			} catch (Exception e) {
				LogUtil.d("sapi", e.toString());
				notifyEvent(13, null);
			}
		} else if (requestAdapter instanceof VcodeImgRequestAdapter) {
			try {
				Drawable d = DrawableGetter.getDrawableFromResponse(response);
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
	 * Unlike login, register errnos are renumbered. 10 and 20 map to 16, 11 to 17, 12 to 3, 14 and
	 * 15 to 15, and 21 to 18, while 23 and 24 keep their values. 0 stores the session and sends 0,
	 * and 40 triggers the verify-image fetch. For example, errno 21 reaches listeners as 18, the
	 * same number doRegist returns when validatePassword fails.
	 */
	private void handleResponse(RegisterResponse rspModel) {
		int event = 0;
		Drawable d = null;
		LogUtil.d("sapi", "errno = " + rspModel.mErrno);
		switch (rspModel.mErrno) {
		case 0: {
			mSapiContext.setBduss(rspModel.mBduss);
			mSapiContext.setUid(rspModel.mUid);
			mSapiContext.setUsername(rspModel.mUname);
			// Needs mRegistModel to still hold the request this reply answers.
			mSapiContext.setPassword(mRegistModel.mPassword);
		}
			break;
		case 10: {
			event = 16;
		}
			break;
		case 11: {
			event = 17;
		}
			break;
		case 12: {
			event = 3;
		}
			break;
		case 14:
		case 15: {
			event = 15;
		}
			break;
		case 20: {
			event = 16;
		}
			break;
		case 21: {
			event = 18;
		}
			break;
		case 23: {
			event = 23;
		}
			break;
		case 24: {
			event = 24;
		}
			break;
		case 40: {
			// 需要验证码
			String url = LoginHelper.getVeryfyCodeUrl(mSapiContext.getContext())
					+ rspModel.mVcodeStr;
			try {
				// On an IOException d stays null, and the reply is reported as 13.
				d = DrawableGetter.doGet(mSapiContext.getNetContext(), url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (d == null) {
				// 获取验证码图片失败，系统异常
				event = 13;
			} else {
                if (mRegistModel != null) {
                    // Storing vcodestr is what unlocks doVerifyRegist and doRefreshVerifyCodeImg.
                    mRegistModel.mVCodeStr = rspModel.mVcodeStr;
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
	 * Exceptions and timeouts both report 8; cancel and progress callbacks are ignored.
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
	 * Calls listeners in registration order; a listener must not change the list from inside
	 * onEvent.
	 */
	private void notifyEvent(int eventID, Object data) {
		for (IEventListener listener : mListeners) {
			listener.onEvent(eventID, data);
		}
	}

}
