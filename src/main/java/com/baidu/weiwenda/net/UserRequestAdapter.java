/*
 * Builds the request for a person view from a UserModel. Only query produces a request; update,
 * add and delete return null.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.weiwenda.helper.NetRequestHelper;
import com.baidu.weiwenda.model.UserModel;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class UserRequestAdapter extends NO1RequestAdapter
{
	private UserModel mUser;

	public UserRequestAdapter(Context context, int action, UserModel user)
			throws IllegalArgumentException
	{
		super(context, action);
		mUser = user;
	}

	@Override
	protected HttpPost query()
	{
		String url = "http://qa-server.example:80/appno/view/person";
		List<NameValuePair> params = getParams();
		HttpPost post = null;

		// Without a user model there is no uid to send, so null is returned.
		if (mUser == null) {
			return post;
		}

		// The model's uid is the only parameter added to the shared ones.
		params.add(new BasicNameValuePair("uid", mUser.mUid));
		post = NetRequestHelper.createEncodedHttpPost(url, params);
		return post;
	}

	@Override
	protected HttpPost update()
	{
		return null;
	}

	@Override
	protected HttpPost add()
	{
		return null;
	}

	@Override
	protected HttpPost delete()
	{
		return null;
	}
}
