/*
 * Builds a POST for the getfriendquestion path when run with action 1, adding the constructor's pn
 * and rn to the base BDUSS and ver parameters; other actions return null.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.weiwenda.helper.NetRequestHelper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class FriendQuestionRequestAdapter extends NO1RequestAdapter {

    private int mPn;
    private int mRn;

    public FriendQuestionRequestAdapter(Context context, int action, int pn, int rn) throws IllegalArgumentException {
	super(context, action);
	mPn = pn;
	mRn = rn;
    }

    @Override
    protected HttpPost query() {
	return null;
    }

    @Override
    protected HttpPost update() {
	String url = "http://api.example:80/appno/view/getfriendquestion";
	List<NameValuePair> params = getParams();
	// Both values go out unchecked as decimal strings, so pn 0 and rn 10 are sent as "0" and "10".
	params.add(new BasicNameValuePair("pn", String.valueOf(mPn)));
	params.add(new BasicNameValuePair("rn", String.valueOf(mRn)));

	return NetRequestHelper.createEncodedHttpPost(url, params);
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
