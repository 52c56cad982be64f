/*
 * Two static network helpers: one copies the platform's default proxy into HttpClient params, the
 * other tests for a connected active network.
 */
package com.baidu.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

public class HttpUtils {

    /**
     * Puts the platform proxy, when one is set, into the params as the default route proxy.
     */
    @SuppressWarnings("deprecation")
    public static void fillProxy(Context context, HttpParams params) {
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        // An empty host or a port of zero or less leaves params untouched, which keeps any proxy
        // already set there.
        if (host != null && host.length() > 0 && port > 0) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service and having no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
