/*
 * Runs one HTTP request described by a RequestAdapter, either on the caller's thread through
 * syncConnect or on a background AsyncConnectTask thread started by asyncConnect. Each run builds
 * a new DefaultHttpClient from the NetContext's ConfigManager settings. Lifecycle events go
 * through TaskNotifier to the adapter's listeners. For async runs they also go to the NetContext's
 * task scheduler. During an async connect a TimeOutChecker timer can cancel the thread and report
 * a timeout. mConnectTask and mHttpClient are shared between the caller, the worker thread and the
 * timer thread, and cancelTask only has an effect after asyncConnect.
 */
package com.baidu.net;

import com.baidu.net.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

class HttpTask {
    private RequestAdapter mRequestAdapter = null;
    private NetContext mNetContext = null;
    private TaskNotifier mTaskNotifier = null;
    /**
     * Set only by asyncConnect, so it stays null for synchronous runs and cancelTask then does
     * nothing.
     */
    private AsyncConnectTask mConnectTask = null;
    /**
     * Replaced on every doConnect call and read from other threads by AsyncConnectTask.cancel to
     * shut down an in-flight connection.
     */
    private AbstractHttpClient mHttpClient = null;

    public HttpTask(NetContext context, RequestAdapter adapter) throws IllegalArgumentException {
        if (context == null || adapter == null) {
            throw new IllegalArgumentException("params cannot be null");
        }
        mRequestAdapter = adapter;
        mNetContext = context;
        mTaskNotifier = new TaskNotifier(mRequestAdapter);
    }

    /**
     * Only the adapter's listeners are told (isAsync false), never the scheduler. Returns null if
     * doConnect throws. If streaming fails, the response is still returned, after onException and
     * without onFinish.
     */
    public HttpResponse syncConnect() {
        HttpResponse response = null;
        mTaskNotifier.onStart(false);
        try {
            response = doConnect();
            if (mRequestAdapter.isReceiveUpdate()) {
                // Passing no task means this read loop cannot be stopped by a cancel.
                handleReceiveUpdate(null, response, mRequestAdapter.getByteLength());
            }
            mTaskNotifier.onFinish(response, false);
        } catch (Exception e) {
            mTaskNotifier.onException(e, false);
        }
        return response;
    }

    public void cancelTask() {
        if (mConnectTask != null) {
            mConnectTask.cancelTask(true);
        }
    }

    public RequestAdapter getRequestAdapter() {
        return mRequestAdapter;
    }

    /**
     * The constructor rejects a null adapter and the field is never reassigned, so this starts the
     * thread and returns true. It returns before the request runs.
     */
    public boolean asyncConnect() {
        boolean result = true;
        if (mRequestAdapter == null) {
            result = false;
        } else {
            mConnectTask = new AsyncConnectTask();
            mConnectTask.start();
        }
        return result;
    }

    /**
     * Reads the configuration afresh on each call, so a config change applies only to requests
     * started afterwards. Any failure from execute propagates to the caller, which decides how to
     * report it.
     */
    protected HttpResponse doConnect() throws Exception {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, mNetContext.getConfigManager().getHttpVersion());
        HttpProtocolParams.setContentCharset(params,
                mNetContext.getConfigManager().getCharset());
        HttpProtocolParams.setUseExpectContinue(params,
                mNetContext.getConfigManager().isUseExceptionContinue());
        HttpConnectionParams.setConnectionTimeout(params,
                mNetContext.getConfigManager().getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(params,
                mNetContext.getConfigManager().getSocketTimeout());
        HttpUtils.fillProxy(mNetContext.getContext(), params);
        // Assigned before execute so that a cancel from another thread can shut down this client's
        // connection manager while the request is in flight.
        mHttpClient = new DefaultHttpClient(params);
        mRequestAdapter.getClientBeforeConnect(mHttpClient);
        HttpResponse response = mHttpClient.execute(mRequestAdapter.getHttpUriRequest());
        mRequestAdapter.getClientAfterConnect(mHttpClient);
        return response;
    }

    /**
     * A full read passes the same buffer to onUpdate, and the next read overwrites it. A short
     * read passes a trimmed copy. A listener that keeps data must copy it.
     */
    private void handleReceiveUpdate(AsyncConnectTask task, HttpResponse response, int byteLength)
            throws IOException, IllegalStateException {
        InputStream is = null;
        try {
            is = response.getEntity().getContent();
            // With a length of 4096, a read of 1000 bytes is passed on as a 1000-byte copy, while
            // a full 4096-byte read passes the shared array itself.
            int len = mRequestAdapter.getByteLength();
            byte[] data = new byte[len];
            int count;
            while ((count = is.read(data)) != -1) {
                // The flag is checked after each read. A chunk read after cancelling is dropped,
                // and the finally block still closes the stream.
                if (task != null && task.isCancelled()) {
                    break;
                }
                mTaskNotifier.onUpdate(response, count == len ? data : Arrays.copyOf(data, count));
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * mCancelled is volatile because the caller or the timer thread sets it while this worker
     * thread reads it.
     */
    private class AsyncConnectTask extends Thread {
        private volatile boolean mCancelled = false;
        private TimeOutChecker mTimeOutChecker;

        @Override
        public void run() {
            if (!isCancelled()) {
                mTaskNotifier.onStart(true);
            }
            // The timer is created after onStart and cancelled right after doConnect returns. It
            // therefore limits only the connect-and-execute phase, not the body streaming.
            mTimeOutChecker = new TimeOutChecker(mNetContext.getConfigManager());
            HttpResponse response = null;
            try {
                response = doConnect();
            } catch (Exception e) {
                // A cancel shuts down the connection manager. Any failure that follows from it is
                // therefore not reported as an exception.
                if (!isCancelled()) {
                    mTaskNotifier.onException(e, true);
                }
            }
            mTimeOutChecker.cancel();
            if (mRequestAdapter.isReceiveUpdate() && response != null && !isCancelled()) {
                try {
                    handleReceiveUpdate(this, response, mRequestAdapter.getByteLength());
                } catch (Exception e) {
                    if (!isCancelled()) {
                        mTaskNotifier.onException(e, true);
                    }
                    // Clearing the response keeps onFinish from following the onException just
                    // sent.
                    response = null;
                }
            }
            if (response != null && !isCancelled()) {
                mTaskNotifier.onFinish(response, true);
            }
        }

        public void cancel() {
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
        }

        public boolean isCancelled() {
            return mCancelled;
        }

        /**
         * A second call does nothing. The timer passes false so listeners see onTimeout instead of
         * onCancel. If the client has not been built yet, only the flag takes effect, and it
         * suppresses the later callbacks in run.
         */
        public void cancelTask(boolean isNeedOnCancel) {
            if (!isCancelled()) {
                mCancelled = true;
                cancel();
                if (mTimeOutChecker != null) {
                    mTimeOutChecker.cancel();
                }
                if (isNeedOnCancel) {
                    mTaskNotifier.onCancel(true);
                }
            }
        }
    }

    /**
     * Each instance owns its own Timer thread and schedules one check after the configured
     * connection timeout, in milliseconds.
     */
    class TimeOutChecker {
        private Timer mTimer;
        private ConfigManager mConfigManager;

        public TimeOutChecker(ConfigManager configManager) {
            mConfigManager = configManager;
            mTimer = new Timer();
            mTimer.schedule(new CheckTask(), mConfigManager.getConnectionTimeout());
        }

        public void cancel() {
            mTimer.cancel();
        }

        class CheckTask extends TimerTask {

            @Override
            public void run() {
                // The task is cancelled without onCancel, then the timeout is reported. onTimeout
                // is sent even if a caller had already cancelled the task, unless Timer.cancel ran
                // first.
                if (mConnectTask != null && !mConnectTask.isCancelled()) {
                    mConnectTask.cancelTask(false);
                }
                mTaskNotifier.onTimeout(true);
            }

        }
    }

    /**
     * For async events the task scheduler is told before the listeners. onUpdate never goes to the
     * scheduler.
     */
    private class TaskNotifier {
        private RequestAdapter mRequestAdapter = null;

        public TaskNotifier(RequestAdapter requestAdapter) {
            if (requestAdapter != null) {
                mRequestAdapter = requestAdapter;
            }
        }

        void onStart(boolean isAsync) {
            if (mRequestAdapter != null) {
                if (isAsync) {
                    mNetContext.getTaskScheduler().onStart(mRequestAdapter);
                }
                List<ITaskListener> listeners = mRequestAdapter.getTaskListener();
                for (ITaskListener listener : listeners) {
                    listener.onStart(mRequestAdapter);
                }
            }
        }

        void onCancel(boolean isAsync) {
            if (mRequestAdapter != null) {
                if (isAsync) {
                    mNetContext.getTaskScheduler().onCancel(mRequestAdapter);
                }
                List<ITaskListener> listeners = mRequestAdapter.getTaskListener();
                for (ITaskListener listener : listeners) {
                    listener.onCancel(mRequestAdapter);
                }
            }
        }

        void onFinish(HttpResponse response, boolean isAsync) {
            if (mRequestAdapter != null) {
                if (isAsync) {
                    mNetContext.getTaskScheduler().onFinish(mRequestAdapter, response);
                }
                List<ITaskListener> listeners = mRequestAdapter.getTaskListener();
                for (ITaskListener listener : listeners) {
                    listener.onFinish(mRequestAdapter, response);
                }
            }
        }

        void onException(Exception e, boolean isAsync) {
            if (mRequestAdapter != null) {
                if (isAsync) {
                    mNetContext.getTaskScheduler().onException(mRequestAdapter, e);
                }
                List<ITaskListener> listeners = mRequestAdapter.getTaskListener();
                for (ITaskListener listener : listeners) {
                    listener.onException(mRequestAdapter, e);
                }
            }
        }

        void onUpdate(HttpResponse response, byte[] data) {
            if (mRequestAdapter != null) {
                List<ITaskListener> listeners = mRequestAdapter.getTaskListener();
                for (ITaskListener listener : listeners) {
                    listener.onUpdate(mRequestAdapter, response, data);
                }
            }
        }

        void onTimeout(boolean isAsync) {
            if (mRequestAdapter != null) {
                if (isAsync) {
                    mNetContext.getTaskScheduler().onTimeout(mRequestAdapter);
                }
                List<ITaskListener> listeners = mRequestAdapter.getTaskListener();
                for (ITaskListener listener : listeners) {
                    listener.onTimeout(mRequestAdapter);
                }
            }
        }
    }
}
