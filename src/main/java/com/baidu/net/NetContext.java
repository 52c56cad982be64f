package com.baidu.net;

import android.content.Context;

/**
 * Holds one ConfigManager and the HttpTaskScheduler that uses it.
 */
public class NetContext {
    private Context mContext = null;
    private ConfigManager mConfigManager = null;
    private HttpTaskScheduler mTaskScheduler = null;

    public NetContext(Context context) {
        mContext = context;
        // Before the scheduler, whose constructor registers with it.
        mConfigManager = new ConfigManager();
        mTaskScheduler = new HttpTaskScheduler(this);
    }

    public Context getContext() {
        return mContext;
    }

    public ConfigManager getConfigManager() {
        return mConfigManager;
    }

    public HttpTaskScheduler getTaskScheduler() {
        return mTaskScheduler;
    }
}
