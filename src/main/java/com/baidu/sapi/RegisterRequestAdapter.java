/*
 * Builds the registration POST from a RegisterRequest. It reads the model's fields each time
 * getHttpUriRequest runs, so a verify code added later is sent. The form mirrors the login one but
 * carries sex instead of isphone and login_type.
 */
package com.baidu.sapi;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Base64;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class RegisterRequestAdapter extends RequestAdapter {
	private RegisterRequest mRegsModel = null;
	private Context mContext = null;

	/**
	 * Rejects a null model up front, because getHttpUriRequest dereferences it unconditionally.
	 */
	RegisterRequestAdapter(RegisterRequest model, Context context) throws IllegalArgumentException {
        if (model == null) {
            throw new IllegalArgumentException();
        }
        mRegsModel = model;
		mContext = context;
	}

	@Override
	public HttpUriRequest getHttpUriRequest() {
		String url = LoginHelper.getRegisterUrl(mContext);
		LogUtil.d("registeringnow", url);
		HttpPost httpPost = new HttpPost(url);
		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>();

		nvpList.add(new BasicNameValuePair("username", mRegsModel.mUsername));
        nvpList.add(new BasicNameValuePair("password", Base64.encode(mRegsModel.mPassword)));
        nvpList.add(new BasicNameValuePair("sex", mRegsModel.mSex + ""));
        nvpList.add(new BasicNameValuePair("crypttype", mRegsModel.mCripttype + ""));
        nvpList.add(new BasicNameValuePair("clientid", mRegsModel.mClientId));
        nvpList.add(new BasicNameValuePair("clientip", mRegsModel.mClientIp));
		 // The verify fields are included only while a vcodestr is pending.
		 if (!Utils.isVoid(mRegsModel.mVCodeStr)) {
            nvpList.add(new BasicNameValuePair("verifycode", mRegsModel.mVerifyCode));
            nvpList.add(new BasicNameValuePair("vcodestr", mRegsModel.mVCodeStr));
		 }

        nvpList.add(new BasicNameValuePair("tpl", mRegsModel.mTpl));
        nvpList.add(new BasicNameValuePair("appid", mRegsModel.mAppId));
        // Signed over all earlier pairs, so a new parameter must go before this line to be
        // covered.
        nvpList.add(new BasicNameValuePair("sig", Utils.getSig(nvpList)));
		LogUtil.d("sapi", Utils.getSig(nvpList));
		try {
			// GBK encoding; an UnsupportedEncodingException is dropped, which leaves the POST
			// without a body.
			httpPost.setEntity(new UrlEncodedFormEntity(nvpList, "GBK"));
		} catch (UnsupportedEncodingException e) {
		}

		return httpPost;
	}

}
