/*
 * Builds every friend-related request from one class. The action picks query, update, add or
 * delete in the base dispatcher, and for query and update the type passed to the constructor, kept
 * in mOperation, picks a sub-operation. Each constructor fills a different input: a name or uid
 * string, a single FriendModel, or a FriendListModel. Each sub-operation reads only its own input
 * and returns null when that input is missing. Setters let the string and single-friend inputs be
 * set after construction, as long as that happens before getHttpUriRequest runs.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.helper.NetRequestHelper;
import com.baidu.weiwenda.model.FriendListModel;
import com.baidu.weiwenda.model.FriendModel;
import com.baidu.weiwenda.utils.LogUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class FriendRequestAdapter extends NO1RequestAdapter {

    private FriendModel mFriend;
    /**
     * Set only by the third constructor and read only by delete(), which sends its getUids() value
     * as uids.
     */
    FriendListModel mFriendList;
    /**
     * Search name for search() and target uid for add(); both return null when it is void.
     */
    private String mData;

    public FriendModel getFriend() {
	return mFriend;
    }

    public void setFriend(FriendModel mFriend) {
	this.mFriend = mFriend;
    }

    public String getData() {
	return mData;
    }

    public void setData(String mData) {
	this.mData = mData;
    }

    private int mOperation;
    private int mPN;
    private int mRN;

    public FriendRequestAdapter(Context context, int action, String data, int type, int pn, int rn)
	    throws IllegalArgumentException {
	super(context, action);
	mData = data;
	mOperation = type;
	mPN = pn;
	mRN = rn;
    }

    public FriendRequestAdapter(Context context, int action, FriendModel fri, int type, int pn, int rn)
	    throws IllegalArgumentException {
	super(context, action);
	mFriend = fri;
	mOperation = type;
	mPN = pn;
	mRN = rn;
    }

    public FriendRequestAdapter(Context context, int action, FriendListModel fris, int type, int pn, int rn)
	    throws IllegalArgumentException {
	super(context, action);
	mFriendList = fris;
	mOperation = type;
	mPN = pn;
	mRN = rn;
    }

    @Override
    protected HttpPost query() {
	HttpPost post = null;
	// With action 0, type 17 searches, 18 lists with type "0" and 19 lists with type "1"; any
	// other type returns null.
	switch (mOperation) {
	case 17:
	    post = search();
	    break;
	case 18:
	    post = getList();
	    break;
	case 19:
	    post = getNewList();
	    break;
	default:
	    break;
	}
	return post;
    }

    private HttpPost search() {
	if (Utils.isVoid(mData)) {
	    return null;
	}
	String url = "http://api.example:80/appno/view/seafriend";
	List<NameValuePair> params = getParams();
	params.add(new BasicNameValuePair("pn", mPN + ""));
	params.add(new BasicNameValuePair("rn", mRN + ""));
	params.add(new BasicNameValuePair("name", mData));

	return NetRequestHelper.createEncodedHttpPost(url, params);
    }

    private HttpPost getList() {
	String url = "http://api.example:80/appno/view/myfriend";
	List<NameValuePair> params = getParams();
	params.add(new BasicNameValuePair("pn", mPN + ""));
	params.add(new BasicNameValuePair("rn", mRN + ""));
	params.add(new BasicNameValuePair("type", "0"));
	return NetRequestHelper.createEncodedHttpPost(url, params);
    }

    /**
     * Same request as getList(), except that the type parameter is "1" instead of "0".
     */
    private HttpPost getNewList() {
	String url = "http://api.example:80/appno/view/myfriend";
	List<NameValuePair> params = getParams();
	params.add(new BasicNameValuePair("pn", mPN + ""));
	params.add(new BasicNameValuePair("rn", mRN + ""));
	params.add(new BasicNameValuePair("type", "1"));
	return NetRequestHelper.createEncodedHttpPost(url, params);
    }

    @Override
    protected HttpPost update() {
	HttpPost post = null;
	// With action 1, type 20 confirms and 21 ignores; both post through doUpdate, sending type "1"
	// or "0" respectively.
	switch (mOperation) {
	case 20:
	    post = confirm();
	    break;
	case 21:
	    post = ignore();
	    break;
	default:
	    break;
	}
	return post;
    }

    protected HttpPost confirm() {
	return doUpdate("1");
    }

    protected HttpPost ignore() {
	return doUpdate("0");
    }

    private HttpPost doUpdate(String type) {
	// Needs the FriendModel from the second constructor or from setFriend; its mUid is sent as
	// uid.
	if (mFriend == null) {
	    return null;
	}
	if (Utils.isVoid(type)) {
	    return null;
	}
	String url = "http://api.example:80/appno/submit/approvefriend";
	LogUtil.d("doupdate", "doupdate");
	List<NameValuePair> params = getParams();
	params.add(new BasicNameValuePair("uid", mFriend.mUid));
	params.add(new BasicNameValuePair("type", type));
	return NetRequestHelper.createEncodedHttpPost(url, params);
    }

    @Override
    protected HttpPost add() {
	if (Utils.isVoid(mData)) {
	    return null;
	}
	String url = "http://api.example:80/appno/submit/addfriend";
	List<NameValuePair> params = getParams();
	// mData is sent as the uid here, so the string constructor serves both search and add.
	params.add(new BasicNameValuePair("uid", mData));
	return NetRequestHelper.createEncodedHttpPost(url, params);
    }

    @Override
    protected HttpPost delete() {
	if (mFriendList == null) {
	    return null;
	}
	String url = "http://api.example:80/appno/submit/delfriend";
	List<NameValuePair> params = getParams();
	params.add(new BasicNameValuePair("uids", mFriendList.getUids()));
	return NetRequestHelper.createEncodedHttpPost(url, params);
    }
}
