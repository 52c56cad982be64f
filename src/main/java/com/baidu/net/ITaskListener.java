package com.baidu.net;

import org.apache.http.HttpResponse;

/**
 * Events of one request. Called on the task, timer or cancelling thread.
 */
public interface ITaskListener {
    void onStart(RequestAdapter adapter);

    void onFinish(RequestAdapter adapter, HttpResponse response);

    void onException(RequestAdapter adapter, Exception e);

    void onCancel(RequestAdapter adapter);

    void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data);

    void onTimeout(RequestAdapter adapter);
}
