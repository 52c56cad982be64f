/*
 * Runs async HTTP tasks with a cap on how many run at once, taken from the ConfigManager's
 * concurrent count, where zero or less means no cap. Tasks over the cap wait in first-in,
 * first-out order. When the scheduler receives onFinish, onException, onCancel or onTimeout for a
 * task, handleTaskFinish unlists it and starts the head of the waiting list. As a config listener
 * it starts waiting tasks as soon as the cap is raised or removed. The scheduler's monitor guards
 * both lists. Scheduler listeners are notified over a copy under the notifier's own lock.
 */
package com.baidu.net;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;

public class HttpTaskScheduler implements ITaskListener, IConfigListener {
    private NetContext mNetContext = null;
    private ArrayList<HttpTask> mRunningTasks = new ArrayList<HttpTask>();
    /**
     * Waiting tasks are taken from index 0, so the oldest request starts first.
     */
    private ArrayList<HttpTask> mWaitingTasks = new ArrayList<HttpTask>();
    private SchedulerNotifier mSchedulerNotifier = new SchedulerNotifier();

    public HttpTaskScheduler(NetContext context) {
        mNetContext = context;
        // Registering here means cap changes reach onChangeConcurrentCount for the whole life of
        // the scheduler.
        mNetContext.getConfigManager().addConfigListener(this);
    }

    /**
     * The scheduler lock is held for the whole request, so other threads calling asyncConnect,
     * cancel or a finishing task's callback block until it returns. Sync tasks never enter either
     * list.
     */
    public synchronized HttpResponse syncConnect(RequestAdapter adapter) {
        HttpResponse result = null;
        if (adapter != null && adapter.getHttpUriRequest() != null) {
            HttpTask connectTask = new HttpTask(mNetContext, adapter);
            result = connectTask.syncConnect();
        }
        return result;
    }

    public synchronized ArrayList<RequestAdapter> getRunningRequestAdapters() {
        ArrayList<RequestAdapter> runningList = new ArrayList<RequestAdapter>();
        for (HttpTask task : mRunningTasks) {
            runningList.add(task.getRequestAdapter());
        }
        return runningList;
    }

    public synchronized ArrayList<RequestAdapter> getWaitingRequestAdapters() {
        ArrayList<RequestAdapter> waitingList = new ArrayList<RequestAdapter>();
        for (HttpTask task : mWaitingTasks) {
            waitingList.add(task.getRequestAdapter());
        }
        return waitingList;
    }

    /**
     * For example, with a cap of 2 and two tasks running, a third adapter is queued and true is
     * returned. The lock is held while a started thread is listed, so a very fast finish callback
     * waits in handleTaskFinish until the task is in mRunningTasks.
     */
    public synchronized boolean asyncConnect(RequestAdapter adapter) {
        boolean result = true;
        if (adapter == null || adapter.getHttpUriRequest() == null) {
            result = false;
        } else {
            int concurrentCount = mNetContext.getConfigManager().getConcurrentCount();
            HttpTask newTask = new HttpTask(mNetContext, adapter);
            if (concurrentCount <= 0) {
                if (newTask.asyncConnect()) {
                    mRunningTasks.add(newTask);
                    mSchedulerNotifier.onRunningListUpdate();
                } else {
                    result = false;
                }
            } else {
                if (concurrentCount > mRunningTasks.size()) {
                    if (newTask.asyncConnect()) {
                        mRunningTasks.add(newTask);
                        mSchedulerNotifier.onRunningListUpdate();
                    } else {
                        result = false;
                    }
                } else {
                    // ArrayList.add always returns true, so queuing always succeeds and notifies.
                    result = mWaitingTasks.add(newTask);
                    if (result) {
                        mSchedulerNotifier.onWaitingListUpdate();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true if the adapter was found running or waiting, matched by equals. A waiting task
     * is only dropped, with no callbacks to its listeners.
     */
    public synchronized boolean cancel(RequestAdapter adapter) {
        boolean result = false;
        if (adapter == null || adapter.getHttpUriRequest() == null) {
            result = false;
        } else {
            boolean isInRunningList = false;
            // Removing inside the for-each loop is followed by break, so the iterator is never
            // advanced after the change.
            for (HttpTask task : mRunningTasks) {
                if (task.getRequestAdapter().equals(adapter)) {
                    task.cancelTask();
                    // handleTaskFinish has then already freed the slot for the head of the
                    // waiting queue; it is handed on here only if the task was still listed.
                    if (mRunningTasks.remove(task)) {
                        startNextTask();
                    }
                    mSchedulerNotifier.onRunningListUpdate();
                    isInRunningList = true;
                    break;
                }
            }
            if (isInRunningList) {
                result = true;
            } else {
                for (HttpTask task : mWaitingTasks) {
                    if (task.getRequestAdapter().equals(adapter)) {
                        mWaitingTasks.remove(task);
                        mSchedulerNotifier.onWaitingListUpdate();
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A slot is already taken when the task is listed, so the start needs no handling.
     */
    @Override
    public void onStart(RequestAdapter adapter) {
    }

    /**
     * The caller must hold the scheduler lock. A task whose asyncConnect fails is dropped rather
     * than requeued. It returns true only when a task moved to the running list, so the caller can
     * decide on a running-list update.
     */
    private boolean startNextTask() {
        boolean result = false;
        if (mWaitingTasks.size() > 0) {
            HttpTask nextTask = mWaitingTasks.remove(0);
            mSchedulerNotifier.onWaitingListUpdate();
            if (nextTask.asyncConnect()) {
                mRunningTasks.add(nextTask);
                result = true;
            }

        }
        return result;
    }

    /**
     * Matches by identity. startNextTask runs even when the adapter was not listed, as for a task
     * already removed by cancel.
     */
    private synchronized void handleTaskFinish(RequestAdapter adapter) {
        boolean needUpdate = false;
        for (HttpTask task : mRunningTasks) {
            if (task.getRequestAdapter() == adapter) {
                mRunningTasks.remove(task);
                needUpdate = true;
                break;
            }
        }
        if (startNextTask() | needUpdate) {
            mSchedulerNotifier.onRunningListUpdate();
        }
    }

    @Override
    public void onFinish(RequestAdapter adapter, HttpResponse response) {
        handleTaskFinish(adapter);
    }

    @Override
    public void onException(RequestAdapter adapter, Exception e) {
        handleTaskFinish(adapter);
    }

    @Override
    public void onCancel(RequestAdapter adapter) {
        handleTaskFinish(adapter);
    }

    @Override
    public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data) {
    }

    @Override
    public void onTimeout(RequestAdapter adapter) {
        handleTaskFinish(adapter);
    }

    public boolean addSchedulerListener(ISchedulerListener listener) {
        return mSchedulerNotifier.addSchedulerListener(listener);
    }

    public boolean removeSchedulerListener(ISchedulerListener listener) {
        return mSchedulerNotifier.removeSchedulerListener(listener);
    }

    private class SchedulerNotifier {
        private ArrayList<ISchedulerListener> mSchedulerListeners =
                new ArrayList<ISchedulerListener>();

        public synchronized boolean addSchedulerListener(ISchedulerListener listener) {
            boolean result = false;
            if (listener != null) {
                if (!mSchedulerListeners.contains(listener)) {
                    result = mSchedulerListeners.add(listener);
                }
            }
            return result;
        }

        synchronized boolean removeSchedulerListener(ISchedulerListener listener) {
            return mSchedulerListeners.remove(listener);
        }

        private synchronized ArrayList<ISchedulerListener> snapshot() {
            return new ArrayList<ISchedulerListener>(mSchedulerListeners);
        }

        void onRunningListUpdate() {
            for (ISchedulerListener listener : snapshot()) {
                listener.onRunningListUpdate();
            }
        }

        void onWaitingListUpdate() {
            for (ISchedulerListener listener : snapshot()) {
                listener.onWaitingListUpdate();
            }
        }
    }

    @Override
    public void onChangeVersion(HttpVersion version) {
    }

    @Override
    public void onChangeUseExpectContinue(boolean useExpectContinue) {
    }

    @Override
    public void onChangeCharset(String charset) {
    }

    /**
     * Lowering the cap stops nothing: running tasks go on, and new requests wait until the running
     * count falls below the new cap.
     */
    @Override
    public synchronized void onChangeConcurrentCount(int concurrentCount) {
        // With no cap, every waiting task is started. Any whose start fails is discarded by the
        // clear below, and both updates are sent even when the list was empty.
        if (concurrentCount <= 0) {
            HttpTask eachTask = null;
            for (int i = 0; i < mWaitingTasks.size(); i++) {
                eachTask = mWaitingTasks.get(i);
                if (eachTask.asyncConnect()) {
                    mRunningTasks.add(eachTask);
                }
            }
            mWaitingTasks.clear();
            mSchedulerNotifier.onRunningListUpdate();
            mSchedulerNotifier.onWaitingListUpdate();
        } else {
            int currentRunning = mRunningTasks.size();
            int currentWaiting = mWaitingTasks.size();
            if (concurrentCount > currentRunning) {
                // For example, a cap raised to 5 with 2 running and 4 waiting gives maxCount 3.
                // changeCount is then 3, so three head tasks start and one keeps waiting.
                int maxCount = concurrentCount - currentRunning;
                // start no more waiting tasks than there are
                int changeCount = maxCount < currentWaiting ? maxCount : currentWaiting;
                HttpTask eachTask = null;
                for (int i = 0; i < changeCount; i++) {
                    eachTask = mWaitingTasks.remove(0);
                    if (eachTask.asyncConnect()) {
                        mRunningTasks.add(eachTask);
                    }
                }
                if (changeCount > 0) {
                    mSchedulerNotifier.onRunningListUpdate();
                    mSchedulerNotifier.onWaitingListUpdate();
                }
            }
        }
    }

    @Override
    public void onChangeConnectTimeout(int connectTimeout) {
    }

    @Override
    public void onChangeSocketTimeout(int socketTimeout) {
    }
}
