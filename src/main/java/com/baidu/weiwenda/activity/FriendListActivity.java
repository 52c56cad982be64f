/*
 * Shows two tabbed lists, the user's friends and pending friend applications, each loaded page by
 * page through FriendController and drawn by its own BaseAdapter and row wrapper. Controller
 * callbacks only post messages to mHandler, whose handleMessage merges each page into mFriendList
 * or mApplyList and then builds, refreshes or empties the visible panel. Each list load starts a
 * 15-second timer, and only the newest timer can report a timeout. In delete mode, checked friends
 * gather in mDeletedList and go out in one request, while application rows confirm or ignore
 * single requests through their own handlers.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.FriendController;
import com.baidu.weiwenda.controller.ImageController;
import com.baidu.weiwenda.model.FriendListModel;
import com.baidu.weiwenda.model.FriendListProxyModel;
import com.baidu.weiwenda.model.FriendModel;
import com.baidu.weiwenda.net.FriendRequestAdapter;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

/**
 * 
 * 作用 ： 朋友列表
 */
public class FriendListActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "FriendListActivity";
    /**
     * Page start sent with the next friend list request. It begins at 0, grows by 10000 after each
     * non-empty page and is set back to 0 when the list turns out empty; the handler also reads 0
     * as "replace the model" rather than "append".
     */
    private int mPnFriendList;
    /**
     * Same role for the application list, stepping by 20 after each non-empty page.
     */
    private int mPnApplyList;
    /**
     * Index values for mIsLoading; the same numbers are passed to startTimer and stopTimer and
     * carried in each timeout message as arg2.
     */
    private final int LOAD_FRIEND_LIST = 0;
    private final int LOAD_APPLY_LIST = 1;
    private final int SUBMIT_DELETE = 2;
    /**
     * Sequence number of the latest timer. startTimer increments it before posting, and a timeout
     * message carrying any other number is ignored.
     */
    private int count;
    /**
     * Loading flags indexed by LOAD_FRIEND_LIST, LOAD_APPLY_LIST and SUBMIT_DELETE; a timeout only
     * reports while its action's flag is still set.
     */
    private boolean[] mIsLoading = new boolean[5];
    /**
     * Records whether the friend footer is meant to be shown, so checkFriendListFooter does not
     * call showFriendListFooter again while it already is.
     */
    private boolean mIsFirendListFootShowing = false;
    private boolean mIsApplyListFootShowing = false;
    /**
     * Values for mCurrentView; showEmpty reads it to choose which empty text to show.
     */
    private final static int FRIEND_LIST_VIEW = 0;
    private final static int APPLY_LIST_VIEW = 1;
    /**
     * True while the friend list is in delete mode. Row binding reads it to show checkboxes, and
     * checkbox changes only touch mDeletedList while it is set.
     */
    private boolean mDeleteState = false;
    private Drawable mDefaultPhoto;
    private ImageController mImageController;
    private LayoutInflater inflater;
    /**
     * Loaded friends as a proxy model whose positions mix friend items with letter split rows;
     * null until the first friend page arrives.
     */
    private FriendListProxyModel mFriendList;
    /**
     * Loaded applications; the first page's model replaces it and later pages are appended. Null
     * until the first page arrives.
     */
    private FriendListModel mApplyList;
    private int mCurrentView;

    // view
    protected Button mLeftBtn;
    protected ProgressBar mLeftProgressBar;
    protected Button mRightBtn;
    private ListView mFriendListView;
    private LinearLayout mApplyLayout;
    private RelativeLayout mFriendLayout;
    private TextView mTopFloatingTxt;
    private LinearLayout mDeleteLayout;
    private Button mDeleteOkBtn;
    private Button mDeleteCancelBtn;
    private ListView mApplyListView;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyTxt;
    private ProgressBar mFriendListMoreProgressBar;
    private TextView mFriendListMoreTxt;
    private View mFriendListFootView;
    private ProgressBar mApplyListMoreProgressBar;
    private TextView mApplyListMoreTxt;
    private ImageView mApplyListSplitImg;
    private View mApplyListFootView;

    // adapter
    private BaseAdapter mApplyListAdapter;
    private BaseAdapter mFriendListAdapter;

    // listener
    private FriendController.IFriendListener mApplyListListener;
    private FriendController.IFriendListener mFriendListListener;

    // object
    private final FriendListModel mConfirmedList = new FriendListModel();
    private final FriendListModel mIgnoredList = new FriendListModel();
    /**
     * 要删除的朋友列表
     */
    private final FriendListModel mDeletedList = new FriendListModel();


    // constant
    private final static int MSG_FRIEND_LIST_LOADED = 0;
    private final static int MSG_APPLY_LIST_LOADED = 1;
    private final static int MSG_FRIEND_DELETED = 2;
    private final static int MSG_APPLY_CONFIRMED = 3;
    private final static int MSG_APPLY_IGNORED = 4;
    private final static int MSG_IMAGE_LOADED = 5;
    private final static int MSG_NETWORK_EXCEPTION = 6;
    private final static int MSG_SERVER_FAILURE = 7;
    private final static int MSG_TIME_OUT = 8;
    private final static int MSG_DISMISS_LOADING = 9;

    /**
     * Request codes for the profile screen, so onActivityResult can tell whether a friend row or
     * an application row opened it.
     */
    private final static int REQUEST_SHOW_FRIEND_PROFILE = 0;
    private final static int REQUEST_SHOW_APPLY_PROFILE = 1;

    private String mApplyTitleString;
    private int mPhotoSize;
    /**
     * Footer part sizes read in onCreate; setFooterHeight restores the application footer's parts
     * to these values when it is shown again.
     */
    private int mFooterHeight;
    private int mMoreProgressHeight;
    private int mMoreTxtHeight;
    private int mMoreSplitHeight;
    /**
     * Page sizes passed to the controller. The offset steps in the handler and the first-page
     * checks in doAfterLoadFriendList and doAfterLoadApplyList use the same literals, 10000 and
     * 20.
     */
    private final static int FRIEND_RN = 10000;
    private final static int APPLY_RN = 20;

    protected LinearLayout mLeftLinearLayout;
    protected LinearLayout mRightLinearLayout;
    protected TextView mFriendTitle;
    protected TextView mApplyTitle;
    protected ProgressBar mRightProgressBar;

    /**
     * Runs on the handler after a friend page has been merged. An empty list resets the offset and
     * shows the empty panel with the friend text. Otherwise the adapter is created on first use or
     * refreshed, and when only the first page is in, an existing adapter is set on the list again
     * first. Example: first page moves the offset 0 to 10000, so an existing adapter is reset then
     * refreshed; a second page gives 20000, so it is only refreshed. The friend panel is then
     * displayed.
     */
    protected void doAfterLoadFriendList() {
        mIsLoading[LOAD_FRIEND_LIST] = false;
        TipHelper.dismiss();
        if (mFriendList.size() <= 0) {
            mPnFriendList = 0;
            mCurrentView = FRIEND_LIST_VIEW;
            showEmpty();
        } else {
            if ((mPnFriendList == 0 || mPnFriendList == 10000)
                    && mFriendListAdapter != null) {
                resetFriendListView();
            }
            if (mFriendListAdapter == null) {
                fillFriendListView();
            } else {
                refreshFriendListView();
            }
            displayFriendList();
        }
    }

    /**
     * Application counterpart of doAfterLoadFriendList: an empty result shows the empty panel with
     * the application text, the first page (offset 0, or 20 right after it) re-sets an existing
     * adapter, and the tab is then shown. Because the list is non-empty here, showApplyList does
     * not start another load.
     */
    protected void doAfterLoadApplyList() {
        mIsLoading[LOAD_APPLY_LIST] = false;

        TipHelper.dismiss();
        if (mApplyList.size() <= 0) {
            mPnApplyList = 0;
            mCurrentView = APPLY_LIST_VIEW;
            showEmpty();
        } else {
            if ((mPnApplyList == 0 || mPnApplyList == 20)
                    && mApplyListAdapter != null) {
                resetApplyListView();
            }
            if (mApplyListAdapter == null) {
                fillApplyListView();
            } else {
                refreshApplyListView();
            }
            showApplyList();
        }
    }

    /**
     * Creates the friend adapter only once, so every later call keeps the same instance that the
     * ListView already holds.
     */
    private void initFriendListAdapter() {
        if (mFriendListAdapter == null) {
            mFriendListAdapter = createFriendListAdapter();
        }

    }

    /**
     * First-time setup of the friend ListView: the footer is decided before the adapter is set,
     * the height is computed from the loaded model, then the click and scroll listeners are
     * installed.
     */
    private void fillFriendListView() {
        checkFriendListFooter();
        initFriendListAdapter();
        refreshFriendListHeight();
        mFriendListView.setAdapter(mFriendListAdapter);

        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The wrapper comes from the row tag that FriendListViewWrapper.init sets; split
                // rows are disabled by the adapter, so clicks only arrive for rows bound to a
                // friend.
                FriendListViewWrapper viewWrapper = (FriendListViewWrapper) view
                        .getTag();
                showFriendDetails(viewWrapper.mFriend);
            }
        });

        mFriendListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // Shows the letter for the first visible position as a floating header while
                // scrolling; appending "" turns the returned value into text.
                mTopFloatingTxt.setText(mFriendList
                        .getFirstChar(firstVisibleItem) + "");
                mTopFloatingTxt.setVisibility(View.VISIBLE);

            }

        });

    }

    private void showFriendDetails(FriendModel friend) {
        showDetails(friend, REQUEST_SHOW_FRIEND_PROFILE);
    }

    private void showApplyDetails(FriendModel friend) {
        showDetails(friend, REQUEST_SHOW_APPLY_PROFILE);
    }

    /**
     * Opens the profile screen with the friend's uid, nickname and icon; the request code decides
     * which handler in onActivityResult processes its result.
     */
    private void showDetails(FriendModel friend, int requestCode) {
        Intent intent = new Intent(this, ProfileUserActivity.class);
        intent.putExtra("uid", friend.mUid);
        intent.putExtra("nickname", friend.mNickName);
        intent.putExtra("icon", friend.mIcon);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike the friend list, a new application adapter is built on each call; it reads mApplyList
     * live, so it shows whatever model is current.
     */
    private void fillApplyListView() {
        checkApplyListFooter();
        mApplyListAdapter = createApplyListAdapter();

        mApplyListView.setAdapter(mApplyListAdapter);
        mApplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                ApplyListViewWrapper applyListViewWrapper = (ApplyListViewWrapper) view
                        .getTag();
                showApplyDetails(applyListViewWrapper.mFriend);
            }

        });
    }

    /**
     * Sets the existing adapter again after the footer check, so the list is rebuilt from the top
     * with its current footer.
     */
    private void resetFriendListView() {
        checkFriendListFooter();
        if (mFriendListAdapter != null)
            mFriendListView.setAdapter(mFriendListAdapter);
    }

    private void resetApplyListView() {
        checkApplyListFooter();
        if (mApplyListAdapter != null)
            mApplyListView.setAdapter(mApplyListAdapter);
    }

    /**
     * Sizes the friend ListView to hold every row without scrolling: item rows count itemHeight
     * plus addSplitHeight, split rows count splitHeight, capped at the display height. Example: 5
     * items and 2 splits with 60, 1 and 20 px give 5*61 + 2*20 = 345 px. Nothing happens before
     * the first friend page has loaded.
     */
    private void refreshFriendListHeight() {
        if (mFriendList != null) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mFriendListView
                    .getLayoutParams();
            int itemHeight = (int) getResources().getDimension(
                    R.dimen.friend_list_item_height);
            int splitHeight = (int) getResources().getDimension(
                    R.dimen.friend_list_split_height);
            int addSplitHeight = (int) getResources().getDimension(
                    R.dimen.friend_add_split_height);
            LogUtil.d(
                    "listsizeas",
                    "item:" + mFriendList.getItemSize() + "split:"
                            + mFriendList.getSplitSize());
            int listHeight = mFriendList.getItemSize()
                    * (itemHeight + addSplitHeight) + mFriendList.getSplitSize()
                    * splitHeight;

            Display display = getWindowManager().getDefaultDisplay();
            if (listHeight > display.getHeight())
                listHeight = display.getHeight();

            linearParams.height = listHeight;

            mFriendListView.setLayoutParams(linearParams);

        }

    }

    /**
     * Used after items were added or removed: the footer is rechecked and the height recomputed
     * before notifying, since the row count may have changed.
     */
    private void refreshFriendListView() {
        checkFriendListFooter();
        if (mFriendListAdapter != null) {
            refreshFriendListHeight();
            mFriendListAdapter.notifyDataSetChanged();
        }
    }

    private void refreshApplyListView() {
        checkApplyListFooter();
        if (mApplyListAdapter != null)
            mApplyListAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the friend footer to its idle look (progress hidden, "more" text), then attaches it
     * while fewer friends are loaded than getTotalCount reports and detaches it once all are in.
     */
    private void checkFriendListFooter() {

        mFriendListMoreProgressBar.setVisibility(View.GONE);
        mFriendListMoreTxt.setText("更多");

        if (mFriendList.size() < mFriendList.getTotalCount()) {
            if (!mIsFirendListFootShowing)
                showFriendListFooter();
        } else {
            hideFriendListFooter();
        }
    }

    /**
     * Same rule for applications, compared with mTotalCount; this footer is never detached, only
     * collapsed or expanded through setFooterHeight.
     */
    private void checkApplyListFooter() {
        mApplyListMoreProgressBar.setVisibility(View.GONE);
        mApplyListMoreTxt.setText("更多");

        if (mApplyList.size() < mApplyList.mTotalCount) {
            if (!mIsApplyListFootShowing)
                showApplyListFooter();
        } else {
            hideApplyListFooter();
        }
    }

    /**
     * Called after friends were removed: a non-empty list is refreshed, while an empty one resets
     * the offset so the next load starts from the first page, and shows the empty panel.
     */
    private void checkFriendList() {
        if (mFriendList != null && mFriendList.size() > 0) {
            refreshFriendListView();
        } else {
            mPnFriendList = 0;
            showEmpty();
        }
    }

    /**
     * Only acts on an empty list, resetting the offset and showing the empty panel; callers notify
     * the adapter themselves.
     */
    private void checkApplyList() {
        if (mApplyList == null || mApplyList.size() <= 0) {
            mPnApplyList = 0;
            showEmpty();
        }
    }

    /**
     * In delete mode with at least one friend checked, the button is enabled and its label shows
     * the count, capped at 999 (1200 checked shows 999). Otherwise it is disabled with the plain
     * delete label.
     */
    private void checkBottomDeleteButton() {
        if (mDeleteState && mDeletedList.size() > 0) {
            mDeleteOkBtn.setText(getString(R.string.friend_list_delete,
                    mDeletedList.size() > 999 ? 999 : mDeletedList.size()));
            mDeleteOkBtn.setEnabled(true);
        } else {
            mDeleteOkBtn.setEnabled(false);
            mDeleteOkBtn.setText(getString(R.string.delete));
        }
    }

    /**
     * Picks the starting tab from the launching intent's code extra: that exact literal selects
     * the friend list, any other value the application list.
     */
    private void showView() {
        if (getRequestCode().equals("freind_list"))
            showFriendList();
        else
            showApplyList();

    }

    /**
     * The flag is set even when no footer view exists; the view is only added while the list has
     * no footer, so repeated calls never stack footers.
     */
    private void showFriendListFooter() {
        mIsFirendListFootShowing = true;
        if (mFriendListFootView != null
                && mFriendListView.getFooterViewsCount() == 0) {
            mFriendListView.setFooterDividersEnabled(true);
            mFriendListView.addFooterView(mFriendListFootView);
        }
    }

    /**
     * Removes the footer only when one is attached, then turns footer dividers off.
     */
    private void hideFriendListFooter() {
        mIsFirendListFootShowing = false;
        if (mFriendListFootView != null
                && mFriendListView.getFooterViewsCount() > 0) {
            mFriendListView.removeFooterView(mFriendListFootView);
            mFriendListView.setFooterDividersEnabled(false);
        }
    }

    /**
     * The application footer is added once in setupViews and stays attached, so it is shown and
     * hidden by resizing; the count check confirms that single footer is present.
     */
    private void showApplyListFooter() {
        mIsApplyListFootShowing = true;
        if (mApplyListFootView != null
                && mApplyListView.getFooterViewsCount() == 1) {
            setFooterHeight(mFooterHeight);
        }
    }

    private void hideApplyListFooter() {
        mIsApplyListFootShowing = false;
        if (mApplyListFootView != null
                && mApplyListView.getFooterViewsCount() == 1) {
            setFooterHeight(0);
        }
    }

    /**
     * A height of 0 collapses the footer and its progress bar, text and split image to zero; any
     * other value restores all four to the sizes stored in onCreate, so the argument only chooses
     * the branch.
     */
    private void setFooterHeight(int height) {
        AbsListView.LayoutParams paramsFooterView = (AbsListView.LayoutParams) mApplyListFootView
                .getLayoutParams();
        ViewGroup.LayoutParams paramsMoreProgress = mApplyListMoreProgressBar
                .getLayoutParams();
        ViewGroup.LayoutParams paramsMoreTxt = mApplyListMoreTxt
                .getLayoutParams();
        ViewGroup.LayoutParams paramsSplitImg = mApplyListSplitImg
                .getLayoutParams();

        if (height == 0) {
            paramsFooterView.height = 0;
            paramsMoreProgress.height = 0;
            paramsMoreTxt.height = 0;
            paramsSplitImg.height = 0;
        } else {
            paramsFooterView.height = mFooterHeight;
            paramsMoreProgress.height = mMoreProgressHeight;
            paramsMoreTxt.height = mMoreTxtHeight;
            paramsSplitImg.height = mMoreSplitHeight;
        }

        mApplyListFootView.setLayoutParams(paramsFooterView);
        mApplyListMoreProgressBar.setLayoutParams(paramsMoreProgress);
        mApplyListMoreTxt.setLayoutParams(paramsMoreTxt);
        mApplyListSplitImg.setLayoutParams(paramsSplitImg);
    }

    /**
     * Switches to the friend tab. The pending application load is stopped first, so its reply and
     * timeout cannot arrive while this tab is shown. With nothing loaded yet a loading tip is
     * shown and the first page requested; otherwise the loaded data is displayed without a
     * request.
     */
    private void showFriendList() {
        stopLoadApplyList();
        selectFriendList();
        if (mFriendList != null) {
            LogUtil.d("fsize", "mFriendList.size: " + mFriendList.size());
            LogUtil.d("fsize", "pn" + mPnFriendList);
        }
        if (mFriendList == null || mFriendList.size() == 0) {
            showTip(R.string.loading);
            loadFriendList();
        } else
            displayFriendList();
    }

    /**
     * Shows the friend panel; the top delete button and the delete bar follow mDeleteState, so
     * coming back to this tab in delete mode keeps the selection bar.
     */
    private void displayFriendList() {
        mCurrentView = FRIEND_LIST_VIEW;
        checkTopDeleteButton();
        checkDeleteLayout();
        mApplyLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mFriendLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only turns the delete bar on; leaving delete mode is done by hideDeleteLayout.
     */
    private void checkDeleteLayout() {
        if (mDeleteState) {
            mRightLinearLayout.setVisibility(View.INVISIBLE);
            mDeleteLayout.setVisibility(View.VISIBLE);
        }

    }

    private void selectFriendList() {
        mFriendTitle.setSelected(true);
        mApplyTitle.setSelected(false);
    }

    /**
     * Requests the page at mPnFriendList. The listener is created once and reused because
     * stopLoadFriendList and onPause remove it by reference, and it unregisters itself on every
     * reply.
     */
    private void loadFriendList() {
        if (mFriendListListener == null)
            mFriendListListener = createFriendListListener();
        FriendController.getInstance(this).getFriendList(mFriendListListener,
                mPnFriendList, FRIEND_RN);
        startTimer(LOAD_FRIEND_LIST);
    }

    /**
     * Stops any friend load, requests applications if none are loaded, and shows the panel at once
     * without waiting. The title count is reset to 0 here, and the adapter's getCount rewrites it
     * when rows are drawn. The delete bar is hidden because it belongs to the friend tab, while
     * mDeleteState is left as it is.
     */
    private void showApplyList() {
        stopLoadFriendList();
        if (mApplyList == null || mApplyList.size() == 0) {
            showTip(R.string.loading);
            loadApplyList();
        }

        showApplyCount(0);
        displayApplyList();
        selectApplyList();
        mDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * The loading tip is skipped once the activity is finishing.
     */
    private void showTip(int resId) {
        if (!isFinishing())
            TipHelper.showLoadingTip(FriendListActivity.this, resId);
    }

    /**
     * The top-right delete button is hidden on this tab since deleting only applies to friends.
     */
    private void displayApplyList() {
        mCurrentView = APPLY_LIST_VIEW;
        mRightLinearLayout.setVisibility(View.INVISIBLE);
        mFriendLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mApplyLayout.setVisibility(View.VISIBLE);
    }

    private void selectApplyList() {
        mFriendTitle.setSelected(false);
        mApplyTitle.setSelected(true);
    }

    /**
     * Requests the application page at mPnApplyList, with the same reuse of one listener as the
     * friend load.
     */
    private void loadApplyList() {
        if (mApplyListListener == null)
            mApplyListListener = createApplyListListener();
        FriendController.getInstance(this).getNewFriendList(mApplyListListener,
                mPnApplyList, APPLY_RN);
        startTimer(LOAD_APPLY_LIST);
    }

    /**
     * Unregisters the application listener, dismisses the tip and clears the loading flag and
     * pending timeouts, so a late reply for this list is no longer delivered through this
     * listener.
     */
    private void stopLoadApplyList() {
        FriendController.getInstance(this).removeListener(mApplyListListener);
        TipHelper.dismiss();
        stopTimer(LOAD_APPLY_LIST);
    }

    private void stopLoadFriendList() {
        FriendController.getInstance(this).removeListener(mFriendListListener);
        TipHelper.dismiss();
        stopTimer(LOAD_FRIEND_LIST);
    }

    /**
     * The empty text is chosen by mCurrentView; on the application tab the title count is also
     * reset to none.
     */
    private void showEmpty() {
        mRightLinearLayout.setVisibility(View.INVISIBLE);
        if (mCurrentView == FRIEND_LIST_VIEW) {
            mEmptyTxt.setText(R.string.friend_list_friend_empty);
        } else {
            showApplyCount(0);
            mEmptyTxt.setText(R.string.friend_list_apply_empty);

        }
        mApplyLayout.setVisibility(View.GONE);
        mFriendLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Besides returning the code extra, writes the intent's new_fri_apply count (0 when absent)
     * into the application title, so the title is set as soon as showView runs.
     */
    private String getRequestCode() {
        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        int newFriCount = intent.getIntExtra("new_fri_apply", 0);
        showApplyCount(newFriCount);
        return code;
    }

    /**
     * Example: 5 gives the title with "(5)" appended, 0 or less gives the plain title, and
     * anything above 999 shows 999.
     */
    private void showApplyCount(int count) {
        count = count > 999 ? 999 : count;
        String title = count <= 0 ? mApplyTitleString : mApplyTitleString + "("
                + count + ")";
        mApplyTitle.setText(title);
    }

    /**
     * Handles the delete bar buttons and the two tab titles, all of which setupViews registers
     * with this activity as click listener.
     */
    protected void onCustomClick(View v) {

        switch (v.getId()) {
        case R.id.friend_list_btn_delete_ok:
            delete();
            break;
        case R.id.friend_list_btn_delete_cancel:
            cancelDelete();
            break;
        case R.id.title_friend_txt_left:
            showFriendList();
            break;

        case R.id.title_friend_txt_right:
            showApplyList();
            break;
        default:
            break;
        }
    }

    /**
     * When confirmDelete returns true, the footer is rechecked, the delete bar hidden, which ends
     * delete mode and rebinds rows without checkboxes, and the request is sent. mDeletedList is
     * kept until doAfterDelete removes those friends.
     */
    private void delete() {
        if (confirmDelete()) {
            checkFriendListFooter();
            hideDeleteLayout();
            doDelete();
        }
    }

    /**
     * The friend listener reports the outcome through onFriendDeleted, which posts
     * MSG_FRIEND_DELETED on success and MSG_SERVER_FAILURE otherwise.
     */
    private void doDelete() {
        LogUtil.d("doDelete", "size:" + mDeletedList.size());
        FriendController.getInstance(this).deleteFriends(mFriendListListener,
                mDeletedList);
    }

    private boolean confirmDelete() {
        showConfirmDialog();
        return true;
    }

    /**
     * The selection is cleared before hiding the bar, so the rebind shows every row unchecked; the
     * footer and top delete button are then restored.
     */
    private void cancelDelete() {
        mDeletedList.clear();
        hideDeleteLayout();
        checkFriendListFooter();
        checkTopDeleteButton();
    }

    private void showConfirmDialog() {
    }

    /**
     * The title bar's left and right areas, whether the layout or the button inside it is hit, go
     * to the left and right handlers; every other registered view is dispatched by id.
     */
    @Override
    public void onClick(View v) {

        if (v == mLeftLinearLayout || v == mLeftBtn)
            onLeftBtnClick();
        else if (v == mRightLinearLayout || v == mRightBtn)
            onRightBtnClick();
        else
            onCustomClick(v);

    }

    protected void onLeftBtnClick() {
    }

    /**
     * Enters delete mode: the "more" footer is hidden so it cannot start a load while selecting,
     * the delete bar appears and the top delete button is hidden.
     */
    protected void onRightBtnClick() {
        hideFriendListFooter();
        showDeleteLayout();
        mRightLinearLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * mDeleteState is set before notifyDataSetChanged, because row binding reads it to make the
     * checkboxes visible.
     */
    private void showDeleteLayout() {
        mDeleteState = true;
        if (mFriendListAdapter != null)
            mFriendListAdapter.notifyDataSetChanged();
        checkBottomDeleteButton();
        mDeleteLayout.setVisibility(View.VISIBLE);
        hideTopDeleteButton();

    }

    /**
     * Leaves delete mode and rebinds rows so the checkboxes disappear; mDeletedList is not cleared
     * here, callers do that themselves.
     */
    private void hideDeleteLayout() {

        mDeleteLayout.setVisibility(View.GONE);
        mDeleteState = false;
        if (mFriendListAdapter != null)
            mFriendListAdapter.notifyDataSetChanged();
    }

    /**
     * The top delete button is visible only with at least one loaded friend and outside delete
     * mode.
     */
    private void checkTopDeleteButton() {
        if (mFriendList != null && mFriendList.size() > 0 && !mDeleteState)
            mRightLinearLayout.setVisibility(View.VISIBLE);
        else
            mRightLinearLayout.setVisibility(View.INVISIBLE);
    }

    private void hideTopDeleteButton() {
        mRightLinearLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on the handler after a successful delete: delete mode and its loading flag end, each
     * checked friend is removed from the list, and the selection is cleared. checkFriendList then
     * shows either the refreshed list or the empty panel before the adapter is notified.
     */
    private void doAfterDelete() {
        TipHelper.dismiss();
        mDeleteState = false;
        mIsLoading[SUBMIT_DELETE] = false;
        LogUtil.d("afterdelete", "f:" + mFriendList.size() + " : d:"
                + mDeletedList.size());
        mFriendList.removeAll(mDeletedList);
        LogUtil.d("afterdelete", "af:" + mFriendList.size() + " : ad:"
                + mDeletedList.size());
        checkTopDeleteButton();
        mDeletedList.clear();
        checkFriendList();
        mFriendListAdapter.notifyDataSetChanged();
    }

    /**
     * Listener for friend list loads and deletes. Each active callback unregisters itself first
     * and then posts a message, so all view work happens in mHandler; the unused callbacks are
     * left empty.
     */
    private FriendController.IFriendListener createFriendListListener() {
        return new FriendController.IFriendListener() {
            @Override
            public void onFriendSearched(FriendListModel searchedList) {
            }

            @Override
            public void onFriendListGot(FriendListModel friendList) {
                FriendController.getInstance(FriendListActivity.this)
                        .removeListener(this);
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_FRIEND_LIST_LOADED, friendList));
            }

            @Override
            public void onFriendApplyListGot(FriendListModel friendApplyList) {
            }

            @Override
            public void onFriendAdded(String uid, boolean success) {
            }

            @Override
            public void onFriendDeleted(boolean success) {
                FriendController.getInstance(FriendListActivity.this)
                        .removeListener(this);
                mHandler.sendEmptyMessage(success ? MSG_FRIEND_DELETED
                        : MSG_SERVER_FAILURE);

            }

            @Override
            public void onServerFailure() {
                FriendController.getInstance(FriendListActivity.this)
                        .removeListener(this);
                mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
            }

            @Override
            public void onNetworkUnavailable() {
                FriendController.getInstance(FriendListActivity.this)
                        .removeListener(this);
                mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
            }

            @Override
            public void onFriendConfirmed(
                    FriendRequestAdapter friendRequestAdapter, boolean success) {
            }

            @Override
            public void onFriendIgnored(
                    FriendRequestAdapter friendRequestAdapter, boolean success) {
            }
        };
    }

    private FriendController.IFriendListener createApplyListListener() {
        return new FriendController.IFriendListener() {
            @Override
            public void onFriendSearched(FriendListModel searchedList) {
            }

            @Override
            public void onFriendListGot(FriendListModel friendList) {
            }

            // Posts the application page to the handler after unregistering, like the friend
            // listener's list callback.
            @Override
            public void onFriendApplyListGot(FriendListModel friendApplyList) {
                FriendController.getInstance(FriendListActivity.this)
                        .removeListener(this);
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_APPLY_LIST_LOADED, friendApplyList));
            }

            @Override
            public void onFriendAdded(String uid, boolean success) {
            }

            // Unlike the friend listener, this posts MSG_FRIEND_DELETED whatever success reports.
            @Override
            public void onFriendDeleted(boolean success) {
                FriendController.getInstance(FriendListActivity.this)
                        .removeListener(this);
                mHandler.sendEmptyMessage(MSG_FRIEND_DELETED);

            }

            @Override
            public void onServerFailure() {
                FriendController.getInstance(FriendListActivity.this)
                        .removeListener(this);
                mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
            }

            @Override
            public void onNetworkUnavailable() {
                FriendController.getInstance(FriendListActivity.this)
                        .removeListener(this);
                mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
            }

            @Override
            public void onFriendConfirmed(
                    FriendRequestAdapter friendRequestAdapter, boolean success) {
            }

            @Override
            public void onFriendIgnored(
                    FriendRequestAdapter friendRequestAdapter, boolean success) {
            }
        };
    }

    /**
     * Swaps the left title button for its progress bar and blocks clicks on its area; the null
     * checks let this run before setupViews has found the views.
     */
    public void enableLeftLoading() {
        if (mLeftBtn != null)
            mLeftBtn.setVisibility(View.GONE);
        if (mLeftProgressBar != null)
            mLeftProgressBar.setVisibility(View.VISIBLE);
        if (mLeftLinearLayout != null)
            mLeftLinearLayout.setClickable(false);
    }

    /**
     * Right-side counterpart of enableLeftLoading.
     */
    public void enableRightLoading() {
        if (mRightBtn != null)
            mRightBtn.setVisibility(View.GONE);
        if (mRightProgressBar != null)
            mRightProgressBar.setVisibility(View.VISIBLE);
        if (mRightLinearLayout != null)
            mRightLinearLayout.setClickable(false);
    }

    /**
     * Reverses enableLeftLoading: button shown, progress hidden, area clickable again.
     */
    public void disableLeftLoading() {
        if (mLeftBtn != null)
            mLeftBtn.setVisibility(View.VISIBLE);
        if (mLeftProgressBar != null)
            mLeftProgressBar.setVisibility(View.GONE);
        if (mLeftLinearLayout != null)
            mLeftLinearLayout.setClickable(true);
    }

    /**
     * Reverses enableRightLoading.
     */
    public void disableRightLoading() {
        if (mRightBtn != null)
            mRightBtn.setVisibility(View.VISIBLE);
        if (mRightProgressBar != null)
            mRightProgressBar.setVisibility(View.GONE);
        if (mRightLinearLayout != null)
            mRightLinearLayout.setClickable(true);
    }

    /**
     * Schedules MSG_DISMISS_LOADING 15 seconds later, so a loading tip left by the failed or
     * timed-out request is dismissed.
     */
    private void onTimeOut() {
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 15000);
    }

    /**
     * Example: with count at 3, a friend load posts MSG_TIME_OUT with arg1 4 and arg2
     * LOAD_FRIEND_LIST; 15 seconds later it only reports if count is still 4 and that flag is
     * still set.
     */
    private void startTimer(int action) {
        mIsLoading[action] = true;
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_TIME_OUT, ++count, action), 15000);
    }

    /**
     * removeMessages drops every pending MSG_TIME_OUT, including one started for the other list.
     */
    private void stopTimer(int action) {
        mIsLoading[action] = false;
        mHandler.removeMessages(MSG_TIME_OUT);
    }

    /**
     * Created with the activity on the main thread, so controller replies are handled there, one
     * message at a time, together with view updates.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_FRIEND_LIST_LOADED:
                LogUtil.d(TAG, "MSG_FRIEND_LIST_LOADED");
                FriendListModel friendList = (FriendListModel) msg.obj;
                // Each page is sorted before merging. The first page (offset 0) is wrapped in a
                // new FriendListProxyModel that replaces earlier data; later pages are appended to
                // the existing model.
                if (friendList != null)
                    friendList.sort();
                if (mPnFriendList == 0)
                    mFriendList = new FriendListProxyModel(friendList);
                else
                    mFriendList.addAll(friendList);

                // The offset only moves on a non-empty page, so an empty reply leaves it in place
                // and the next footer click asks for the same page again.
                if (friendList != null && friendList.size() != 0)
                    mPnFriendList += 10000;
                doAfterLoadFriendList();
                break;
            case MSG_APPLY_LIST_LOADED:
                LogUtil.d(TAG, "MSG_APPLY_LIST_LOADED");
                FriendListModel applyList = (FriendListModel) msg.obj;
                if (applyList != null)
                    applyList.sort();
                // The first application page becomes the model itself; later pages are appended to
                // it.
                if (mPnApplyList == 0)
                    mApplyList = applyList;
                else
                    mApplyList.addAll(applyList);

                if (applyList != null && applyList.size() != 0)
                    mPnApplyList += 20;
                doAfterLoadApplyList();

                break;
            case MSG_FRIEND_DELETED:
                LogUtil.d(TAG, "MSG_FRIEND_DELETED");
                doAfterDelete();
                break;
            // A failure reply does not say which list it belongs to, so both loading flags and all
            // pending timeouts are cleared and the application footer is put back to its idle
            // look.
            case MSG_SERVER_FAILURE:
                LogUtil.d(TAG, "MSG_SERVER_FAILURE");
                stopTimer(LOAD_FRIEND_LIST);
                stopTimer(LOAD_APPLY_LIST);
                showToast(R.string.server_error);
                checkTopDeleteButton();
                mApplyListMoreProgressBar.setVisibility(View.GONE);
                mApplyListMoreTxt.setText("更多");
                onTimeOut();
                break;
            case MSG_DISMISS_LOADING:
                TipHelper.dismiss();
                break;

            // arg1 holds the sequence number given by startTimer and arg2 the action index.
            case MSG_TIME_OUT:
                int pn = msg.arg1;
                int action = msg.arg2;
                // only the latest pending request may time out
                if (pn == count && mIsLoading[action]) {
                    LogUtil.d(TAG, "MSG_TIME_OUT");
                    mIsLoading[action] = false;
                    showToast(R.string.time_out);
                    checkTopDeleteButton();
                    mApplyListMoreProgressBar.setVisibility(View.GONE);
                    mApplyListMoreTxt.setText("更多");
                    onTimeOut();
                }
                break;
            // Handled like a server failure, with the network message instead.
            case MSG_NETWORK_EXCEPTION:
                LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
                stopTimer(LOAD_FRIEND_LIST);
                stopTimer(LOAD_APPLY_LIST);
                showToast(R.string.alert_network_unavailable);
                checkTopDeleteButton();
                mApplyListMoreProgressBar.setVisibility(View.GONE);
                mApplyListMoreTxt.setText("更多");
                onTimeOut();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Must run after setContentView. Both footers are inflated from list_footer; the friend footer
     * is attached later by showFriendListFooter, while the application footer is attached here and
     * afterwards only resized. Clicking either footer requests the next page at the current offset
     * and shows its progress bar.
     */
    protected void setupViews(){
    	//title
    	mLeftBtn = (Button) findViewById(R.id.title_btn_left);
        mRightBtn = (Button) findViewById(R.id.title_btn_right);
        
        mFriendTitle = (TextView) findViewById(R.id.title_friend_txt_left);
        mApplyTitle = (TextView) findViewById(R.id.title_friend_txt_right);

        mLeftProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar_left);
        mRightProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar_right);

        mLeftLinearLayout = (LinearLayout) findViewById(R.id.title_layout_left);
        mRightLinearLayout = (LinearLayout) findViewById(R.id.title_layout_right);

        mFriendLayout = (RelativeLayout) findViewById(R.id.friend_list_layout_friend);
        mApplyLayout = (LinearLayout) findViewById(R.id.friend_list_layout_apply);

        mTopFloatingTxt = (TextView) findViewById(R.id.friend_list_txt_top);

        mFriendListView = (ListView) findViewById(R.id.friend_list_list_friend);
        mDeleteLayout = (LinearLayout) findViewById(R.id.friend_list_layout_delete);
        mDeleteOkBtn = (Button) findViewById(R.id.friend_list_btn_delete_ok);
        mDeleteCancelBtn = (Button) findViewById(R.id.friend_list_btn_delete_cancel);
        mDeleteOkBtn.setOnClickListener(this);
        mDeleteCancelBtn.setOnClickListener(this);

        mApplyListView = (ListView) findViewById(R.id.friend_list_list_apply);
        mEmptyLayout = (LinearLayout) findViewById(R.id.friend_list_layout_empty);
        mEmptyTxt = (TextView) findViewById(R.id.friend_list_txt_empty);

        mFriendListFootView = LayoutInflater.from(this).inflate(
                R.layout.list_footer, null);
        mFriendListFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFriendList();
                mFriendListMoreProgressBar.setVisibility(View.VISIBLE);
                mFriendListMoreTxt.setText("加载中,请稍候...");
            }
        });

        mFriendListMoreProgressBar = (ProgressBar) mFriendListFootView
                .findViewById(R.id.foot_progress_bar);
        mFriendListMoreTxt = (TextView) mFriendListFootView
                .findViewById(R.id.foot_text);
        mFriendListMoreTxt.setTextColor(Color.rgb(94, 94, 94));

        mApplyListFootView = LayoutInflater.from(this).inflate(
                R.layout.list_footer, null);
        mApplyListFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplyList();
                mApplyListMoreProgressBar.setVisibility(View.VISIBLE);
                mApplyListMoreTxt.setText("加载中,请稍候...");
            }
        });
        mApplyListMoreProgressBar = (ProgressBar) mApplyListFootView
                .findViewById(R.id.foot_progress_bar);
        mApplyListMoreTxt = (TextView) mApplyListFootView
                .findViewById(R.id.foot_text);
        mApplyListMoreTxt.setTextColor(Color.rgb(94, 94, 94));
        mApplyListSplitImg = (ImageView) mApplyListFootView
                .findViewById(R.id.foot_split);

        // Default photo for both row types; friend rows also scale their thumbnails to its
        // intrinsic width and height.
        mDefaultPhoto = getResources().getDrawable(
                R.drawable.ic_friend_add_photo_default);

        // The application footer gets AbsListView layout params here, which setFooterHeight later
        // casts and resizes.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, mFooterHeight);
        mApplyListFootView.setLayoutParams(params);
        mApplyListView.addFooterView(mApplyListFootView);
        
        
        mLeftLinearLayout.setOnClickListener(this);
        mRightLinearLayout.setOnClickListener(this);

        mFriendTitle.setOnClickListener(this);
        mApplyTitle.setOnClickListener(this);

    }

    /**
     * Order matters: the layout is set, views are found, the image controller created, then
     * showView may start a load. The inflater and size fields are assigned after showView; rows
     * are only built when a handler message is processed, and messages are queued and handled
     * after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list);
        mApplyTitleString = getString(R.string.friend_list_title_apply);
        
        setupViews();
        

        mImageController = new ImageController(this, true);

        showView();

        inflater = LayoutInflater.from(this);

        mPhotoSize = (int) getResources().getDimension(
                R.dimen.friend_list_img_size);
        mFooterHeight = (int) getResources().getDimension(
                R.dimen.friend_list_footer_height);
        mMoreProgressHeight = (int) getResources().getDimension(
                R.dimen.friend_list_footer_progress_height);
        mMoreTxtHeight = (int) getResources().getDimension(
                R.dimen.friend_list_footer_txt_height);
        mMoreSplitHeight = (int) getResources().getDimension(
                R.dimen.friend_list_footer_split_height);

    }

    /**
     * Adapter over mApplyList read at call time; a null model gives zero rows.
     */
    private BaseAdapter createApplyListAdapter() {

        return new BaseAdapter() {
            LayoutInflater inflater = LayoutInflater
                    .from(FriendListActivity.this);

            @Override
            public int getCount() {
                int count = 0;
                if (mApplyList == null)
                    count = 0;
                else {
                    // getCount also rewrites the title count, so the title follows the list size
                    // whenever the list asks for its count.
                    showApplyCount(mApplyList.size());
                    count = mApplyList.size();
                }
                return count;
            }

            @Override
            public FriendModel getItem(int position) {
                return mApplyList == null ? null : mApplyList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                ApplyListViewWrapper viewWrapper = null;

                // A new row is inflated, wrapped and tagged; a reused row's wrapper is first
                // detached from both controllers, so replies meant for its previous friend stop
                // reaching it once it is bound to another.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.apply_list_item, parent,
                            false);
                    viewWrapper = new ApplyListViewWrapper();

                    viewWrapper.mPhotoImg = (ImageView) view
                            .findViewById(R.id.apply_list_img_photo);
                    viewWrapper.mNickNameTxt = (TextView) view
                            .findViewById(R.id.apply_list_txt_nickname);
                    viewWrapper.mInfoLayout = (LinearLayout) view
                            .findViewById(R.id.apply_list_layout_info);
                    viewWrapper.mReceiveLayout = (RelativeLayout) view
                            .findViewById(R.id.apply_list_layout_receive);

                    viewWrapper.mIgnoreLayout = (RelativeLayout) view
                            .findViewById(R.id.apply_list_layout_ignore);

                    view.setTag(viewWrapper);
                } else {
                    view = convertView;
                    viewWrapper = (ApplyListViewWrapper) convertView.getTag();
                    viewWrapper.removeAddFriendListener();
                    viewWrapper.removeGetPhotoListener();
                }
                viewWrapper.setContent(getApplicationContext(), null,
                        getItem(position));

                return view;
            }
        };
    }

    /**
     * Row holder for one application: its views, its friend and the thumbnail bitmap it created.
     * It listens to FriendController for confirm and ignore replies and to ImageController for the
     * photo; its own mHandler hides the activity's, so callbacks in this class post to the per-row
     * handler.
     */
    final class ApplyListViewWrapper implements FriendController.IFriendListener,
            ImageController.IImageListener {

        // view
        ImageView mPhotoImg;
        TextView mNickNameTxt;
        LinearLayout mInfoLayout;
        RelativeLayout mReceiveLayout;
        RelativeLayout mIgnoreLayout;

        // data
        FriendModel mFriend;
        Bitmap mBitmap;
        String mPhotoUid;

        /**
         * Set when a confirm or ignore is sent; the network failure case only shows a toast while
         * it is set.
         */
        boolean isSubmittingConirm = false;

        /**
         * Shows the default photo, binds the nickname, replaces both click listeners with ones
         * that capture this friend, then starts the photo load.
         */
        public void setContent(Context context, Bitmap photo,
                final FriendModel friend) {
            if (photo != null) {
                showPhoto(photo);
                mPhotoImg.setImageBitmap(photo);
            } else
                showPhoto(mDefaultPhoto);

            mFriend = friend;
            mNickNameTxt.setText(friend.mNickName);

            mReceiveLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes this wrapper as listener, so the outcome comes back through
                    // onFriendConfirmed.
                    isSubmittingConirm = true;
                    FriendController.getInstance(FriendListActivity.this)
                            .confirmFriend(ApplyListViewWrapper.this, friend);
                    LogUtil.d("receive", "send");
                }
            });

            mIgnoreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isSubmittingConirm = true;
                    FriendController.getInstance(FriendListActivity.this)
                            .ignoreFirend(ApplyListViewWrapper.this, friend);
                }
            });

            loadPhoto();
        }

        /**
         * Clears the flag and unregisters from the controller, so a reused row no longer receives
         * replies for its previous friend.
         */
        public void removeAddFriendListener() {

            isSubmittingConirm = false;

            FriendController.getInstance(FriendListActivity.this)
                    .removeListener(this);
        }

        public void removeGetPhotoListener() {
            mImageController.removeListener(this);
        }

        /**
         * Nothing happens when the icon is void, leaving the default photo. A cached image is
         * shown at once; otherwise an async fetch is tagged with the friend's uid and this wrapper
         * registered, and onGetImage matches that tag.
         */
        private void loadPhoto() {
            if (!Utils.isVoid(mFriend.mIcon)) {
                String url = "http://imgsrc.baidu.com:80/appno/abpic/item/"
                        + mFriend.mIcon + ".jpg";
                Bitmap photo = mImageController.getCacheImage(url);
                if (photo != null) {
                    showPhoto(photo);
                } else {
                    mImageController.asyncGetImage(url, mFriend.mUid);
                    mImageController.addListener(this);
                }
            }
        }

        /**
         * Accepts a Drawable, which is converted, or a Bitmap; null and other types are ignored.
         * The image is scaled to a mPhotoSize square and shown, the thumbnail this wrapper made
         * before is recycled, and the new one kept for the next call.
         */
        private void showPhoto(Object object) {
            if (object == null) {
                return;
            }

            Bitmap bm = null;
            if (object instanceof Drawable) {
                bm = BitmapUtil.drawableToBitmap((Drawable) object);
            } else if (object instanceof Bitmap) {
                bm = (Bitmap) object;
            }
            if (bm == null)
                return;

            bm = BitmapUtil.extractThumbnail(bm, mPhotoSize, mPhotoSize, 1);
            mPhotoImg.setImageBitmap(bm);
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = bm;
        }

        @Override
        public void onFriendSearched(FriendListModel searchedList) {

        }

        @Override
        public void onFriendListGot(FriendListModel friendList) {

        }

        @Override
        public void onFriendApplyListGot(FriendListModel friendApplyList) {

        }

        @Override
        public void onFriendAdded(String uid, boolean isSuccess) {

        }

        @Override
        public void onFriendDeleted(boolean success) {

        }

        @Override
        public void onServerFailure() {
            mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
        }

        @Override
        public void onNetworkUnavailable() {
            mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
        }

        /**
         * Per-row handler for photo, confirm, ignore and failure messages posted by this wrapper's
         * callbacks.
         */
        private Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_IMAGE_LOADED:
                    // Compares the uid recorded in onGetImage with the row's current friend, so a
                    // row rebound between posting and handling ignores the stale photo.
                    if (mPhotoUid.equals(mFriend.mUid) && msg.obj != null) {
                        showPhoto(msg.obj);
                        removeGetPhotoListener();
                    }
                    break;
                // The failure cases clear the submit flag, drop the photo listener and re-enable
                // the two action areas.
                case MSG_NETWORK_EXCEPTION:
                    LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
                    if (isSubmittingConirm)
                        showToast(R.string.alert_network_unavailable);
                    onTimeOut();
                    isSubmittingConirm = false;
                    removeGetPhotoListener();
                    enableButtons();
                    break;
                case MSG_SERVER_FAILURE:
                    LogUtil.d(TAG, "MSG_SERVER_FAILURE");
                    showToast(R.string.server_error);
                    onTimeOut();
                    isSubmittingConirm = false;
                    removeGetPhotoListener();
                    enableButtons();
                    break;

                // The friend in the message comes from the request adapter and drives the removal,
                // while mConfirmedList records the row's own friend.
                case MSG_APPLY_CONFIRMED:
                    LogUtil.d(TAG, "MSG_APPLY_CONFIRMED");
                    isSubmittingConirm = false;
                    mConfirmedList.add(mFriend);
                    doAfterConfirm((FriendModel) msg.obj);
                    break;
                case MSG_APPLY_IGNORED:
                    LogUtil.d(TAG, "MSG_APPLY_CONFIRMED");
                    isSubmittingConirm = false;
                    mIgnoredList.add(mFriend);
                    doAfterIgnore((FriendModel) msg.obj);
                    break;
                case MSG_TIME_OUT:
                    LogUtil.d(TAG, "MSG_TIME_OUT");
                    showToast(R.string.time_out);
                    removeGetPhotoListener();
                    enableButtons();
                    onTimeOut();
                    break;
                default:
                    break;
                }
            }

            // Removes the application, shows the empty panel if it was the last one and notifies
            // the adapter. If friends are already loaded, the new friend is added and the friend
            // view built or refreshed; otherwise the friend list is left for its own load.
            private void doAfterConfirm(FriendModel friend) {
                mApplyList.remove(friend);
                checkApplyList();
                mApplyListAdapter.notifyDataSetChanged();
                if (mFriendList != null) {
                    mFriendList.add(friend);
                    if (mFriendListAdapter == null)
                        fillFriendListView();
                    else
                        refreshFriendListView();
                }
            }

            // Same as doAfterConfirm without touching the friend list.
            private void doAfterIgnore(FriendModel friend) {
                mApplyList.remove(friend);
                checkApplyList();
                mApplyListAdapter.notifyDataSetChanged();
            }

            private void enableButtons() {
                mReceiveLayout.setEnabled(true);
                mIgnoreLayout.setEnabled(true);
            }
        };

        /**
         * Results whose owner uid is missing or differs from this row's friend are ignored.
         * Otherwise the uid is recorded for the handler's check, the wrapper unregisters and the
         * photo is posted so it is set on the handler's thread.
         */
        @Override
        public void onGetImage(ImageRequestAdapter requestAdapter, Bitmap photo) {
            String ownerUid = requestAdapter.getOwnerUid();
            if (ownerUid == null || !ownerUid.equals(mFriend.mUid)) {
                return;
            }
            mPhotoUid = ownerUid;
            mImageController.removeListener(this);
            mHandler.sendMessage(mHandler
                    .obtainMessage(MSG_IMAGE_LOADED, photo));
        }

        /**
         * Posts the friend named by the request, whatever success reports, so the handler removes
         * that application.
         */
        @Override
        public void onFriendConfirmed(
                FriendRequestAdapter friendRequestAdapter, boolean success) {
            FriendModel friend = friendRequestAdapter.getFriend();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_APPLY_CONFIRMED,
                    friend));
        }

        @Override
        public void onFriendIgnored(
                FriendRequestAdapter friendRequestAdapter, boolean success) {
            FriendModel friend = friendRequestAdapter.getFriend();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_APPLY_IGNORED,
                    friend));
        }

    }

    /**
     * Dismisses any tip and unregisters both list listeners before asking the controller to clear
     * its listeners, so replies that arrive while paused no longer reach this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TipHelper.dismiss();
        FriendController.getInstance(this).removeListener(mApplyListListener);
        FriendController.getInstance(this).removeListener(mFriendListListener);
        FriendController.getInstance(this).clearListeners();
    }

    /**
     * Friend adapter whose positions follow mFriendList, mixing friend rows and letter split rows.
     * areAllItemsEnabled returns false so the ListView asks isEnabled per position, which keeps
     * split rows from being clicked.
     */
    private BaseAdapter createFriendListAdapter() {

        return new BaseAdapter() {
            @Override
            public int getCount() {
                return mFriendList == null ? 0 : mFriendList.size();
            }

            @Override
            public FriendModel getItem(int position) {
                return mFriendList == null ? null : mFriendList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return mFriendList.isItem(position);

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                FriendListViewWrapper viewWrapper = null;

                // A new wrapper inflates its view and tags it in init, so both paths read the
                // wrapper back from the tag.
                if (convertView == null) {
                    viewWrapper = new FriendListViewWrapper();
                    view = viewWrapper.getView();
                } else
                    view = convertView;

                viewWrapper = (FriendListViewWrapper) view.getTag();

                // Both kinds of position share one combined layout; the two setContent overloads
                // choose which half is visible.
                if (mFriendList.isItem(position))
                    viewWrapper.setContent(getApplicationContext(), null,
                            getItem(position));
                else
                    viewWrapper.setContent(mFriendList.getFirstChar(position)
                            + "");

                return view;
            }
        };
    }

    /**
     * Row holder for the friend list using a single combined layout with a friend half and a
     * letter split half. It also drives the delete checkbox and owns the thumbnail it created; its
     * mHandler hides the activity's one inside this class.
     */
    final class FriendListViewWrapper implements FriendController.IFriendListener,
            ImageController.IImageListener {

        // view
        View mView;
        View mItem;
        TextView mSplitTxt;
        ImageView mPhotoImg;
        TextView mNickNameTxt;
        RelativeLayout mCheckBoxLayout;
        CheckBox mCheckBox;

        // data
        FriendModel mFriend;
        Bitmap mBitmap;
        String mPhotoUid;

        boolean isSubmittingAdd = false;

        FriendListViewWrapper() {
            init();
        }

        private void init() {
            mView = inflater.inflate(R.layout.friend_list_item_combined,
                    mFriendListView, false);
            mItem = mView.findViewById(R.id.friend_list_item);
            mSplitTxt = (TextView) mView.findViewById(R.id.friend_list_item_split);
            mPhotoImg = (ImageView) mView.findViewById(R.id.friend_list_img_photo);
            mNickNameTxt = (TextView) mView
                    .findViewById(R.id.friend_list_txt_nickname);
            mCheckBoxLayout = (RelativeLayout) mView
                    .findViewById(R.id.friend_list_layout_delete);
            mCheckBox = (CheckBox) mView.findViewById(R.id.friend_list_checkbox);

            // A touch on the checkbox area toggles the box when the finger lifts and consumes the
            // whole gesture, so the list does not treat it as a row click.
            mCheckBoxLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        mCheckBox.toggle();
                    return true;
                }

            });

            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkbox,
                        boolean stateCode) {
                    // Only delete mode changes the selection; the contains check keeps each friend
                    // in mDeletedList once. The bottom button is rechecked either way.
                    if (mDeleteState) {
                        if (stateCode) {
                            if (mDeletedList != null
                                    && !mDeletedList.contains(mFriend))
                                mDeletedList.add(mFriend);
                        } else {
                            mDeletedList.remove(mFriend);
                        }
                    }
                    LogUtil.d("oncheck", mDeletedList.size() + "");
                    checkBottomDeleteButton();
                }
            });

            mView.setTag(this);
        }

        private View getView() {
            return mView;
        }

        /**
         * Shows the split half with the given letter and hides the friend half.
         */
        public void setContent(String string) {
        	
        	mItem.setVisibility(View.GONE);
        	mSplitTxt.setVisibility(View.VISIBLE);
        	mSplitTxt.setText(string);
			
		}
        
        /**
         * mFriend is assigned before setChecked, because setChecked runs the change listener,
         * which adds or removes mFriend. Deriving the checked state from mDeletedList keeps
         * selections correct as rows are reused while scrolling.
         */
        public void setContent(Context context, Bitmap photo,
                final FriendModel friend) {
        	mItem.setVisibility(View.VISIBLE);
        	mSplitTxt.setVisibility(View.GONE);
            if (photo != null) {
                mPhotoImg.setImageBitmap(photo);
            } else
                mPhotoImg.setImageDrawable(mDefaultPhoto);

            mFriend = friend;
            mNickNameTxt.setText(friend.mNickName);
            if (mDeletedList.contains(mFriend))
                mCheckBox.setChecked(true);
            else {
                mCheckBox.setChecked(false);
            }
            mCheckBoxLayout.setVisibility(mDeleteState ? View.VISIBLE
                    : View.GONE);
            loadPhoto();
        }

        /**
         * Also re-enables the checkbox area after unregistering.
         */
        public void removeAddFriendListener() {

            isSubmittingAdd = false;

            FriendController.getInstance(FriendListActivity.this)
                    .removeListener(this);
            mCheckBoxLayout.setEnabled(true);

        }

        public void removeGetPhotoListener() {
            mImageController.removeListener(this);
        }

        /**
         * Same cache-then-fetch rule as the application row's loadPhoto.
         */
        private void loadPhoto() {
            if (!Utils.isVoid(mFriend.mIcon)) {
                String url = "http://imgsrc.baidu.com:80/appno/abpic/item/"
                        + mFriend.mIcon + ".jpg";
                Bitmap photo = mImageController.getCacheImage(url);
                if (photo != null) {
                    showPhoto(photo);
                } else {
                    mImageController.asyncGetImage(url, mFriend.mUid);
                    mImageController.addListener(this);
                }
            }
        }

        /**
         * Only a Bitmap is shown, scaled to the default photo's intrinsic size; the previous
         * thumbnail this wrapper made is recycled.
         */
        private void showPhoto(Object object) {
            if (object == null) {
                return;
            }
            Bitmap bm = null;
            if (object instanceof Bitmap) {
                bm = (Bitmap) object;
            } else {
                return;
            }

            bm = BitmapUtil.extractThumbnail(bm,
                    mDefaultPhoto.getIntrinsicWidth(),
                    mDefaultPhoto.getIntrinsicHeight(), 1);
            mPhotoImg.setImageBitmap(bm);
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = bm;
        }

        @Override
        public void onFriendSearched(FriendListModel searchedList) {

        }

        @Override
        public void onFriendListGot(FriendListModel friendList) {

        }

        @Override
        public void onFriendApplyListGot(FriendListModel friendApplyList) {

        }

        @Override
        public void onFriendAdded(String uid, boolean isSuccess) {

        }

        @Override
        public void onFriendDeleted(boolean success) {

        }

        @Override
        public void onServerFailure() {
            mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
        }

        @Override
        public void onNetworkUnavailable() {
            mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
        }

        /**
         * Same owner check and hand-off to the handler as the application row.
         */
        @Override
        public void onGetImage(ImageRequestAdapter requestAdapter, Bitmap photo) {
            String ownerUid = requestAdapter.getOwnerUid();
            if (ownerUid == null || !ownerUid.equals(mFriend.mUid)) {
                return;
            }
            mPhotoUid = ownerUid;
            mImageController.removeListener(this);
            mHandler.sendMessage(mHandler
                    .obtainMessage(MSG_IMAGE_LOADED, photo));
        }

        @Override
        public void onFriendConfirmed(
                FriendRequestAdapter friendRequestAdapter, boolean success) {

        }

        @Override
        public void onFriendIgnored(
                FriendRequestAdapter friendRequestAdapter, boolean success) {

        }

        /**
         * Per-row handler; the failure and timeout cases unregister this wrapper from both
         * controllers, and the failure cases also re-enable the checkbox area.
         */
        private Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_IMAGE_LOADED:
                    if (mPhotoUid.equals(mFriend.mUid) && msg.obj != null) {
                        showPhoto(msg.obj);
                        removeGetPhotoListener();
                    }
                    break;
                case MSG_NETWORK_EXCEPTION:
                    LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
                    if (isSubmittingAdd)
                        showToast(R.string.alert_network_unavailable);
                    onTimeOut();
                    isSubmittingAdd = false;
                    FriendController.getInstance(FriendListActivity.this)
                            .removeListener(FriendListViewWrapper.this);
                    removeGetPhotoListener();
                    mCheckBoxLayout.setEnabled(true);
                    break;
                case MSG_SERVER_FAILURE:
                    LogUtil.d(TAG, "MSG_SERVER_FAILURE");
                    showToast(R.string.server_error);
                    onTimeOut();
                    isSubmittingAdd = false;
                    FriendController.getInstance(FriendListActivity.this)
                            .removeListener(FriendListViewWrapper.this);
                    removeGetPhotoListener();
                    mCheckBoxLayout.setEnabled(true);
                    break;
                case MSG_TIME_OUT:
                    LogUtil.d(TAG, "MSG_TIME_OUT");
                    showToast(R.string.time_out);
                    FriendController.getInstance(FriendListActivity.this)
                            .removeListener(FriendListViewWrapper.this);
                    removeGetPhotoListener();
                    onTimeOut();
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Only RESULT_OK results change anything; a cancelled profile screen leaves both lists as they
     * were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

            case REQUEST_SHOW_FRIEND_PROFILE:
                deleteFriend(data);

                break;

            case REQUEST_SHOW_APPLY_PROFILE:
                deleteApply(data);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Reads uid and friendship, which is -1 when absent. With a non-empty uid and any friendship
     * other than 3, the friend is removed from the list and from the pending selection, then the
     * list, adapter, bottom button, delete bar and top button are brought up to date.
     */
    private void deleteFriend(Intent data) {

        String uid = data.getStringExtra("uid");

        int friendship = data.getIntExtra("friendship", -1);

        if (friendship != 3 && !Utils.isVoid(uid)) {
            if (mFriendList != null)// 刷新好友列表
                mFriendList.remove(uid);
            if (mDeletedList != null)// 将要删除
                mDeletedList.remove(uid);
            checkFriendList();
            if (mFriendListAdapter != null)
                mFriendListAdapter.notifyDataSetChanged();

            checkBottomDeleteButton();
            checkDeleteLayout();
            checkTopDeleteButton();
        }
    }

    /**
     * Does nothing without a uid or a loaded application list. Friendship 0, 3 and 2 choose the
     * ignored, confirmed and re-add handling; any other value is ignored.
     */
    private void deleteApply(Intent data) {

        String uid = data.getStringExtra("uid");

        int friendship = data.getIntExtra("friendship", -1);

        if (Utils.isVoid(uid) || mApplyList == null)
            return;

        switch (friendship) {
        case 0:
            refreshIgnored(uid);
            break;
        case 3:
            refreshConfirmed(uid);
            break;
        case 2:
            refreshReAdd(uid);
            break;

        default:
            break;
        }
    }

    /**
     * Same removal as an ignore, followed by one more empty check.
     */
    private void refreshReAdd(String uid) {
        refreshIgnored(uid);
        checkApplyList();

    }

    /**
     * The friend is looked up before removal, since the uid can no longer be found afterwards. If
     * the friend list holds no items it is cleared instead of receiving this friend; otherwise the
     * friend is added and the list height recomputed.
     */
    private void refreshConfirmed(String uid) {
        FriendModel friend = mApplyList.get(uid);
        mApplyList.remove(uid);
        checkApplyList();
        mApplyListAdapter.notifyDataSetChanged();
        if (mFriendList != null) {
            if (mFriendList.getItemSize() == 0) {
                mFriendList.clear();
            } else {
                mFriendList.add(friend);
                refreshFriendListHeight();
            }
        }

    }

    /**
     * Removes the application by uid, shows the empty panel if none remain and notifies the
     * adapter.
     */
    private void refreshIgnored(String uid) {
        if (mApplyList != null) {
            mApplyList.remove(uid);
            checkApplyList();
            mApplyListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a long toast with the given text unless the activity is finishing.
     */
    private void showToast(int msgId) {
        if (!isFinishing())
            TipHelper.showTipByLongToast(FriendListActivity.this,
                    getString(msgId));
    }

    /**
     * Back returns counts to the caller: friendnum from getItemSize and new_fri_apply from the
     * remaining applications, each -1 when that list was never loaded. The key is consumed and the
     * activity finishes with RESULT_OK.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("friendnum",
                    mFriendList == null ? -1 : mFriendList.getItemSize());
            intent.putExtra("new_fri_apply",
                    mApplyList == null ? -1 : mApplyList.size());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
