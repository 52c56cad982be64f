/*
 * Builds a POST to the getfricount path carrying only the base BDUSS and ver parameters when run
 * with action 1; the other actions return null, so no request is sent.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.weiwenda.helper.NetRequestHelper;

import org.apache.http.client.methods.HttpPost;

public class GetFriendCountRequestAdapter extends NO1RequestAdapter {

    public GetFriendCountRequestAdapter(Context context, int action) throws IllegalArgumentException {
	super(context, action);
    }

    @Override
    protected HttpPost query() {
	return null;
    }

    @Override
    protected HttpPost update() {
	String url = "http://api.example:80/appno/view/getfricount";
	return NetRequestHelper.createEncodedHttpPost(url, getParams());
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
