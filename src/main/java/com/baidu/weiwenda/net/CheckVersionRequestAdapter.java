/*
 * Builds the version-check POST, used with action 1. The fixed URL is rewritten by
 * WebConfig.getNewUrl and then given the mFirst flag by WebConfig.appendFirstParam. The base
 * parameters go in a GBK form body, and the other actions return null.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.config.WebConfig;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class CheckVersionRequestAdapter extends NO1RequestAdapter {
	/**
	 * Handed to WebConfig.appendFirstParam when the URL is built; false unless the constructor
	 * passes true.
	 */
	boolean mFirst = false;

	public CheckVersionRequestAdapter(Context context, boolean first,
			int action) throws IllegalArgumentException {
		super(context, action);
		mFirst = first;
	}

	@Override
	protected HttpPost query() {
		return null;
	}

	@Override
	protected HttpPost update() {
		HttpPost request = null;
		String url = "http://api.example:80/appno/view/update";
		String newUrl = WebConfig.getNewUrl(url);
		newUrl = WebConfig.appendFirstParam(newUrl, mFirst);
		if (Utils.isVoid(url)) {
			return null;
		}
		ArrayList<NameValuePair> params = getParams();
		request = new HttpPost(newUrl);
		LogUtil.d("CheckVersionRequestAdapter", "+++CheckVersionRequestAdapter,newUrl:"+newUrl);
		if (params != null) {
			try {
				// The body is form-encoded in GBK; if that charset is unsupported, the exception
				// is only logged and the request is returned without a body.
				request.setEntity(new UrlEncodedFormEntity(params, "GBK"));
			} catch (UnsupportedEncodingException e) {
				LogUtil.d(e.toString());
			}
		}
		return request;
	}

	@Override
	protected HttpPost add() {
		return null;
	}

	@Override
	protected HttpPost delete() {
		return null;
	}

}
