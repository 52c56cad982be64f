/*
 * Base LinearLayout for answer views with empty hooks releaseDatas and onContextItemSelected for
 * subclasses to override; the one-argument constructor passes null attributes.
 */
package com.baidu.weiwenda.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;

public class BaseAnswerView extends LinearLayout {

    public BaseAnswerView(Context context) {
        this(context, null);
    }

    public BaseAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void releaseDatas() {
    }

    public void onContextItemSelected(MenuItem item) {
    }

}
