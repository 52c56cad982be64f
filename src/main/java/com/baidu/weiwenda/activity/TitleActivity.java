/*
 * Provides a base screen with a shared title bar: a title text, and a left and a right button,
 * each wrapped in a clickable layout that also holds a progress bar. A subclass calls this
 * onCreate first, then sets its content view, then calls setupViews, which finds the bar's views
 * by id and sends layout clicks to onClick. onClick turns left or right clicks into onLeftBtnClick
 * or onRightBtnClick and passes any other view to onCustomClick. Most setters skip views that are
 * still null, and the loading methods swap a button for its progress bar.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.weiwenda.R;

public abstract class TitleActivity extends Activity implements View.OnClickListener {

    /**
     * All seven view fields stay null until setupViews runs. The null-checking setters below can
     * therefore be called earlier without effect.
     */
    protected TextView mTitle;
    protected Button mLeftBtn;
    protected Button mRightBtn;
    protected ProgressBar mLeftProgressBar;
    protected ProgressBar mRightProgressBar;
    protected LinearLayout mLeftLinearLayout;
    protected LinearLayout mRightLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, so a subclass may call
        // setContentView only after this super.onCreate returns.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The subclass layout must contain all seven ids. Call this after setContentView, because
     * findViewById searches the current content.
     */
    protected void setupViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mLeftBtn = (Button) findViewById(R.id.title_btn_left);
        mRightBtn = (Button) findViewById(R.id.title_btn_right);
        mLeftProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar_left);
        mRightProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar_right);
        mLeftLinearLayout = (LinearLayout) findViewById(R.id.title_layout_left);
        mRightLinearLayout = (LinearLayout) findViewById(R.id.title_layout_right);

        // Only the wrapping layouts get this listener, so a tap anywhere in a side's area reaches
        // onClick. A subclass that registers more views with this listener has them routed by
        // onClick as well.
        mLeftLinearLayout.setOnClickListener(this);
        mRightLinearLayout.setOnClickListener(this);
    }

    /**
     * Empty hooks that subclasses override to react to the left or right side of the bar.
     */
    protected void onLeftBtnClick() {

    }

    protected void onRightBtnClick() {

    }

    /**
     * Unlike the setters, these two do no null check and must run after setupViews. INVISIBLE
     * keeps the right side's space reserved in the layout.
     */
    protected void showRightBtn() {
        mRightLinearLayout.setVisibility(View.VISIBLE);
    }

    protected void hideRightBtn() {
        mRightLinearLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against each side's layout or button. A tap on the left
        // layout calls onLeftBtnClick, while a view from the subclass's own content falls through
        // to onCustomClick.
        if ((v == mLeftLinearLayout) || (v == mLeftBtn)) {
            onLeftBtnClick();
        } else if ((v == mRightLinearLayout) || (v == mRightBtn)) {
            onRightBtnClick();
        } else {
            onCustomClick(v);
        }
    }

    protected abstract void onCustomClick(View v);

    public void setTitleText(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setLeftBtnText(String leftText) {
        if (mLeftBtn != null) {
            mLeftBtn.setText(leftText);
        }
    }

    public void setRightBtnText(String rightText) {
        if (mRightBtn != null) {
            mRightBtn.setText(rightText);
        }
    }

    public void setLeftBtnText(int leftTextId) {
        if (mLeftBtn != null) {
            mLeftBtn.setText(leftTextId);
        }
    }

    public void setRightBtnText(int rightTextId) {
        if (mRightBtn != null) {
            mRightBtn.setText(rightTextId);
        }
    }

    public void setLeftBtnWidth(int width) {
        if (mLeftBtn != null) {
            mLeftBtn.setWidth(width);
        }
    }

    public void setRightBtnWidth(int width) {
        if (mRightBtn != null) {
            mRightBtn.setWidth(width);
        }
    }

    public void setLeftBtnHeight(int height) {
        if (mLeftBtn != null) {
            mLeftBtn.setHeight(height);
        }
    }

    public void setRightBtnHeight(int height) {
        if (mRightBtn != null) {
            mRightBtn.setHeight(height);
        }
    }

    public void setLeftBtnSize(int width, int height) {
        if (mLeftBtn != null) {
            mLeftBtn.setWidth(width);
            mLeftBtn.setHeight(height);
        }
    }

    public void setRightBtnSize(int width, int height) {
        if (mRightBtn != null) {
            mRightBtn.setWidth(width);
            mRightBtn.setHeight(height);
        }
    }

    public void setBtnResource(Drawable leftBtn, Drawable rightBtn) {
        if (mLeftBtn != null) {
            mLeftBtn.setBackgroundDrawable(leftBtn);
        }

        if (mRightBtn != null) {
            mRightBtn.setBackgroundDrawable(rightBtn);
        }
    }

    /**
     * Changes only the buttons. The wrapping layouts keep their visibility and their click
     * listener.
     */
    public void setBtnVisibility(int leftVisibility, int rightVisibility) {
        if (mLeftBtn != null) {
            mLeftBtn.setVisibility(leftVisibility);
        }

        if (mRightBtn != null) {
            mRightBtn.setVisibility(rightVisibility);
        }
    }

    /**
     * Both the button and its layout are switched, because the layout holds the click listener and
     * would otherwise still react.
     */
    public void setBtnEnable(boolean leftEnabled, boolean rightEnabled) {
        if (mLeftBtn != null) {
            mLeftBtn.setEnabled(leftEnabled);
        }

        if (mLeftLinearLayout != null) {
            mLeftLinearLayout.setEnabled(leftEnabled);
        }

        if (mRightBtn != null) {
            mRightBtn.setEnabled(rightEnabled);
        }

        if (mRightLinearLayout != null) {
            mRightLinearLayout.setEnabled(rightEnabled);
        }
    }

    public void setBtnResource(int leftBtn, int rightBtn) {
        if (mLeftBtn != null) {
            mLeftBtn.setBackgroundResource(leftBtn);
        }

        if (mRightBtn != null) {
            mRightBtn.setBackgroundResource(rightBtn);
        }
    }

    public void setLeftBtnResource(int leftBtn) {
        if (mLeftBtn != null) {
            mLeftBtn.setBackgroundResource(leftBtn);
        }
    }

    public void setLeftBtnResAndText(int leftBtn, int leftText) {
        setLeftBtnResource(leftBtn);
        setLeftBtnText(leftText);
    }

    public void setRightBtnResAndText(int rightBtn, int rightText) {
        setRightBtnResource(rightBtn);
        setRightBtnText(rightText);
    }

    public void setRightBtnResource(int rightBtn) {
        if (mRightBtn != null) {
            mRightBtn.setBackgroundResource(rightBtn);
        }
    }

    /**
     * The int goes straight to TextView.setTextColor, which reads it as a color value rather than
     * a resource to look up.
     */
    public void setLeftTextColor(int colorId) {
        if (mLeftBtn != null) {
            mLeftBtn.setTextColor(colorId);
        }
    }

    public void setRightTextColor(int colorId) {
        if (mRightBtn != null) {
            mRightBtn.setTextColor(colorId);
        }
    }

    public void setLeftTextSize(int size) {
        if (mLeftBtn != null) {
            mLeftBtn.setTextSize(size);
        }
    }

    public void setRightTextSize(int size) {
        if (mRightBtn != null) {
            mRightBtn.setTextSize(size);
        }
    }

    public void setLeftTextStyle(int styleId) {
        if (mLeftBtn != null) {
            mLeftBtn.setTextAppearance(this, styleId);
        }
    }

    public void setRightTextStyle(int styleId) {
        if (mRightBtn != null) {
            mRightBtn.setTextAppearance(this, styleId);
        }
    }

    /**
     * Arguments arrive as left, right, top, bottom, but View.setPadding takes left, top, right,
     * bottom, so they are reordered. For example, (4, 8, 2, 6) gives 4 left, 2 top, 8 right and 6
     * bottom.
     */
    public void setLeftPadding(int left, int right, int top, int bottom) {
        if (mLeftBtn != null) {
            mLeftBtn.setPadding(left, top, right, bottom);
        }
    }

    public void setRightPadding(int left, int right, int top, int bottom) {
        if (mRightBtn != null) {
            mRightBtn.setPadding(left, top, right, bottom);
        }
    }

    public void setRightWidth(int width) {
        if (mRightBtn != null) {
            mRightBtn.setWidth(width);
        }
    }

    public void setTitleText(int titleId) {
        if (mTitle != null) {
            mTitle.setText(titleId);
        }
    }

    /**
     * While loading, the button is GONE so the progress bar takes its place, and the layout stops
     * being clickable, so taps on that side no longer reach onClick. disableLeftLoading undoes all
     * three steps.
     */
    public void enableLeftLoading() {
        if (mLeftBtn != null) {
            mLeftBtn.setVisibility(View.GONE);
        }

        if (mLeftProgressBar != null) {
            mLeftProgressBar.setVisibility(View.VISIBLE);
        }

        if (mLeftLinearLayout != null) {
            mLeftLinearLayout.setClickable(false);
        }
    }

    public void enableRightLoading() {
        if (mRightBtn != null) {
            mRightBtn.setVisibility(View.GONE);
        }

        if (mRightProgressBar != null) {
            mRightProgressBar.setVisibility(View.VISIBLE);
        }

        if (mRightLinearLayout != null) {
            mRightLinearLayout.setClickable(false);
        }
    }

    public void disableLeftLoading() {
        if (mLeftBtn != null) {
            mLeftBtn.setVisibility(View.VISIBLE);
        }

        if (mLeftProgressBar != null) {
            mLeftProgressBar.setVisibility(View.GONE);
        }

        if (mLeftLinearLayout != null) {
            mLeftLinearLayout.setClickable(true);
        }
    }

    public void disableRightLoading() {
        if (mRightBtn != null) {
            mRightBtn.setVisibility(View.VISIBLE);
        }

        if (mRightProgressBar != null) {
            mRightProgressBar.setVisibility(View.GONE);
        }

        if (mRightLinearLayout != null) {
            mRightLinearLayout.setClickable(true);
        }
    }

}
