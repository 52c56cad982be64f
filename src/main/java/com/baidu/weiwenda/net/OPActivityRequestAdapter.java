/*
 * Builds the HTTP POST requests for one operational activity. Query fetches the activity view with
 * the shared parameters. Update submits a join for the stored activity id. Add records a view,
 * putting the user id and activity id in the URL. Update and add return null when no id is set,
 * and delete always returns null.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.helper.NetRequestHelper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class OPActivityRequestAdapter extends NO1RequestAdapter
{
	private String mOPActivityId;

	public OPActivityRequestAdapter(Context context, int action, String opActivityId)
			throws IllegalArgumentException
	{
		super(context, action);
		mOPActivityId = opActivityId;
	}

	public OPActivityRequestAdapter(Context context, int action)
			throws IllegalArgumentException
	{
		super(context, action);
	}

	/**
	 * Replaces the inherited action after construction, so one instance can be reused for another
	 * operation on the same activity id.
	 */
	public void setAction(int action)
	{
		mAction = action;
	}

	@Override
	protected HttpPost query()
	{
		String url = "http://qa-server.example:80/appno/view/act";
		return NetRequestHelper.createEncodedHttpPost(url, getParams());
	}

	@Override
	protected HttpPost update()
	{
		HttpPost post = null;

		// The two-argument constructor leaves the id unset, so this check fails and null is
		// returned.
		if (!Utils.isVoid(mOPActivityId)) {
			String url = "http://qa-server.example:80/appno/submit/joinact";
			List<NameValuePair> params = getParams();
			params.add(new BasicNameValuePair("actid", mOPActivityId));
			post = NetRequestHelper.createEncodedHttpPost(url, params);
		}
		return post;
	}

	@Override
	protected HttpPost add()
	{
		HttpPost post = null;

		if (!Utils.isVoid(mOPActivityId)) {
			// uid and actid travel in the URL query string, while the shared parameters go in the
			// POST body.
			String url = "http://qa-server.example:80/appno/view/pv?type=act&uid="
					+ LoginHelper.getUid(mContext) + "&actid=" + mOPActivityId;
			List<NameValuePair> params = getParams();
			post = NetRequestHelper.createEncodedHttpPost(url, params);
		}
		return post;
	}

	@Override
	protected HttpPost delete()
	{
		return null;
	}
}
