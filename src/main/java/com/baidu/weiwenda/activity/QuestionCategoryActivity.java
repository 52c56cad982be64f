/*
 * Shows a single-choice list of question categories and hands the tapped one back to the caller.
 * onCreate takes the current category id and asks QuestionCatsController for its local categories.
 * If the controller is busy or has none, it shows the loading panel and starts a fetch. The fetch
 * callback posts MSG_UPDATE_DATA to mHandler, which rereads the local list. Tapping a category
 * other than mSelectedCatId sets RESULT_OK with "cat_id" and "cat_name" and finishes. The back key
 * finishes without setting a result, and the adapter reads mSelectedCatId to check the matching
 * row.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.QuestionCatsController;
import com.baidu.weiwenda.model.QuestionCategoryModel;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionCategoryActivity extends Activity implements android.view.View.OnClickListener{
    private MyLogger mLogger = MyLogger.getLogger("QuestionCategoryActivity");
    
    protected ImageView mLeftImage;
    protected ImageView mRightImage;
    protected TextView mTitle;
    
    private LinearLayout mLoadingView;
    private ProgressBar mLoadingCircular;
    private TextView mLoadingText;
    
    private QuestionCatsController mQcController;
    /**
     * Id of the category drawn as checked; -1 means none. It is reset to -1 whenever a fetch
     * starts, so after a reload no row is checked and a tap on any category with an id other than
     * -1 returns a result.
     */
    private int mSelectedCatId  = -1;
    private String mSelectedName = "";
    
    TextView mTvTitle;  
    Button mBtnBack;
    ListView mListView;
    BaseAdapter mAdapter;
    /**
     * Backing list shared with the adapter; updateDatas changes its contents in place instead of
     * reassigning it, so the adapter built in setupViews keeps seeing current data.
     */
    ArrayList<QuestionCategoryModel> mArrayList = new ArrayList<QuestionCategoryModel>();
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        mLogger.d("+++onCreate!!");
        
        // A saved state takes priority over the launching intent. Both lookups fall back to the
        // intent's value, which itself defaults to -1.
        if (icicle != null) {
            mSelectedCatId = icicle.getInt("cat_id", getIntent().getIntExtra("cat_id", -1));
        } else {
            mSelectedCatId = getIntent().getIntExtra("cat_id", -1);
        }
        
        // Window features must be requested before setContentView, or Android throws, so this
        // order has to stay.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_question_cat);
        setupViews();
        
        mQcController = QuestionCatsController.newInstance(this);
        ArrayList<QuestionCategoryModel> list = mQcController.getLocalCats();
        // A busy controller and an empty local list both lead to a fresh fetch; only an idle
        // controller with a non-empty list fills the screen at once.
        if (mQcController.isWorking()) {
            mSelectedCatId = -1;
            showLoadingView("正在加载数据，请稍候...");
            mQcController.startCatsGetter(mDataGetCb);
        } else if (list == null || list.size() == 0) {
            mSelectedCatId = -1;
            showLoadingView("正在加载数据，请稍候...");
            mQcController.startCatsGetter(mDataGetCb);
        } else {
            unShowLoadingView();
            updateDatas(list);
        }
    }
    
    /**
     * Null or empty input is ignored, so a list already on screen is never wiped by an empty
     * result; otherwise the shared list is refilled and the adapter notified.
     */
    private void updateDatas(List<QuestionCategoryModel> list) {
        if (list != null && list.size() != 0) {
            mArrayList.clear();
            mArrayList.addAll(list);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key press is consumed by gotoBack(-1, ""), which finishes without calling
        // setResult, so the caller receives the Activity default of RESULT_CANCELED; all other key
        // events go to the superclass.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN ? gotoBack(-1, "")
                : super.dispatchKeyEvent(event);
    }
    
    @Override
    public void onClick(View v) {
        mLogger.d("!!onClick");
        if (v == mBtnBack) {
            gotoBack(-1,"");
        }
    }
    
    private void setupViews() {
        setupTitle();
        
        // The row layout and its CheckedTextView id are passed both to ArrayAdapter and to
        // QcItemAdapter, whose own getView inflates and binds rows.
        mAdapter = new QcItemAdapter(this, R.layout.layout_simple_choice, R.id.list_checked_text, mArrayList);
        
        mListView = (ListView) findViewById(R.id.category_content_list);
        // The ListView's single-choice state is not what the rows display; getView sets each row's
        // checked state from mSelectedCatId.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setFocusable(true);
        mListView.setOnItemClickListener(mItemClickListener);
        // A cache color hint of 0 is transparent, so the list's background shows through while
        // scrolling.
        mListView.setCacheColorHint(0);
        mListView.setTextFilterEnabled(false);
        mListView.setFastScrollEnabled(false);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setAdapter(mAdapter);
        
        mLoadingView = (LinearLayout) findViewById(R.id.category_content_loading_container);
        
        mLoadingCircular = (ProgressBar) mLoadingView.findViewById(R.id.category_content_loading_circular);
        mLoadingText = (TextView) mLoadingView.findViewById(R.id.category_content_loading_text);
    }
    
    private void setupTitle() {
        mTitle = (TextView) findViewById(R.id.titlebar_common_middle_text);
        mTitle.setText(R.string.question_category);
        mTitle.setVisibility(View.VISIBLE);
        
        mLeftImage = (ImageView) findViewById(R.id.titlebar_common_left_image);
        mLeftImage.setOnClickListener(this);
        mLeftImage.setVisibility(View.INVISIBLE);
        
        mRightImage = (ImageView) findViewById(R.id.titlebar_common_right_image);
        mRightImage.setOnClickListener(this);
        mRightImage.setVisibility(View.INVISIBLE);
    }
    
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            mLogger.d("+++onItemClick,position:" + position + ",id:" + id);
            // Clicks whose id is -1 are ignored; any other click passes its position to
            // checkSelect.
            if (id != -1) {
                checkSelect(position);
            }
        }
    };
    
    /**
     * Used both for the first load and for fetch failures; in both cases the panel is shown, the
     * text is replaced when non-null, and the spinner keeps turning.
     */
    private void showLoadingView(String loadingInfo) {
        mLogger.d("++showLoadingView,!!");
        if (mLoadingView != null) {
            if (mLoadingView.getVisibility() != View.VISIBLE) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            
            if (mLoadingText != null && loadingInfo != null) {
                mLoadingText.setText(loadingInfo);
            }
            showLoadingCircular(true);
        }
    }
    
    /**
     * Hides the panel and stops the indeterminate spinner so it no longer animates while
     * invisible.
     */
    private void unShowLoadingView() {
        mLogger.d("++unShowLoadingView,unShowFooterView!!:");
        if (mLoadingCircular != null) {
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.INVISIBLE);
            }
            
            if (mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false);
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }
            mLoadingView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void showLoadingCircular(boolean loading) {
        if (loading) {
            if (mLoadingCircular != null) {
                mLoadingCircular.setVisibility(View.VISIBLE);
                mLoadingCircular.setIndeterminate(true);
            }
        } else {
            if (mLoadingCircular != null) {
                mLoadingCircular.setIndeterminate(false);
                mLoadingCircular.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Forwards the fetch result code to mHandler instead of touching views here; pending
     * MSG_UPDATE_DATA messages are removed first, so only the latest result is handled.
     */
    private QuestionCatsController.CbDataGet mDataGetCb = new QuestionCatsController.CbDataGet() {
        @Override
        public void notifyResult(int result) {
            mLogger.d("+++notifyResult,result:" + result);
            Message msg = Message.obtain(mHandler, MSG_UPDATE_DATA);
            msg.arg1 = result;
            mHandler.removeMessages(MSG_UPDATE_DATA);
            mHandler.sendMessage(msg);
        }
    };
    
    private final int MSG_UPDATE_DATA = 0;
    /**
     * The result code alone does not carry data. A negative code, or a non-negative one with an
     * empty local list, shows the failure text. Otherwise the panel is hidden and the list is
     * refilled from the controller.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_DATA: {
                int result = msg.arg1;
                if (result < 0) {
                    showLoadingView("未获取到问题分类数据，请重试..");
                } else {
                    ArrayList<QuestionCategoryModel> list = mQcController
                            .getLocalCats();
                    if (list == null || list.size() == 0) {
                        showLoadingView("未获取到问题分类数据，请重试..");
                    } else {
                        unShowLoadingView();
                        updateDatas(list);
                    }
                }
            }
            }
        }
    };
    
    /**
     * Only a non-negative id produces RESULT_OK with extras; the activity always finishes, and
     * true is returned so dispatchKeyEvent reports the key as consumed. Example: gotoBack(-1, "")
     * just finishes.
     */
    private boolean gotoBack(int selectedId, String selectedName) {
        if (selectedId >= 0) {
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("cat_id", selectedId);
            bundle.putString("cat_name", selectedName);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
        finish();
        return true;
    }
    
    /**
     * Returns early if no data is loaded. With mSelectedCatId 5, tapping the row whose mCatId is 5
     * does nothing and the screen stays open; tapping mCatId 7 returns 7 with that row's name.
     */
    private void checkSelect(int position) {
        if (mAdapter == null || mArrayList == null 
                || mArrayList.size() == 0 || mListView == null) {
            return;
        }
        
        QuestionCategoryModel qcm = (QuestionCategoryModel) mListView.getItemAtPosition(position);
        int id = qcm.mCatId;
        if (id != mSelectedCatId) {
            mSelectedCatId = id;
            mSelectedName = qcm.mCatName;
            gotoBack(mSelectedCatId, mSelectedName);
        }
    }
    
    /**
     * ArrayAdapter over the same shared list, with getView overridden so each row shows the
     * category name and a check mark for the selected id.
     */
    private class QcItemAdapter extends ArrayAdapter<QuestionCategoryModel> {

        private Context mContext;
        LayoutInflater mInflater;
        int mLayoutID;
        List<QuestionCategoryModel> mDatas;
        public static final String UNKNOWN_STRING = "<unknown>";

        public QcItemAdapter(Context context, int resource,
                int textViewResourceId, List<QuestionCategoryModel> objects) {
            super(context, resource, textViewResourceId, objects);
            mContext = context;
            mLayoutID = resource;
            mDatas = objects;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionCategoryModel item = mDatas.get(position);
            CheckedTextView checkView;
            
            if (item != null) {
                // The CheckedTextView is stored as the row's tag, so recycled rows skip
                // findViewById.
                if (convertView == null) {
                    convertView = mInflater.inflate(mLayoutID, null);
                    checkView = (CheckedTextView) convertView
                            .findViewById(R.id.list_checked_text);
                    convertView.setTag(checkView);
                } else {
                    checkView = (CheckedTextView) convertView.getTag();
                }

                // An empty category name falls back to a fixed label.
                if (StringUtils.isEmpty(item.mCatName)) {
                    checkView.setText("求知");
                } else {
                    checkView.setText(item.mCatName);
                }

                // The checked state is set explicitly on every bind because a recycled row keeps
                // the state of the item it showed before.
                if (mSelectedCatId == item.mCatId) {
                    checkView.setChecked(true);
                } else {
                    checkView.setChecked(false);
                }
            }

            return convertView;
        }
    }

}
