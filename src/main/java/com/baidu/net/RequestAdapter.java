package com.baidu.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * One request. getHttpUriRequest is called several times per request, so it must have no side
 * effects.
 */
public abstract class RequestAdapter {
    private static final int BYTE_LENGTH = 1024;

    // Copy-on-write, so a listener may remove itself while HttpTask iterates the list.
    private CopyOnWriteArrayList<ITaskListener> mTaskListeners =
            new CopyOnWriteArrayList<ITaskListener>();

    public abstract HttpUriRequest getHttpUriRequest();

    public void getClientBeforeConnect(AbstractHttpClient client) {
    }

    public void getClientAfterConnect(AbstractHttpClient client) {
    }

    /**
     * When true, HttpTask streams the body to onUpdate in chunks of getByteLength bytes.
     */
    public boolean isReceiveUpdate() {
        return false;
    }

    public int getByteLength() {
        return BYTE_LENGTH;
    }

    public List<ITaskListener> getTaskListener() {
        return mTaskListeners;
    }

    public boolean addTaskListener(ITaskListener listener) {
        return listener != null && mTaskListeners.addIfAbsent(listener);
    }

    public boolean removeTaskListener(ITaskListener listener) {
        return mTaskListeners.remove(listener);
    }
}
