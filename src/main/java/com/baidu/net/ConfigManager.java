/*
 * Holds the HTTP connection settings with fixed defaults: HTTP/1.1, UTF-8, no expect-continue,
 * 30-second connect and socket timeouts and five concurrent requests. Only the charset and the
 * concurrent count have setters. Each setter stores the value first and then calls the matching
 * method on every registered IConfigListener, on the caller's thread, so a listener that reads the
 * getter sees the new value.
 */
package com.baidu.net;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpVersion;

/**
 * Connection settings, usable as constructed. Timeouts are in milliseconds; a concurrent count of
 * zero or less means no limit.
 */
public class ConfigManager {
    private HttpVersion mHttpVersion = HttpVersion.HTTP_1_1;
    private String mCharset = "UTF-8";
    private boolean mUseExpectContinue = false;
    private int mConnectionTimeout = 30000;
    private int mSocketTimeout = 30000;
    private int mConcurrentCount = 5;
    /**
     * Copy-on-write, so a setter walks a snapshot, and a listener added during a notification does
     * not hear that change.
     */
    private CopyOnWriteArrayList<IConfigListener> mConfigListeners =
            new CopyOnWriteArrayList<IConfigListener>();

    public HttpVersion getHttpVersion() {
        return mHttpVersion;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
        for (IConfigListener listener : mConfigListeners) {
            listener.onChangeCharset(charset);
        }
    }

    public boolean isUseExceptionContinue() {
        return mUseExpectContinue;
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public int getSocketTimeout() {
        return mSocketTimeout;
    }

    public int getConcurrentCount() {
        return mConcurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        mConcurrentCount = concurrentCount;
        for (IConfigListener listener : mConfigListeners) {
            listener.onChangeConcurrentCount(concurrentCount);
        }
    }

    public boolean addConfigListener(IConfigListener listener) {
        // Null is refused, and addIfAbsent compares with equals, so a second add returns false and
        // a listener hears each change once.
        return listener != null && mConfigListeners.addIfAbsent(listener);
    }
}
