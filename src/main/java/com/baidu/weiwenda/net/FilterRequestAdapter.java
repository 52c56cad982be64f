/*
 * Posts a list of integer ids as a single comma-joined cids parameter, together with the base
 * parameters, when run with action 1; other actions yield no request.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.weiwenda.helper.NetRequestHelper;
import com.baidu.weiwenda.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class FilterRequestAdapter extends NO1RequestAdapter {

    private ArrayList<Integer> mFilterIds;

    public FilterRequestAdapter(Context context, int action, ArrayList<Integer> ids) throws IllegalArgumentException {
	super(context, action);
	mFilterIds = ids;
    }

    @Override
    protected HttpPost query() {
	return null;
    }

    @Override
    protected HttpPost update() {
	// A null or empty list returns null, so no request is sent rather than one with an empty cids
	// value.
	if (mFilterIds != null && mFilterIds.size() != 0) {
	    // comma-separated category ids
	    StringBuilder ids = new StringBuilder();
	    for (int i = 0; i < mFilterIds.size(); i++) {
		ids.append(mFilterIds.get(i));
		// The comma goes after every element but the last, so [3, 7, 12] becomes "3,7,12" and [5]
		// becomes "5".
		if (i != mFilterIds.size() - 1) {
		    ids.append(",");
		}
	    }
	    String url = "http://api.example:80/appno/submit/filter";
	    LogUtil.d("FilterRequestAdapter", "+++update,url:" + url);
	    List<NameValuePair> params = getParams();
	    params.add(new BasicNameValuePair("cids", ids.toString()));
	    return NetRequestHelper.createEncodedHttpPost(url, params);
	}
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
