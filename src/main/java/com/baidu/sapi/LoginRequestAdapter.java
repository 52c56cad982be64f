/*
 * Turns a LoginRequest into a form-encoded POST to the URL from LoginHelper.getLoginUrl. Fields
 * are read when getHttpUriRequest runs, not at construction, so a verify code set on the model
 * afterwards is included.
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

public class LoginRequestAdapter extends RequestAdapter {
    private LoginRequest mModel = null;
    private Context mContext = null;

    public LoginRequestAdapter(LoginRequest loginModel, Context context) {
        this.mModel = loginModel;
        this.mContext = context;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        String url = LoginHelper.getLoginUrl(mContext);
		LogUtil.d("loginingnow", url);
        HttpPost httpPost = new HttpPost(url);
        ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>();

        nvpList.add(new BasicNameValuePair("username", this.mModel.mUsername));
        nvpList.add(new BasicNameValuePair("isphone", this.mModel.mIsPhone + ""));
        nvpList.add(new BasicNameValuePair("password", Base64.encode(this.mModel.mPassword)));
        nvpList.add(new BasicNameValuePair("crypttype", this.mModel.mCrypttype + ""));
        nvpList.add(new BasicNameValuePair("login_type", this.mModel.mLoginType + ""));
        nvpList.add(new BasicNameValuePair("clientid", this.mModel.mClientId));
        nvpList.add(new BasicNameValuePair("clientip", this.mModel.mClientIp));
        // The verify parameters are added only while the model holds a non-void vcodestr, so a
        // first attempt omits them.
        if (!Utils.isVoid(this.mModel.mVCodeStr)) {
            nvpList.add(new BasicNameValuePair("verifycode", this.mModel.mVerifyCode));
            nvpList.add(new BasicNameValuePair("vcodestr", this.mModel.mVCodeStr));
        }

        nvpList.add(new BasicNameValuePair("tpl", this.mModel.mTpl));
        nvpList.add(new BasicNameValuePair("appid", this.mModel.mAppId));
        // The signature is computed over every pair added so far, so it must stay last. A
        // parameter inserted before it changes the signed input, and one added after it is sent
        // unsigned.
        nvpList.add(new BasicNameValuePair("sig", Utils.getSig(nvpList)));
        LogUtil.d("sapi", com.baidu.sapi.utils.Utils.getSig(nvpList));
        try {
            // The body is encoded as GBK. If that charset were unavailable, the exception is
            // ignored and the POST is returned with no body.
            httpPost.setEntity(new UrlEncodedFormEntity(nvpList, "GBK"));
        } catch (UnsupportedEncodingException e) {
        }

        return httpPost;
    }
}
