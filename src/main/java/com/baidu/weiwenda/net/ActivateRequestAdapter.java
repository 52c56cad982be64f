/*
 * Builds the activation POST for an ActivateModel. Only update() produces a request: it adds the
 * model's age, email and nickname to the base BDUSS and ver parameters. The adapter therefore
 * yields a request only when constructed with action 1 and a non-null model; every other action
 * gets null from the base dispatcher.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.weiwenda.helper.NetRequestHelper;
import com.baidu.weiwenda.model.ActivateModel;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ActivateRequestAdapter extends NO1RequestAdapter {

    private ActivateModel mActivateModel;

    public ActivateRequestAdapter(Context context, int action, ActivateModel model) throws IllegalArgumentException {
	super(context, action);
	mActivateModel = model;
    }

    @Override
    protected HttpPost query() {
	return null;
    }

    @Override
    protected HttpPost update() {
	// A null model means there is nothing to submit, so no request is made.
	if (null == mActivateModel) {
	    return null;
	}
	String url = "http://api.example:80/appno/submit/useractive";
	List<NameValuePair> params = getParams();
	params.add(new BasicNameValuePair("age", mActivateModel.getAge() + ""));
	params.add(new BasicNameValuePair("email", mActivateModel.getEmail()));
	params.add(new BasicNameValuePair("nickname", mActivateModel.getNickname()));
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
