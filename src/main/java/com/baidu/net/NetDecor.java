/*
 * Lazily creates a single shared NetContext from the first Context given, then returns it,
 * ignoring later arguments.
 */
package com.baidu.net;

import android.content.Context;

public class NetDecor {
    private static NetContext mNetContext = null;

    /**
     * Get NetContext
     */
    public synchronized static NetContext getNetContext(Context context)
            throws IllegalArgumentException {
        if (mNetContext == null) {
            mNetContext = new NetContext(context);
        }
        return mNetContext;
    }
}
