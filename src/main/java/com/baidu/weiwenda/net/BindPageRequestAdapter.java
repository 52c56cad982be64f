/*
 * Builds a GET to the finishbind path under LoginHelper's phoenix URL, with the key as mkey and
 * BDUSS sent as a cookie. It extends RequestAdapter directly, so no action dispatch or base form
 * parameters apply.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.weiwenda.helper.LoginHelper;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class BindPageRequestAdapter extends RequestAdapter {

    Context mContext;
    String mKey;

    public BindPageRequestAdapter(Context context, String key) {
	mContext = context;
	mKey = key;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
	HttpGet get = new HttpGet(LoginHelper.getPhoenixUrl(mContext) + "finishbind?mkey=" + mKey);
	get.addHeader("Cookie","BDUSS="+LoginHelper.getBduss(mContext));
	return get;
    }

}
