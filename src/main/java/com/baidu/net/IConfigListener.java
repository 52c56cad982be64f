/*
 * One callback per setting, made by ConfigManager on each registered listener; the shown setters
 * send only charset and concurrent-count changes.
 */
package com.baidu.net;

import org.apache.http.HttpVersion;

/**
 * Told by ConfigManager when a setting changes.
 */
public interface IConfigListener {
    void onChangeVersion(HttpVersion version);

    void onChangeUseExpectContinue(boolean useExpectContinue);

    void onChangeCharset(String charset);

    void onChangeConcurrentCount(int concurrentCount);

    void onChangeConnectTimeout(int connectTimeout);

    void onChangeSocketTimeout(int socketTimeout);
}
