/*
 * Lets the user pick which question categories to filter by in a multi-choice list, and submits
 * that choice. At start it shows the categories cached by QuestionCatsController with the saved
 * filters checked. If nothing is cached, or a fetch is already running, it fetches them first
 * behind a loading view. Each tap toggles a category id in mFilterIds. The finish button compares
 * that set with the snapshot in mPreviousIds and submits through FilterController only when they
 * differ. Both controllers report through callbacks that post messages to mHandler, which fills
 * the list, shows pop-up notices and schedules the delayed finish.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.FilterController;
import com.baidu.weiwenda.controller.QuestionCatsController;
import com.baidu.weiwenda.model.QuestionCategoryModel;
import com.baidu.weiwenda.utils.DialogUtils;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.widget.LoadingTextView;

import java.util.ArrayList;
import java.util.List;

public class FilterCategoryActivity extends TitleActivity {

    private MyLogger mLogger = MyLogger.getLogger("FilterCategoryActivity");

    private Animation mInAnim;
    private Animation mOutAnim;

    private TextView mLoadingText;
    private LoadingTextView mLoadingTextview;
    private LinearLayout mLoadingView;
    private ProgressBar mLoadingCircular;
    private View mLoadingLayout;
    private ProgressBar mLoadingProgress;

    /**
     * Pop-up notice inside the layout; it stays visible until unshowPopToast hides it, either
     * directly or through a delayed MSG_POP.
     */
    private LinearLayout mToastLayout;
    private ImageView mToastImage;
    private TextView mToastText;

    Resources mRes;

    ListView mListView; // 显示分类的ListView

    BaseAdapter mAdapter; // 分类的Adapter

    ArrayList<QuestionCategoryModel> mArrayList = new ArrayList<QuestionCategoryModel>(); // 分类数据源

    private ProgressDialog mLoadingDialog;

    /**
     * Milliseconds before MSG_FINISH closes the screen after a submit, so the success or error
     * notice stays up for about a second first.
     */
    private final int DELAY_FINISH_TIME = 1000;
    /**
     * Milliseconds before MSG_POP hides a notice shown by showPopToastDelay.
     */
    private final int DELAY_POP_TIME = 1500;

    /**
     * Message codes handled by mHandler; the two update messages carry the controller's result
     * code in arg1, where a negative value means failure.
     */
    private final int MSG_UPDATE_CATS = 0;
    private final int MSG_UPDATE_FILTER_RESULT = 1;
    private final int MSG_FINISH = 2;
    private final int MSG_POP = 3;

    /**
     * checkSelect adds an id that is absent and removes one that is present; the adapter reads
     * this list to draw check marks, and commitFilter submits it.
     */
    ArrayList<Integer> mFilterIds = new ArrayList<Integer>(); // 本次设置的分类

    /**
     * Set only when cached categories were shown at start; after a fetch it stays null, so
     * commitFilter treats any non-empty selection as changed.
     */
    ArrayList<Integer> mPreviousIds = null; // 以前设置的分类，如果有则比较是否有变化

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mLogger.d("+++onCreate!!");
        mInAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        mOutAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_filter_cat);

        mRes = getResources();
        setupViews();
        mQcController = QuestionCatsController.newInstance(this);
        mFcController = FilterController.newInstance(this);
        
        ArrayList<QuestionCategoryModel> list = mQcController.getLocalCats();
        // Whether a fetch is running or nothing is cached, the list starts empty with no selection
        // and MSG_UPDATE_CATS fills it later, leaving mPreviousIds null.
        if (mQcController.isWorking()) {
            mFilterIds.clear();
            showLoadingView(mRes.getString(R.string.loading));
            mQcController.startCatsGetter(mDataGetCb);
        } else {
            if (list == null || list.size() == 0) {
                mFilterIds.clear();
                showLoadingView(mRes.getString(R.string.loading));
                mQcController.startCatsGetter(mDataGetCb);
            } else {
                unShowLoadingView();
                updateDatas(list);
                // Copied after updateDatas, which clears mFilterIds; in the other order the saved
                // filters would be lost. The separate clones leave both the list returned by
                // getFilterCats and the snapshot untouched by later toggles.
                mFilterIds = (ArrayList<Integer>) mQcController.getFilterCats().clone();
                mPreviousIds = (ArrayList<Integer>) mFilterIds.clone();
                // The list's own check marks override the rows' ones, so they start from the saved filters.
                for (int i = 0; i < list.size(); i++) {
                    mListView.setItemChecked(i, mFilterIds.contains(list.get(i).mCatId));
                }
                if (mPreviousIds != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mPreviousIds.size(); i++) {
                        sb.append(mPreviousIds.get(i));
                        sb.append(",");
                    }
                    mLogger.d("++previous:" + sb.toString());
                } else {
                    mLogger.d("++previous:null");
                }
            }
        }
    }

    private QuestionCatsController mQcController;

    private FilterController mFcController;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unShowDialogLoading();
        unShowLoadingView();
        unshowPopToast();
        // Asks both controllers to stop their work for this closing screen, then drops pending
        // finish and hide messages so they do not act on a destroyed activity.
        if (mQcController != null) {
            mQcController.stopCatsGetter();
        }
        if (mFcController != null) {
            mFcController.stopSubmit();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_FINISH);
            mHandler.removeMessages(MSG_POP);
        }
    }

    @Override
    public void setupViews() {
        // Configures the title bar inherited from TitleActivity, with back on the left and finish
        // on the right.
        super.setupViews();
        setTitleText(R.string.select_question_category);
        setLeftBtnResAndText(R.drawable.ic_back, R.string.back);
        setLeftPadding(22, 10, 3, 4);
        setRightBtnResAndText(R.drawable.bg_people_cat, R.string.finish);
        setRightPadding(10, 10, 3, 4);
        setBtnVisibility(View.VISIBLE, View.VISIBLE);
        // The adapter wraps mArrayList itself, so updateDatas refills that list in place and only
        // needs notifyDataSetChanged.
        mAdapter = new FilterAdapter(this, R.layout.layout_muti_choice, R.id.list_checked_text, mArrayList);
        mListView = (ListView) findViewById(R.id.filter_content_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); // 设置多选模式
        mListView.setFocusable(true);
        mListView.setCacheColorHint(0);
        mListView.setTextFilterEnabled(false);
        mListView.setFastScrollEnabled(false);
        // The ListView keeps its own checked state per row in multi-choice mode, while this
        // listener keeps mFilterIds in step with each tap.
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setAdapter(mAdapter);
        // setupLoadingView and setupPopToast look up the views that the next calls hide, so each
        // pair must stay in this order.
        setupLoadingView();
        unShowLoadingView();
        setupPopToast();
        unshowPopToast();
    }

    @Override
    protected void onCustomClick(View v) {
        mLogger.d("!!onClick");
    }

    /**
     * Replaces the category list in place and resets the selection on every call; with a null or
     * empty list only the selection is cleared and the shown rows are kept.
     */
    private void updateDatas(List<QuestionCategoryModel> list) {
        if (list != null && list.size() != 0) {
            mArrayList.clear();
            mArrayList.addAll(list);
            mFilterIds.clear(); // 清空，重新进行设置，简化逻辑
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mFilterIds.clear();
        }
    }

    /**
     * Builds a position-to-checked map from the ListView's own check state, with an entry for
     * every row, or returns null without a list view. For 3 rows with only row 1 checked it holds
     * {0: false, 1: true, 2: false}.
     */
    private SparseBooleanArray getSelectedPos() {
        SparseBooleanArray list = null;
        int count;
        if (mListView != null) {
            count = mListView.getCount();
            list = new SparseBooleanArray(count);
            for (int i = 0; i < count; i++) {
                if (mListView.isItemChecked(i)) {
                    list.put(i, true);
                } else {
                    list.put(i, false);
                }
            }
        }
        mLogger.d("++getSelectedPos,size=" + (list != null ? list.size() : "null"));
        return list;
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mLogger.d("+++onItemClick,position:" + position + ",id:" + id);
            if (id != AdapterView.INVALID_ROW_ID) {
                checkSelect(position);
            }
        }
    };

    /**
     * Toggles the tapped row's category id by membership rather than by the row's isChecked value.
     * It therefore relies on the ListView's marks having started from mFilterIds, as onCreate
     * arranges. Tapping id 7 with mFilterIds [3] gives [3, 7], and tapping it again gives [3].
     */
    private void checkSelect(int postion) {
        if (mAdapter != null && mArrayList != null && mArrayList.size() != 0 && mListView != null) {
            boolean isChecked = mListView.isItemChecked(postion);
            mLogger.d("++++checkSelect,position:" + postion + ",isChecked:" + isChecked);
            QuestionCategoryModel qcm = (QuestionCategoryModel) mListView.getItemAtPosition(postion);
            int id = qcm.mCatId;
            if (mFilterIds.contains(id)) {
                // Integer.valueOf makes this remove(Object); remove(int) would treat the id as an
                // index.
                mFilterIds.remove(Integer.valueOf(id));
            } else {
                mFilterIds.add(id);
            }
            mLogger.d("++++checkSelect,mFilterIds:" + mFilterIds.toString());
        }
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        // 完成过滤分类的设置
        commitFilter();
    }

    /**
     * 按下返回键时关闭此Activity
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bRet = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                // Only the key-down is consumed, and the matching key-up goes to the superclass.
                // No result is set here, so the caller gets the default cancelled result unless a
                // successful submit already set RESULT_OK.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finish();
                    bRet = true;
                }
                break;
            }
        }

        if (bRet == false) {
            bRet = super.dispatchKeyEvent(event);
        }

        return bRet;
    }

    /**
     * Chooses between staying, closing and submitting. An empty selection is refused when saved
     * filters exist and simply closes otherwise. With no categories loaded the screen closes, and
     * an unchanged selection closes without a request.
     */
    private void commitFilter() {
        if (mHandler.hasMessages(MSG_FINISH)) {
            return;// MSG_FINISH正在消息队列中，此时点击”完成“按钮忽略之
        }
        mLogger.d("++++commitFilter");
        if (mFilterIds == null || mFilterIds.size() == 0) {
            if (mPreviousIds != null && mPreviousIds.size() != 0) {
                showToast(mRes.getString(R.string.select_onemore_category));
                return;
            } else {
                finish();
                return;
            }
        }
        mLogger.d("++++commitFilter,mFilterIds.size():" + mFilterIds.size());
        if (mArrayList == null || mArrayList.size() == 0) {
            finish();
            return;
        }
        mLogger.d("++++commitFilter,mArrayList.size():" + mArrayList.size());
        boolean isChanged = false;
        if (mPreviousIds != null) {
            // Same size and every old id still selected means the same set, order ignored.
            // Previous [3, 5] against current [5, 3] is unchanged; previous [3, 5] against current
            // [3, 7] is changed once 5 is not found.
            if (mPreviousIds.size() == mFilterIds.size()) {
                for (int i = 0; i < mPreviousIds.size(); i++) {
                    if (!mFilterIds.contains(mPreviousIds.get(i))) {
                        isChanged = true;
                        break;
                    }
                }
            } else {
                isChanged = true;
            }
        } else {
            isChanged = true;
        }
        mLogger.d("++++commitFilter,mPreviousIds():" + (mPreviousIds != null ? mPreviousIds.size() : "null")
                + ",isChanged:" + isChanged);
        if (!isChanged) {
            finish();
            return;
        }
        // 显示loading
        showLoadingView(mRes.getString(R.string.submitting));
        // 启动提交
        if (mFcController != null) {
            // The submitting view stays up until MSG_UPDATE_FILTER_RESULT hides it.
            mFcController.startSubmit(mFilterIds, mDataGetCb2);
        }
    }

    /**
     * Stores the submitted ids as the new saved filters, shows a success notice and closes with
     * RESULT_OK after DELAY_FINISH_TIME.
     */
    private void handleCommitSuccess() {
        if (mQcController != null) {
            mQcController.updateFilters(mFilterIds);
        }
        showPopToast(mRes.getString(R.string.success_commit));
        setResult(Activity.RESULT_OK);
        postfinish();
    }

    private void postfinish() {
        if (mHandler != null) {
            // Removing first keeps at most one MSG_FINISH queued; commitFilter checks for that
            // message to ignore finish taps during the delay.
            mHandler.removeMessages(MSG_FINISH);
            mHandler.sendEmptyMessageDelayed(MSG_FINISH, DELAY_FINISH_TIME);
        } else {
            finish();
        }
    }

    /**
     * Hands the submit result to mHandler as MSG_UPDATE_FILTER_RESULT, so the UI reacts on the
     * handler's thread; any older queued result is dropped first.
     */
    private FilterController.CbDataGet mDataGetCb2 = new FilterController.CbDataGet() {

        @Override
        public void notifyResult(int result) {
            mLogger.d("+++notifyResult,result:" + result);
            mHandler.removeMessages(MSG_UPDATE_FILTER_RESULT);
            Message msg = Message.obtain(mHandler, MSG_UPDATE_FILTER_RESULT);
            msg.arg1 = result;
            mHandler.sendMessage(msg);
        }

    };

    /**
     * Same hand-off for the category fetch, as MSG_UPDATE_CATS, keeping only the newest queued
     * result.
     */
    private QuestionCatsController.CbDataGet mDataGetCb = new QuestionCatsController.CbDataGet() {
        @Override
        public void notifyResult(int result) {
            mLogger.d("+++notifyResult,result:" + result);
            Message msg = Message.obtain(mHandler, MSG_UPDATE_CATS);
            msg.arg1 = result;
            mHandler.removeMessages(MSG_UPDATE_CATS);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Built during construction without a Looper argument, so it handles messages on the thread
     * that creates the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CATS: {
                    int result = msg.arg1;
                    unShowLoadingView();
                    // A failed fetch or an empty cache leaves the list empty and shows an error
                    // notice that hides itself after DELAY_POP_TIME; the screen stays open.
                    if (result < 0) {
                        showPopToastDelay(mRes.getString(R.string.error_no_get_data_error));
                    } else {
                        ArrayList<QuestionCategoryModel> list = mQcController.getLocalCats();
                        if (list == null || list.size() == 0) {
                            showPopToastDelay(mRes.getString(R.string.error_no_get_data_error));
                        } else {
                            // updateDatas clears mFilterIds, so fetched categories start with
                            // nothing checked.
                            updateDatas(list);
                        }
                    }
                    break;
                }
                case MSG_UPDATE_FILTER_RESULT: {
                    int result = msg.arg1;
                    int arg2 = msg.arg2;
                    unShowDialogLoading();
                    mLogger.d("++++handleMessage,result:" + result);
                    unShowLoadingView();
                    // On failure the saved filters are left as they were and no result is set,
                    // then the screen closes after DELAY_FINISH_TIME.
                    if (result < 0) {
                        // 提交失败
                        showPopToast(mRes.getString(R.string.error_commit));
                        postfinish();
                        break;
                    } else {
                        handleCommitSuccess();
                        break;
                    }
                }
                case MSG_FINISH: {
                    finish();
                    break;
                }
                case MSG_POP: {
                    unshowPopToast();
                    break;
                }
            }
        }
    };

    /**
     * Creates the dialog on first use and reuses it afterwards; while it shows, a back press
     * dismisses the dialog and is consumed there.
     */
    private void showLoadingDialog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtils.getLoadingDialog(this, "", message);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean bRet = false;
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK: {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                    bRet = true;
                                }
                            }
                            break;
                        }
                    }
                    return bRet;
                }
            });
        }
        mLoadingDialog.show();
    }

    public void unShowDialogLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void setupLoadingView() {
        mLoadingLayout = findViewById(R.id.loading_container);
        mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progressbar);
        mLoadingTextview = (LoadingTextView) findViewById(R.id.loading_textview);
    }

    private void showLoadingView(String loadingInfo) {
        mLogger.d("++showLoadingView,!!");
        if (mLoadingLayout != null) {
            if (mLoadingLayout.getVisibility() != View.VISIBLE) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
            if (mLoadingProgress != null) {
                mLoadingProgress.setVisibility(View.VISIBLE);
                mLoadingProgress.setIndeterminate(true);
            }
            if (mLoadingTextview != null) {
                mLoadingTextview.setVisibility(View.VISIBLE);
                mLoadingTextview.setText(loadingInfo);
            }
        }
    }

    /**
     * Hides the container and stops the progress and LoadingTextView animations; the null and
     * visibility checks let it run when nothing is showing, as in setupViews and onDestroy.
     */
    private void unShowLoadingView() {
        mLogger.d("++unShowLoadingView,!!:");
        if (mLoadingLayout != null) {
            if (mLoadingLayout.getVisibility() != View.GONE) {
                mLoadingLayout.setVisibility(View.GONE);
            }
            if (mLoadingProgress != null) {
                mLoadingProgress.setIndeterminate(false);
                mLoadingProgress.setVisibility(View.GONE);
            }
            if (mLoadingTextview != null) {
                mLoadingTextview.stop();
                mLoadingTextview.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupPopToast() {
        mToastLayout = (LinearLayout) findViewById(R.id.toast_container);
        mToastImage = (ImageView) findViewById(R.id.toast_img);
        mToastText = (TextView) findViewById(R.id.toast_text);
    }

    /**
     * Shows a notice with no timed hide; unlike showPopToastDelay it schedules no MSG_POP.
     */
    private void showPopToast(String message) {
        if (mToastLayout != null) {
            mToastLayout.setVisibility(View.VISIBLE);
        }
        if (mToastText != null) {
            mToastText.setText(message);
        }
    }

    private void showPopToastDelay(String message) {
        if (mToastLayout != null) {
            mToastLayout.setVisibility(View.VISIBLE);
        }
        if (mToastText != null) {
            mToastText.setText(message);
        }
        // Dropping the pending hide restarts the 1500 ms timer, so a newer notice gets its full
        // time.
        mHandler.removeMessages(MSG_POP);
        mHandler.sendEmptyMessageDelayed(MSG_POP, DELAY_POP_TIME);
    }

    private void unshowPopToast() {
        if (mToastLayout != null) {
            mToastLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 自定义Adapter，用于初始时选择list上的CheckedTextView，选中那些已经保存的分类
     */
    private class FilterAdapter extends ArrayAdapter<QuestionCategoryModel> {

        public static final String UNKNOWN_STRING = "<unknown>";

        private Context mContext;
        int mLayoutID;

        LayoutInflater mInflater;

        List<QuestionCategoryModel> mDatas;

        public FilterAdapter(Context context, int resource, int textViewResourceId,
                List<QuestionCategoryModel> objects) {
            super(context, resource, textViewResourceId, objects);
            mContext = context;
            mLayoutID = resource;
            mDatas = objects;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView checkedTextView = null;
            // mDatas is the activity's mArrayList, so rows reflect each refill done by
            // updateDatas.
            QuestionCategoryModel item = mDatas.get(position);
            if (null != item) { 
                // The row's CheckedTextView is kept as its tag, so findViewById runs once per
                // inflated row.
                if (convertView == null) {
                    convertView = mInflater.inflate(mLayoutID, null);
                    checkedTextView = (CheckedTextView) convertView.findViewById(R.id.list_checked_text);
                    convertView.setTag(checkedTextView);
                } else {
                    checkedTextView = (CheckedTextView) convertView.getTag();
                }
                if (StringUtils.isEmpty(item.mCatName)) {
                    checkedTextView.setText(mRes.getString(R.string.unknown));
                } else {
                    checkedTextView.setText(item.mCatName);
                }
                int catId = item.mCatId;
                // Check marks come from mFilterIds, so after a fetch every row draws unchecked.
                if (mFilterIds == null || mFilterIds.size() == 0) {
                    checkedTextView.setChecked(false);
                } else {
                    if (mFilterIds.contains(catId)) {
                        checkedTextView.setChecked(true);
                    } else {
                        checkedTextView.setChecked(false);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Used by commitFilter's empty-selection prompt; the notice stays until something hides it.
     */
    private void showToast(String message) {
        showPopToast(message);
    }
}
