/*
 * Builds the request for the question category list: query posts only the shared parameters to the
 * category view endpoint. Update, add and delete return null and so produce no request.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.weiwenda.helper.NetRequestHelper;

import org.apache.http.client.methods.HttpPost;

public class QuestionCategoryRequestAdapter extends NO1RequestAdapter
{
	public QuestionCategoryRequestAdapter(Context context, int action)
			throws IllegalArgumentException
	{
		super(context, action);
	}

	@Override
	protected HttpPost query()
	{
		String url = "http://qa-server.example:80/appno/view/cate";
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
