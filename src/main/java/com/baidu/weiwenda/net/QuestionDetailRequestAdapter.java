/*
 * Builds the request for one question's detail, carrying the question id and the pn and rn values
 * given at construction. That request is built by update, not query; query, add and delete return
 * null.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.weiwenda.helper.NetRequestHelper;
import com.baidu.weiwenda.utils.LogUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class QuestionDetailRequestAdapter extends NO1RequestAdapter
{
	long mQid;
	private int mPn;
	private int mRn;

	public QuestionDetailRequestAdapter(Context context, int action, long qid, int pn, int rn)
			throws IllegalArgumentException
	{
		super(context, action);
		mQid = qid;
		mPn = pn;
		mRn = rn;
	}

	@Override
	protected HttpPost query()
	{
		return null;
	}

	@Override
	protected HttpPost update()
	{
		String url = "http://qa-server.example:80/appno/view/question";
		LogUtil.d("QuestionDetailRequestAdapter", "++++update,qid:" + mQid);
		List<NameValuePair> params = getParams();
		// All three values are appended after the shared parameters as decimal strings, so qid
		// 123, pn 0 and rn 10 add qid=123, pn=0 and rn=10.
		params.add(new BasicNameValuePair("qid", String.valueOf(mQid)));
		params.add(new BasicNameValuePair("pn", String.valueOf(mPn)));
		params.add(new BasicNameValuePair("rn", String.valueOf(mRn)));
		return NetRequestHelper.createEncodedHttpPost(url, params);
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
