/*
 * Callback pair for changes to a scheduler's running and waiting lists.
 */
package com.baidu.net;

public interface ISchedulerListener {
    void onRunningListUpdate();

    void onWaitingListUpdate();
}
