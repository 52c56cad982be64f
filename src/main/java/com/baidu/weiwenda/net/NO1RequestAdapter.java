/*
 * Base for the app's form-style requests. getHttpUriRequest maps the constructor's action to one
 * of four abstract builders. When the chosen builder returns a request, it adds the BDUSS cookie
 * header and replaces the request's HttpParams with ver and BDUSS. Subclasses start their form
 * bodies from getParams, which builds a fresh list on each call, so adding to it never affects
 * other requests.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.weiwenda.helper.LoginHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * 基础的request类，为请求增加BDUSS
 * 
 */
public abstract class NO1RequestAdapter extends RequestAdapter {

    protected Context mContext;
    protected int mAction;
    
    public AbstractHttpClient mHttpClient;
    

    public NO1RequestAdapter(Context context, int action) throws IllegalArgumentException {
	// A null context is refused up front because getParams and getHttpUriRequest both read the
	// session from it.
	if (null == context) {
	    throw new IllegalArgumentException();
	}
	mContext = context;
	mAction = action;
    }

    public ArrayList<NameValuePair> getParams() {
	ArrayList<NameValuePair> content = new ArrayList<NameValuePair>();
	
	content.add(new BasicNameValuePair("BDUSS", LoginHelper.getBduss(mContext)));
	content.add(new BasicNameValuePair("ver", "android"));
	
	return content;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
	HttpUriRequest request = null;
	// 0: query, 1: update, 2: add, 3: delete
	switch (mAction) {
	case 0:
	    request = query();
	    break;
	case 1:
	    request = update();
	    break;
	case 2:
	    request = add();
	    break;
	case 3:
	    request = delete();
	    break;
	// An action outside 0 to 3, such as 4, leaves request null, so null is returned with no
	// headers added.
	default:
	    break;
	}
	if (request != null) {
	    request.addHeader("Cookie", "BDUSS=" + LoginHelper.getBduss(mContext));
	    
	    HttpParams params = new BasicHttpParams();
	    params.setParameter("ver",  "android");
	    params.setParameter("BDUSS",  LoginHelper.getBduss(mContext));
	    request.setParams(params);
	}
	return request;
    }

    @Override
    public void getClientBeforeConnect(AbstractHttpClient httpClient) {
	super.getClientBeforeConnect(httpClient);
    }

   
    protected abstract HttpUriRequest query();

    protected abstract HttpUriRequest update();

    protected abstract HttpUriRequest add();

    protected abstract HttpUriRequest delete();
}
