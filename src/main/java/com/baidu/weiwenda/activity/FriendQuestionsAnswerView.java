/*
 * Shows a paged list of friends' questions, with a loading state, an empty state, a "more" footer
 * and a multi-select delete mode. Pages of 20 are requested through AnswerController. Each result
 * is forwarded to a Handler and merged into mFqDatas, which is the same list the adapter displays,
 * so changing it and then calling notifyDataSetChanged updates the rows. A footer click asks for
 * the next page, and refreshDatas reloads from offset zero. Deletes go through SubmitController,
 * and the callback removes the returned ids locally and lowers mFriendQuestionTotal.
 */
package com.baidu.weiwenda.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.AnswerController;
import com.baidu.weiwenda.controller.AsyncImageLoader;
import com.baidu.weiwenda.controller.ImageManager;
import com.baidu.weiwenda.controller.SubmitController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.PushQuestionModel;
import com.baidu.weiwenda.model.PushQuestionsModel;
import com.baidu.weiwenda.model.QuestionModel;
import com.baidu.weiwenda.model.SerializableQuestionModel;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.net.util.HttpUtils;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.widget.LoadingTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * mMode decides whether taps open a question or toggle a check mark. setActivity must be called
 * before the context menu, item clicks or the delete-cancel button are used, because those paths
 * call mActivity.
 */
public class FriendQuestionsAnswerView extends BaseAnswerView implements
		View.OnClickListener {
	MyLogger mLogger = MyLogger.getLogger("FriendQuestionsAnswerView");
	
	Context mContext;
	LayoutInflater mInflater;
	AnswerActivity mActivity;
	Resources mRes;

	AnswerController mAnswerController;
	SubmitController mSubmitController;
	/**
	 * MODE_NORMAL or MODE_MULT_DELETE. It is kept in step with the adapter's own copy through
	 * switchMode.
	 */
	private int mMode = MODE_NORMAL;
	public static final int MODE_NORMAL = 0;
	public static final int MODE_MULT_DELETE = 1;
	/**
	 * Page size for every fetch. It is also the threshold below which the footer is hidden,
	 * because a short page or a small total means nothing is left to load.
	 */
	private final int ONCE_PAGE_COUNT = 20;

	LoginHelper mLoginHelper = null;
	private View mLoadingLayout;
	private ProgressBar mLoadingProgress;
	private LoadingTextView mLoadingTextview;

	/**
	 * This same object is handed to FqItemAdapter as its backing list, so it is mutated in place
	 * and never reassigned while the adapter uses it.
	 */
	ArrayList<PushQuestionModel> mFqDatas = new ArrayList<PushQuestionModel>();
	private LinearLayout mFqEmptyContainer;
	private ImageView mFqEmptyImageView;
	private TextView mFqEmptyView;
	private Button mFqBeginAnswer;
	private View mListContainer;
	private ListView mFqListView;
	FqItemAdapter mFqAdapter;

	// 底部删除相关
	private View mFqDeleteContainer;
	private Button mFqDeleteConfirm;
	private Button mFqDeleteCancel;

	/**
	 * Id returned by submitFqDelete. It is reset to -1 once the delete callback has run.
	 */
	public long mDeleteTaskId = -1;

	private View mFqFooterView;
	private ProgressBar mFqFooterCircular;
	private TextView mFqFooterTextView;

	ImageManager mImageCacheManager;
	/**
	 * Server-reported total. The value -1 means no successful result yet, so the first result
	 * always sets it. After that, only refreshes and deletes change it.
	 */
	int mFriendQuestionTotal = -1;

	/**
	 * True while the pending request is a refresh from offset zero. The result handler then
	 * replaces the list and the total instead of appending.
	 */
	boolean mIsRefreshing = false;

	private final int MSG_UPDATE_FRIEND_QUESTION = 0;
	/**
	 * The result is handed to mHandler so that view updates run on the handler's thread. Any
	 * result still queued is removed first, so only the newest one is handled.
	 */
	private AnswerController.CbGetFriendQuestions mGfqCallback = new AnswerController.CbGetFriendQuestions() {

		@Override
		public void notifyResult(int result, PushQuestionsModel mqms) {
			mLogger.d("+++CbGetFriendQuestions,notifyResult,result:" + result);
			mHandler.removeMessages(MSG_UPDATE_FRIEND_QUESTION);
			Message msg = Message
					.obtain(mHandler, MSG_UPDATE_FRIEND_QUESTION);
			msg.arg1 = result;
			msg.obj = mqms;
			mHandler.sendMessage(msg);
		}

	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_FRIEND_QUESTION:
				hanlerFriendQuestionResult(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Inflation must come before setupViews, which looks up child views. setupViews must come
	 * before updateDatas, which needs the loading view and the adapter to exist. mActivity is
	 * still null here, so the first result cannot update the activity title or total.
	 */
	public FriendQuestionsAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mRes = mContext.getResources();
		mSubmitController = SubmitController.newInstance(mContext);
		mAnswerController = AnswerController.newInstance(mContext);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.layout_answer_friend_questions, this, true);
		setupViews();
		updateDatas();

	}

	public FriendQuestionsAnswerView(Context context) {
		this(context, null);
	}

	@Override
	public void releaseDatas() {
		if (mAnswerController != null) {
			mAnswerController.stopGetFriendQuestions();
		}
		unShowLoadingView();
	}

	@Override
	public void onContextItemSelected(MenuItem item) {

		// info.position counts list rows including headers. Each branch subtracts
		// getHeaderViewsCount to get the index into mFqDatas.
		AdapterView.AdapterContextMenuInfo info;
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int id = item.getItemId();
		switch (id) {

		case OPEN:
			int openPos;
			openPos = info.position - mFqListView.getHeaderViewsCount();
			PushQuestionModel cm = mFqDatas.get(openPos);
			// The whole list, the chosen index and the total are passed on, so the answer screen
			// can move between questions.
			mActivity.gotoAnswerFriendQues(mFqDatas, openPos,
					mFriendQuestionTotal);
			break;

		case VIEW_DETAIL:
			int pos = info.position - mFqListView.getHeaderViewsCount();
			PushQuestionModel pqm = mFqDatas.get(pos);
			// Copies the push model's fields into a plain QuestionModel, with mType fixed at 2, so
			// it can be serialized for the detail screen.
			QuestionModel qm = new QuestionModel();
			qm.mQid = pqm.mQid;
			qm.mUid = pqm.mUid;
			qm.mUname = pqm.mUname;
			qm.mNickName = pqm.mNickname;
			qm.mSex = pqm.mSex;
			qm.mCreateTime = pqm.mCreateTime;
			qm.mContent = pqm.mContent;
			qm.mPideno = pqm.mPideno;
			qm.mCid = pqm.mCid;
			qm.mSupport = pqm.mSupport;
			qm.mOppose = pqm.mOppose;
			qm.mNoidea = pqm.mNoidea;
			qm.mType = 2;
			previewQuestionDetail(qm);
			break;
		case FriendQuestionsAnswerView.VIEW_UER:
			int userPos = info.position - mFqListView.getHeaderViewsCount();
			PushQuestionModel teamModel = mFqDatas.get(userPos);
			if (mActivity != null) {
				mActivity.previewUser(teamModel.mUid, teamModel.mUname,teamModel.mPideno);
			}
			break; 
		case DELETE:
			int deletePos;
			deletePos = info.position - mFqListView.getHeaderViewsCount();
			PushQuestionModel deleteQm = mFqDatas.get(deletePos);
			// A single-item id list, so the context-menu delete reuses the same server call as the
			// multi-delete.
			ArrayList<Long> selectIds = new ArrayList<Long>();
			selectIds.add(deleteQm.mQid);
			deleteItems(selectIds, selectIds.size());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isInEditMode() {
		return mMode == MODE_MULT_DELETE;
	}

	public boolean hasData() {
		return mFqDatas != null && mFqDatas.size() != 0;
	}

	public void setEditMode(boolean flag) {
		if (flag) {
			switchMode(MODE_MULT_DELETE);
		} else {
			switchMode(MODE_NORMAL);
		}
	}

	private void switchMode(int mode) {
		// Before setupViews has run there is no adapter or list, so mode changes are ignored.
		if (mFqAdapter == null || mFqListView == null) {
			return;
		}
		if (mode == MODE_NORMAL) {
			// Leaving delete mode hides the bottom bar and drops all check marks. updateFootview
			// can then bring the "more" footer back.
			mFqDeleteContainer.setVisibility(View.GONE);
			mMode = MODE_NORMAL;
			mFqAdapter.setShowMode(mMode);
			mFqListView.clearChoices();
			mFqListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			mFqAdapter.notifyDataSetChanged();
			clearSelect();
			updateFootview();
		} else {
			// Entering delete mode shows the bottom bar and lets the list hold several checked
			// rows. checkSelect puts the current count on the confirm button, and updateFootview
			// removes the footer while in this mode.
			mFqDeleteContainer.setVisibility(View.VISIBLE);
			mMode = MODE_MULT_DELETE;
			mFqAdapter.setShowMode(mMode);
			mFqAdapter.notifyDataSetChanged();
			mFqListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			checkSelect();
			updateFootview();
		}
	}

	private void checkSelect() {
		// Does nothing outside delete mode. Otherwise the confirm label becomes the confirm text
		// followed by the count in brackets, for example "(3)" when three rows are checked.
		if (mFqAdapter == null || mMode == MODE_NORMAL) {
			return;
		}
		if (mFqDeleteConfirm != null) {
			mFqDeleteConfirm.setText(mRes.getString(R.string.delete_confirm_1)
					+ "(" + getSelectedCount(mFqListView) + ")");
		}
		int count = getSelectedCount(mFqListView);
		if (mFqDeleteConfirm != null) {
			mFqDeleteConfirm.setText(mRes.getString(R.string.delete_confirm_1)
					+ "(" + count + ")");
		}
	}

	private void clearSelect() {
		mFqListView.clearChoices();
		mFqAdapter.notifyDataSetChanged();
	}

	/**
	 * Walks every list row, including any header or footer rows, and counts those whose checked
	 * state is set. A null list counts as 0.
	 */
	private int getSelectedCount(ListView listView) {
		if (listView == null) {
			return 0;
		}
		int count = 0;
		int size = listView.getCount();
		for (int i = 0; i < size; i++) {
			if (listView.isItemChecked(i)) {
				count++;
			}
		}
		return count;
	}
	
	private void updateDatas() {
		// First load: shows the loading text, then fetches the page that starts at the current
		// size, which is 0 here.
		showLoadingView(mRes.getString(R.string.loading));
		getNextQuestionDatas();
	}

	public void refreshDatas() {
		mLogger.d("+++refreshMyQuestionList");
		showLoadingView(mRes.getString(R.string.refreshing));
		int offset = 0;
		// Any running fetch is stopped first, so its result does not arrive after this refresh's
		// result.
		mAnswerController.stopGetFriendQuestions();
		mIsRefreshing = true;
		mAnswerController.startGetFriendQuestions(offset, ONCE_PAGE_COUNT,
				mGfqCallback);
	}

	private void getNextQuestionDatas() {
		// The offset is the number of items already held. For example, 40 loaded items request
		// items 40 to 59.
		int size = mFqDatas.size();
		int offset = size;
		mIsRefreshing = false;
		mAnswerController.stopGetFriendQuestions();
		mAnswerController.startGetFriendQuestions(offset, ONCE_PAGE_COUNT,
				mGfqCallback);
	}

	private void hanlerFriendQuestionResult(final Message msg) {

		final int result = msg.arg1;
		// Hides the loading overlay whatever the outcome. A result of 0 with a null payload falls
		// through to the error handling below.
		unShowLoadingView();
		mLogger.d("+++hanlerFriendQuestionResult");
		if (result == 0) {
			if (msg.obj != null) {
				PushQuestionsModel pqms = (PushQuestionsModel) msg.obj;
				// The total is taken from the server only on a refresh or on the first success.
				// Plain next-page results keep the existing total.
				if(mIsRefreshing || mFriendQuestionTotal < 0){
					mFriendQuestionTotal = pqms.mTotalNum;
					if (mActivity != null) {
						mActivity.setFqTotal(mFriendQuestionTotal);
					}
				}
				
				mLogger.d("+++hanlerFriendQuestionResult,mFriendQuestionTotal:"+mFriendQuestionTotal);
				ArrayList<PushQuestionModel> mqmList = pqms.mQuestionModel;
				if (mqmList == null || mqmList.size() == 0) {
				
					mLogger.d("+++hanlerFriendQuestionResult,33333");
					// An empty page with nothing to show, or after a refresh, switches to the
					// empty screen with the begin-answer button. An empty next page only changes
					// the footer text.
					if (mIsRefreshing || mFqDatas == null
							|| mFqDatas.size() == 0) {
						// 当前没有数据，或者下拉刷新出错，给用户提供最大错误提示
						mLogger.d("+++hanlerFriendQuestionResult,44444");
						mFqEmptyContainer.setVisibility(View.VISIBLE);
						mListContainer.setVisibility(View.GONE);
						showEmptyViews(R.drawable.ic_empty_image,
								mRes.getString(R.string.error_no_friend_question));
						mFqBeginAnswer.setVisibility(View.VISIBLE);
					} else {
						mLogger.d("+++hanlerFriendQuestionResult,555555");
						mFqFooterTextView
								.setText(mRes
										.getString(R.string.error_no_get_data_error));
						showMoreLoading(false);
					}
					return;
				}
				mLogger.d("+++hanlerFriendQuestionResult,2222");
				// With no items yet, setDatas fills the list and shows the list container.
				// Otherwise a refresh clears the old items before appending, and a next page
				// simply appends.
				if (mFqDatas.size() == 0) {
					setDatas(mqmList, "");
				} else {
					if(mIsRefreshing){
						mFqDatas.clear();
					}
					mFqDatas.addAll(mqmList);
					mFqAdapter.notifyDataSetChanged();
					showMoreLoading(false);
					// The footer is hidden when there is no total, when the total is under one
					// page, or when this page was short. Example: total 45 gives pages of 20, 20
					// and 5. After the second page the footer shows "more". The third page has 5
					// items, fewer than 20, so the footer is removed.
					if (mFriendQuestionTotal <= 0
							|| mFriendQuestionTotal < ONCE_PAGE_COUNT
							|| mqmList.size() < ONCE_PAGE_COUNT) {
						unShowFooterView();
					} else {
						if (mFriendQuestionTotal <= mFqDatas.size()) {
							// list has all items
							unShowFooterView();
						} else {
							showFooterView();
							mFqFooterTextView
									.setText(mRes.getString(R.string.more));
						}
					}
				}

				return;
			}
		}

		String info;

		// The error image and text depend on whether any network is connected at all.
		if (!HttpUtils.isNetworkConnected(mContext)) {
			info = mRes.getString(R.string.error_no_network);
			mFqEmptyImageView.setImageResource(R.drawable.iv_tip_no_network);
		} else {
			info = mRes.getString(R.string.error_no_get_data_error);
			mFqEmptyImageView.setImageResource(R.drawable.iv_tip_error);
		}
		// With no items yet the error replaces the list with the empty container. When items are
		// already shown, only the footer reports that loading more failed.
		if (mFqDatas == null) {
			setDatas(null, info);
		} else if (mFqDatas.size() == 0) {
			// 当前没有数据,给用户提供错误提示
			setDatas(null, info);
		} else {
			// 当前有数据，加载更多出错
			mFqFooterTextView
					.setText(mRes.getString(R.string.error_no_get_more_error));
			showMoreLoading(false);
		}
	}

	public void setDatas(ArrayList<PushQuestionModel> list, String info) {
		// A null list shows the empty container with info as its message. Any other list replaces
		// the contents of mFqDatas in place, so the adapter keeps the same backing list.
		unShowLoadingView();
		if (list == null) {
			mFqEmptyContainer.setVisibility(View.VISIBLE);
			mListContainer.setVisibility(View.GONE);
			mFqEmptyView.setText(info);
		} else {
			unshowEmptyViews();
			mListContainer.setVisibility(View.VISIBLE);
			if (mFqDatas == null) {
				mFqDatas = new ArrayList<PushQuestionModel>();
			}
			mFqDatas.clear();
			mFqDatas.addAll(list);
			// The footer is recomputed from the total before the adapter is notified.
			updateFootview();
			mFqAdapter.notifyDataSetChanged();
			if (mActivity != null) {
				mActivity.setupTitle();
			}
		}
	}

	private void setupViews() {
		mFqEmptyContainer = (LinearLayout) findViewById(R.id.answer_friend_questions_empty);
		mFqEmptyImageView = (ImageView) findViewById(R.id.answer_friend_questions_empty_image);
		mFqEmptyView = (TextView) findViewById(R.id.answer_friend_questions_empty_text);
		mFqBeginAnswer = (Button) findViewById(R.id.answer_friend_questions_begin_answer);
		// The same click listener handles the begin-answer button and both delete buttons, and
		// onClick tells them apart by identity.
		mFqBeginAnswer.setOnClickListener(this);

		mListContainer = findViewById(R.id.answer_friend_questions_list_container);
		mFqListView = (ListView) findViewById(R.id.answer_friend_questions_list);
		// Rows start uncheckable. switchMode changes this when delete mode is entered.
		mFqListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		mFqListView.setItemsCanFocus(false);
		mFqListView.setFocusable(true);
		mFqListView.setCacheColorHint(0);
		mFqListView.setTextFilterEnabled(false);
		mFqListView.setFastScrollEnabled(false);
		
		mFqListView.setOnItemClickListener(mItemClickListener);
		mFqListView.setOnCreateContextMenuListener(mContextMenuListener);
		
		// The list stays hidden until the first successful result makes setDatas show it.
		mListContainer.setVisibility(View.GONE);

		mFqDeleteContainer = findViewById(R.id.answer_friend_questions_delete_bottom);
		mFqDeleteConfirm = (Button) findViewById(R.id.answer_friend_questions_delete_confirm);
		mFqDeleteConfirm.setOnClickListener(this);
		mFqDeleteCancel = (Button) findViewById(R.id.answer_friend_questions_delete_cancel);
		mFqDeleteCancel.setOnClickListener(this);

		// The footer is added before setAdapter, so from the start the list's row count includes
		// this row. Later it is removed and re-added by unShowFooterView and showFooterView.
		mFqFooterView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_footer_more, null);
		mFqFooterCircular = (ProgressBar) mFqFooterView
				.findViewById(R.id.footer_more_circular);
		mFqFooterTextView = (TextView) mFqFooterView
				.findViewById(R.id.footer_more_text);
		mFqListView.addFooterView(mFqFooterView);

		// mFqDatas is passed by reference, so later edits to it are what the adapter shows.
		mFqAdapter = new FqItemAdapter(mContext,
				R.layout.layout_answer_fq_item,R.id.answer_fq_item_line1, mFqDatas,
				mFqListView);
		mFqAdapter.setShowMode(MODE_NORMAL);
		mFqListView.setAdapter(mFqAdapter);
		setupLoadingView();
	}

	private void setupLoadingView() {
		mLoadingLayout = findViewById(R.id.answer_friend_questions_loading_container);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progressbar);
		mLoadingTextview = (LoadingTextView) findViewById(R.id.loading_textview);

	}

	private void showLoadingView(String loadingInfo) {
		mLogger.d("++showLoadingView,!!");
		if (mLoadingLayout != null) {
			// The visibility is checked first, so the container is only changed when it is not
			// already shown. The progress bar is made indeterminate so it spins.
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
				// Stops the LoadingTextView. It is left visible inside the hidden container, so it
				// still does not appear on screen.
				mLoadingTextview.stop();
				mLoadingTextview.setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateFootview() {
		// The "more" footer appears only in normal mode, with data, with a total of at least one
		// page and more items than are loaded. Example: total 45 with 20 loaded shows it, and
		// total 45 with 45 loaded hides it.
		if (mMode == MODE_MULT_DELETE) {
			unShowFooterView();
		} else {
			if (mFqDatas.size() == 0) {
				unShowFooterView();
			} else {
				mLogger.d("+++updateFootview,mFriendQuestionTotal:"+mFriendQuestionTotal);
				if (mFriendQuestionTotal <= 0
						|| mFriendQuestionTotal < ONCE_PAGE_COUNT) {
					unShowFooterView();
				} else {
					if (mFriendQuestionTotal <= mFqDatas.size()) {
						// list has all items
						unShowFooterView();
					} else {
						showFooterView();
						mFqFooterTextView
								.setText(mRes.getString(R.string.more));
					}
				}
			}
		}
	}

	private void showFooterView() {
		mLogger.d("++++showFooterView");
		// The footer may have been removed by unShowFooterView, so it is re-added before being
		// shown. Its spinner starts hidden until a click starts loading.
		if (mFqListView.getFooterViewsCount() == 0) {
			mFqListView.addFooterView(mFqFooterView);
		}
		mFqFooterView.setVisibility(View.VISIBLE);
		if (mFqFooterCircular != null) {
			mFqFooterCircular.setIndeterminate(false);
			mFqFooterCircular.setVisibility(View.GONE);
		}
	}

	private void unShowFooterView() {
		mLogger.d("++unShowFooterView,unShowFooterView!!:");
		if (mFqFooterCircular != null) {
			mFqFooterCircular.setIndeterminate(false);
			mFqFooterCircular.setVisibility(View.INVISIBLE);
		}
		// Removes the footer row from the list rather than just hiding it, so no empty "more" row
		// stays clickable.
		if (mFqListView != null && mFqListView.getFooterViewsCount() != 0) {
			mFqListView.removeFooterView(mFqFooterView);
		}
	}

	private final View.OnCreateContextMenuListener mContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info;
			// Menu info that is not adapter menu info ends the method without adding any menu
			// items.
			try {
				info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			} catch (ClassCastException e) {
				return;
			}
			// Items are added only in normal mode, so a long press in delete mode shows no menu.
			if (mMode == MODE_NORMAL) {
				int position = info.position;
				ListView localListView = (ListView) v;
				ListAdapter adapter = localListView.getAdapter();
				int count = adapter.getCount();
				int headerCount = localListView.getFooterViewsCount();
				// The adapter count includes footer rows. Positions at or after count minus the
				// footer count are the footer, which gets no menu.
				if (position >= count - headerCount) {
					// footer
					return;
				}
				menu.add(0, OPEN, 0, "回答");
				menu.add(0, VIEW_DETAIL, 0, "查看详情");
				menu.add(0, VIEW_UER, 0, "查看个人资料");
				menu.add(0, DELETE, 0, "删除该问题");
				menu.setHeaderTitle("功能");
			}
		}
	};

	public void setActivity(AnswerActivity aa, ImageManager imageManager) {
		mActivity = aa;
		mImageCacheManager = imageManager;
	}

	public void showMoreLoading(boolean loading) {
		// Toggles only the footer spinner. The footer row itself is added or removed elsewhere.
		if (loading) {
			if (mFqFooterCircular != null) {
				mFqFooterCircular.setVisibility(View.VISIBLE);
				mFqFooterCircular.setIndeterminate(true);
			}
		} else if (mFqFooterCircular != null) {
			mFqFooterCircular.setIndeterminate(false);
			mFqFooterCircular.setVisibility(View.GONE);
		}
	}

	private void showEmptyViews(int resId, String message) {
		// Each view is changed only if the empty container was found, which keeps the image and
		// text updates from failing before layout.
		if (mFqEmptyContainer != null) {
			mFqEmptyContainer.setVisibility(View.VISIBLE);
			mFqEmptyImageView.setImageResource(resId);
			mFqEmptyView.setText(message);
		}
	}

	private void unshowEmptyViews() {
		if (mFqEmptyContainer != null) {
			mFqEmptyContainer.setVisibility(View.GONE);
		}
	}

	private static int ANIMATION_TIME = 400;

	public final static int DELAY_POP_VOTE_TIME = 2000;

	@Override
	public void onClick(View v) {
		// The begin-answer button sends the user home. Cancel leaves delete mode without deleting.
		// Confirm deletes the checked rows.
		if (v == mFqBeginAnswer) {
			if (mActivity != null) {
				mActivity.goBackToHome();
			}
		} else if (v == mFqDeleteCancel) {
			switchMode(MODE_NORMAL);
			mActivity.setupTitle();
		} else if (v == mFqDeleteConfirm) {
			deleteItems();
		}
	}

	/**
	 * Menu item ids shared by the context-menu builder and onContextItemSelected.
	 */
	private static final int OPEN = 0;
	private static final int VIEW_DETAIL = 1;
	private static final int VIEW_UER = 2;
	private static final int DELETE = 3;

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			// Taps are ignored, with a toast, when there is no network or the user is not logged
			// in. A tap is also ignored when no data is loaded.
			if (!HttpUtils.isNetworkConnected(mContext)) {
				mActivity.showToast("网络不可用");
				return;
			}
			if (!LoginHelper.isLogin(mContext)) {
				mActivity.showToast("你没有登录");
				return;
			}
			if (mFqDatas == null || mFqDatas.size() == 0) {
				return;
			}
			int dataSize = mFqDatas.size();
			int headCount = mFqListView.getHeaderViewsCount();
			// Any position past the header and data rows is the footer "more" row. Clicking it
			// starts the spinner and requests the next page.
			if (position >= headCount + dataSize) {
				// more item
				mLogger.d("+++mItemClickListener,more click...");
				showMoreLoading(true);
				getNextQuestionDatas();
				return;
			}
			if (mMode == MODE_NORMAL) {
				int reducedPosition = position - mFqListView.getHeaderViewsCount();
				PushQuestionModel model = mFqDatas.get(reducedPosition);
				mActivity.gotoAnswerFriendQues(mFqDatas, reducedPosition, mFriendQuestionTotal);
			} else {
				// In delete mode the list has already toggled the tapped row's checked state, so
				// only the confirm count needs refreshing.
				checkSelect();
			}
		
		}
	};

	private void previewQuestionDetail(QuestionModel qm) {
		// The detail screen is opened only if the conversion returns an object. The model is
		// passed under the "qdm" key.
		SerializableQuestionModel sqm = SerializableQuestionModel
				.CovertToSerializableQuestionModel(qm);
		if (sqm != null) {
			Intent intent = new Intent(mContext, QuestionDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("qdm", sqm);
			intent.putExtras(mBundle);
			mContext.startActivity(intent);
		}
	}

	private void deleteItems() {

		// size is the data count minus the header and footer row counts. It is the number of data
		// rows whose checked state is read.
		int dataSize = mFqDatas.size();
		int headCount = mFqListView.getHeaderViewsCount();
		int size = dataSize
				- (mFqListView.getFooterViewsCount() + headCount);
		if (size == 0) {
			return;
		}
		int selectedCount = 0;
		int count = getSelectedCount(mFqListView);
		if (count == 0) {
			return;
		}
		// Keys 0 to size-1 are put in ascending order, so valueAt(index) is the entry for data
		// index index. List position index plus headCount maps to mFqDatas index.
		SparseBooleanArray booleanArray = new SparseBooleanArray(size);
		for (int index = 0; index < size; index++) {
			if (mFqListView.isItemChecked(index + headCount)) {
				booleanArray.put(index, true);
			} else {
				booleanArray.put(index, false);
			}
		}
		// Example: rows 0 and 2 checked out of 3 collect those two items' mQid values, and
		// selectedCount becomes 2.
		ArrayList<Long> selectedID = new ArrayList<Long>();
		for (int index = 0; index < size; index++) {
			boolean delete = booleanArray.valueAt(index);
			if (delete) {
				PushQuestionModel qdm = mFqDatas.get(index);
				long askId = qdm.mQid;
				selectedID.add(askId);
				selectedCount++;
			}
		}
		deleteItems(selectedID, selectedCount);
	}

	private void deleteItems(ArrayList<Long> selectedID, int size) {
		// The loading overlay covers the list until the delete callback runs.
		showLoadingView(mRes.getString(R.string.deleteing));

		mDeleteTaskId = mSubmitController.submitFqDelete(selectedID, size,
				new SubmitController.CbDeleteResult() {
					@Override
					public void onResultGet(int result, int type,
							List<Long> deleteIds) {
						mLogger.d("+++submitAskDelete,result:" + result
								+ ",type:" + type);
						unShowLoadingView();
						mLogger.d("+++submitFollowDelete,111");

						// Releases the task and clears mDeleteTaskId before anything else, so the
						// id is reset even when the early return below is taken.
						mSubmitController.stopDeleteTask(mDeleteTaskId);
						mDeleteTaskId = -1;
						if (mFqDatas == null || mFqDatas.size() == 0
								|| deleteIds == null || deleteIds.size() == 0) {
							return;
						}

						// Only ids the server reports as deleted are removed. Each removes the
						// first item with that mQid, and an id with no match is skipped.
						for (int index = 0; index < deleteIds.size(); index++) {
							long deleteId = deleteIds.get(index);
							for (int j = 0; j < mFqDatas.size(); j++) {
								PushQuestionModel qm = mFqDatas.get(j);
								if (qm.mQid == deleteId) {
									mFqDatas.remove(j);
									break;
								}
							}
						}
						// The choices are cleared because list positions have shifted after
						// removal. The delete bar is hidden once nothing is left.
						clearSelect();
						checkSelect();
						if (mFqDatas.size() == 0) {
							mFqDeleteContainer.setVisibility(View.GONE);
						}
						// The total drops by the number of deleted ids and is clamped at zero. For
						// example, a total of 3 with 5 ids gives 0.
						int count = mFriendQuestionTotal - deleteIds.size();
						if (count < 0) {
							count = 0;
						}
						mFriendQuestionTotal = count;
						// The view always returns to normal mode after a delete, and the activity
						// gets the new total and title.
						switchMode(MODE_NORMAL);
						if (mActivity != null) {
							mActivity.setFqTotal(count);
							mActivity.setupTitle();
						}
					}
				});
	}

	private class FqItemAdapter extends ArrayAdapter<PushQuestionModel> {

		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public CheckedTextView mCheckView;
			public ImageView mImageView;
			public TextView mLine1Text;
			public TextView mLine2Text;
		}

		public static final String UNKNOWN_STRING = "<unknown>";

		private Context mContext;
		private Drawable mDefaultIcon;
		/**
		 * Copy of the outer mode, set through setShowMode. It decides whether each row shows its
		 * check box.
		 */
		private int mMode = MODE_NORMAL;
		List<PushQuestionModel> mDatas;
		int mLayoutID;
		LayoutInflater mInflater;
		ListView mListView;
		AsyncImageLoader mImageLoader;
		int mWidth = 80;
		int mHeight = 60;

		public FqItemAdapter(Context context, int resource,
				int textViewResourceId, List<PushQuestionModel> objects,
				ListView listView) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mLayoutID = resource;
			mDatas = objects;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListView = listView;
			// Placeholder image for rows with no image id, or whose image is still loading.
			mDefaultIcon = mRes.getDrawable(R.drawable.default_waiting_image_1);

			// 获取图片的缩略尺寸
			mWidth = (int) mRes.getDimension(R.dimen.dimen_fq_item_width);
			mHeight = (int) mRes.getDimension(R.dimen.dimen_fq_item_height);
		}

		public void setShowMode(int mode) {
			mMode = mode;
		}

		public int getShowMode() {
			return mMode;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Builds a row from the item at position. For a null item the row is returned as it
			// was passed in, unfilled.
			PushQuestionModel item = mDatas.get(position);
			if (item != null) {
				ViewHolder holder;
				// The row is inflated without a parent, and its child views are stored in a
				// ViewHolder set as the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(mLayoutID, null);
					holder = new ViewHolder();
					holder.mCheckView = (CheckedTextView) convertView
							.findViewById(R.id.answer_fq_item_choice);
					holder.mImageView = (ImageView) convertView
							.findViewById(R.id.answer_fq_item_image);
					holder.mLine1Text = (TextView) convertView
							.findViewById(R.id.answer_fq_item_line1);
					holder.mLine2Text = (TextView) convertView
							.findViewById(R.id.answer_fq_item_line2);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (holder.mCheckView != null) {
					// In normal mode the check box is hidden and unchecked. In delete mode it
					// mirrors the ListView's checked state for this position, so checks survive
					// scrolling.
					if (mMode == MODE_NORMAL) {
						holder.mCheckView.setVisibility(View.GONE);
						holder.mCheckView.setChecked(false);
					} else {
						holder.mCheckView.setVisibility(View.VISIBLE);
						holder.mCheckView.setChecked(mListView.isItemChecked(position));
					}
				}
				// A null or empty nickname or content becomes an empty string, so a recycled row
				// never keeps the previous item's text.
				if(StringUtils.isEmpty(item.mNickname)){
					holder.mLine1Text.setText("");
				}else{
					holder.mLine1Text.setText(item.mNickname);
				}
				if(StringUtils.isEmpty(item.mContent)){
					holder.mLine2Text.setText("");
				}else{
					holder.mLine2Text.setText(item.mContent);
				}
				final String iconId = item.mPideno;
				// The image view is tagged with the image id. The async callback finds its target
				// through findViewWithTag, so a row recycled for another item is not overwritten.
				holder.mImageView.setTag(iconId);
				if (!StringUtils.isEmpty(iconId)) {
					if (mImageCacheManager != null) {
						Drawable cachedImage = mImageCacheManager.loadDrawable(
								iconId, mWidth, mHeight, new ImageManager.ImageCallback() {
									public void imageLoaded(Bitmap bp,
												String iId) {
										ImageView imageViewByTag = (ImageView) mListView
												.findViewWithTag(iId);
										if (imageViewByTag != null
												&& bp != null) {
											imageViewByTag.setImageBitmap(bp);
										}
									}
								});
						// A cached drawable is shown at once. Otherwise the default icon shows
						// until imageLoaded sets the bitmap.
						if (cachedImage != null) {
							holder.mImageView.setImageDrawable(cachedImage);
						} else {
							holder.mImageView.setImageDrawable(mDefaultIcon);
						}
					}
				} else {
					holder.mImageView.setImageDrawable(mDefaultIcon);
				}
			}
			return convertView;
		}
	}
}
