/*
 * Serves as the base for request controllers. It holds the shared network context from NetDecor
 * and a single current-action slot that marks a request in flight. Subclasses set the action
 * before asyncConnect, read it in their callbacks to pick how to handle the reply, and call
 * setFree when done, so one controller runs one request at a time. createHttpClient separately
 * builds an Apache HTTP client from ConfigManager settings and the device proxy.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.net.ConfigManager;
import com.baidu.net.ITaskListener;
import com.baidu.net.NetContext;
import com.baidu.net.NetDecor;
import com.baidu.net.util.HttpUtils;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class NetController implements ITaskListener {
    protected NetContext mNetContext;
    /**
     * -1 means idle; any other value is the action of the request in flight.
     */
    private int mCurrentAction;

    protected Context mContext;

    protected NetController(Context context) {
        mContext = context;
        mNetContext = NetDecor.getNetContext(context);
        mCurrentAction = -1;
    }

    protected boolean isBusy() {
        return (mCurrentAction != -1);
    }

    protected void setFree() {
        mCurrentAction = -1;
    }

    protected void setCurrentAction(int action) {
        mCurrentAction = action;
    }

    protected int getCurrentAction() {
        return mCurrentAction;
    }

    public static AbstractHttpClient createHttpClient(Context context) {
        HttpParams params = new BasicHttpParams();

        // read the connection settings
        ConfigManager configManager = new ConfigManager();

        // set the protocol version string
        HttpProtocolParams.setVersion(params, configManager.getHttpVersion());

        // set the encoding
        HttpProtocolParams.setContentCharset(params, configManager.getCharset());

        // set the use expect continue
        HttpProtocolParams.setUseExpectContinue(params,
                configManager.isUseExceptionContinue());

        // set the connect timeout
        HttpConnectionParams.setConnectionTimeout(params,
                configManager.getConnectionTimeout());

        // set socket timeout
        HttpConnectionParams.setSoTimeout(params,
                configManager.getSocketTimeout());

        // Proxy settings are added after the timeouts, into the same params the client is built
        // from.
        HttpUtils.fillProxy(context, params);

        // Create http client with our params
        AbstractHttpClient client = new DefaultHttpClient(params);
        return client;
    }
}
