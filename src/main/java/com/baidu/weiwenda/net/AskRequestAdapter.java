/*
 * Builds the question-submission POST from an AskModel when run with action 1. update() starts
 * from getMyParams, which is the base parameters plus the recipient and content fields. It then
 * picks either a plain form POST, when no usable image path is given, or a multipart POST carrying
 * an image file part when the file exists. The other three actions return null, so the base
 * dispatcher sends nothing for them.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.weiwenda.helper.NetRequestHelper;
import com.baidu.weiwenda.model.AskModel;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AskRequestAdapter extends NO1RequestAdapter {

    private AskModel mAskModel;

    public AskRequestAdapter(Context context, int action, AskModel model) throws IllegalArgumentException {
	super(context, action);
	mAskModel = model;
    }

    @Override
    protected HttpPost query() {
	return null;
    }

    @Override
    protected HttpPost update() {
	HttpPost post = null;
	if (null == mAskModel) {
	    return post;
	}
	String url = "http://api.example:80/appno/submit/ask";
	List<NameValuePair> params = getMyParams();
	// An empty path and a path to a missing file both fall back to the plain form POST.
	if (StringUtils.isEmpty(mAskModel.mImageFile)) {
	    post = NetRequestHelper.createEncodedHttpPost(url, params);
	}else {
	    File file = new File(mAskModel.mImageFile);
	    if (file == null || !file.exists()) {
		post = NetRequestHelper.createEncodedHttpPost(url, params);
	    }else {
		try {
		    MultipartEntity mulEntity = new MultipartEntity();
		    // compress the image before upload
		    file = BitmapUtil.filterFileImage(mAskModel.mImageFile,50);
		    // If the filtered file is null or missing, the multipart request is still built, just
		    // without the image part.
		    if (file != null && file.exists()) {
			FileBody fileBody = new FileBody(file);
			mulEntity.addPart("image", fileBody);
		    }
		    post = NetRequestHelper.createMultipartEncodedHttpPost(url, mulEntity, params);
		} catch (UnsupportedEncodingException e) {
		    // On either exception post stays null, so update() returns null and no request is
		    // sent.
		    e.printStackTrace();
		}catch (Exception e) {
		    LogUtil.d(e.toString());
		}
	    }
	}

	return post;
    }
    
    /**
     * Reads mAskModel without a null check, so it must run only after update() has confirmed the
     * model exists; int fields are turned into strings with String.valueOf.
     */
    public ArrayList<NameValuePair> getMyParams() {
	ArrayList<NameValuePair> params = getParams();
	params.add(new BasicNameValuePair("rec_sex", String.valueOf(mAskModel.mRecSex)));
	params.add(new BasicNameValuePair("rec_age", mAskModel.mRecAge));
	params.add(new BasicNameValuePair("rec_uids", mAskModel.mRecUids));
	params.add(new BasicNameValuePair("cid", String.valueOf(mAskModel.mCid)));
	params.add(new BasicNameValuePair("content", mAskModel.mContent));
	params.add(new BasicNameValuePair("fri", mAskModel.mIsAllFriends));

	return params;
    }

    @Override
    protected HttpPost add() {
	return null;
    }

    @Override
    protected HttpPost delete() {
	return null;
    }
    
    @Override
    public void getClientAfterConnect(AbstractHttpClient httpClient) {
	super.getClientAfterConnect(httpClient);
	
	LogUtil.d("getClientAfterConnect:"+httpClient.getCookieStore().getCookies().size());
    }
}
