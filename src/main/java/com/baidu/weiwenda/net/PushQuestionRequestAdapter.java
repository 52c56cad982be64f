/*
 * Builds a single request: query posts the shared parameters to the push-question view endpoint.
 * Update, add and delete all return null, so query is the only operation that produces a request.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.weiwenda.helper.NetRequestHelper;

import org.apache.http.client.methods.HttpPost;

public class PushQuestionRequestAdapter extends NO1RequestAdapter
{
	public PushQuestionRequestAdapter(Context context, int action)
			throws IllegalArgumentException
	{
		super(context, action);
	}

	@Override
	protected HttpPost query()
	{
		String url = "http://qa-server.example:80/appno/view/getpushquestion";
		return NetRequestHelper.createEncodedHttpPost(url, getParams());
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
