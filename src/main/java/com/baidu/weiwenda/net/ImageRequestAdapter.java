/*
 * Fetches an image with a plain GET of the given URL. Only the query action builds that GET, so
 * the adapter must be constructed with action 0, and the base class still adds the BDUSS cookie
 * and params to it. The extra object and owner uid are carried for the caller and never go into
 * the request.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.sapi.utils.Utils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class ImageRequestAdapter extends NO1RequestAdapter {

    private String mImgUrl;
    private String mPhotoUid;
    private Object mObj;

    public String getOwnerUid() {
	return mPhotoUid;
    }

    public void setOwnerUid(String mPhotoUid) {
	this.mPhotoUid = mPhotoUid;
    }

    public ImageRequestAdapter(Context context, String url, int action) throws IllegalArgumentException {
	super(context, action);
	// A void URL is rejected here, so query() always has a URL to request.
	if (Utils.isVoid(url)) {
	    throw new IllegalArgumentException("img url cannot be null");
	}
	mImgUrl = url;
    }

    public ImageRequestAdapter(Context context, String url, Object obj, int action) throws IllegalArgumentException {
	super(context, action);
	if (Utils.isVoid(url)) {
	    throw new IllegalArgumentException("img url cannot be null");
	}
	mImgUrl = url;
	mObj = obj;
    }

    public String getImgUrl() {
	return mImgUrl;
    }

    public Object getObj() {
	return mObj;
    }

    @Override
    protected HttpGet query() {
	HttpGet request = new HttpGet(mImgUrl);
	return request;
    }

    @Override
    protected HttpPost update() {
	return null;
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
