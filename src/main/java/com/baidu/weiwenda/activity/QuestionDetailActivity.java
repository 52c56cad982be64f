/*
 * Shows one question in a header above a paged list of its replies, with refresh, paging, profile
 * opening and marking a reply as good. onCreate rebuilds the question from the serialized extra,
 * builds the views, shows a loading overlay and asks ResultController for the first page. The
 * callback posts the result to mHandler, and hanlerQuestionDetailResult merges counts and asker
 * fields into mQm, repaints the header and appends or replaces replies in mReplyDatas.
 * mIsRefreshingDetail switches between paging (offset = replies held, results appended) and
 * refresh (offset 0, list replaced, header re-merged). The footer row offers more replies only
 * while mReplyTotal exceeds the loaded count.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.AsyncImageLoader;
import com.baidu.weiwenda.controller.ImageManager;
import com.baidu.weiwenda.controller.ResultController;
import com.baidu.weiwenda.controller.SubmitController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.FollowQuestionModel;
import com.baidu.weiwenda.model.QuestionDetailModel;
import com.baidu.weiwenda.model.QuestionModel;
import com.baidu.weiwenda.model.QuestionReplyModel;
import com.baidu.weiwenda.model.SerializableQuestionModel;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.net.util.HttpUtils;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;
import com.baidu.weiwenda.widget.LoadingTextView;

import java.util.ArrayList;

/**
 * 问题详情,需要传入Serializable的QuestionModel. 为SerializableQuestionModel的形式
 */
public class QuestionDetailActivity extends Activity implements View.OnClickListener {

    private MyLogger mLogger = MyLogger.getLogger("QuestionDetailActivity");

    // 更新当前答案详情
    private boolean mIsRefreshingDetail = false;

    /**
     * Page size for every detail request, both paging and refresh. updateReplyFootview also uses
     * it as a threshold: a reply total below 20 never shows the footer row.
     */
    private final int ONCE_PAGE_COUNT = 20;
    /**
     * Assigned only when hanlerQuestionDetailResult merges counts, which happens when the
     * passed-in total is negative or on a refresh; until then it stays 0 and updateReplyFootview
     * hides the footer.
     */
    private int mReplyTotal = 0;// 评论总数

    /**
     * This same list object is handed to ReplyItemAdapter in generateDetailViews, so the code
     * always changes it in place (clear/addAll) and then calls notifyDataSetChanged. Its size is
     * also the offset for the next page request.
     */
    ArrayList<QuestionReplyModel> mReplyDatas = new ArrayList<QuestionReplyModel>();

    private final int DELAY_SCROLL_TIME = 1500;

    /**
     * The only message code mHandler handles; it carries the ResultController result in arg1 and
     * the QuestionDetailModel in obj.
     */
    private final int MSG_UPDATE_QUESTION_DETAIL = 2;
    private final int MSG_SCROLL_TO_TOP = 3;

    // 标题栏
    private LinearLayout mLeftTitle;
    private ProgressBar mLeftProgress;
    private ImageView mLeftImageView;
    private LinearLayout mRightTitle;
    private ProgressBar mRightProgress;
    private ImageView mRightImageView;
    private LinearLayout mTabContainer;
    private TextView mTitleDetail;
    private TextView mTabAsk, mTabFollow;

    // 提交
    Resources mRes;
    LayoutInflater mInflater;
    /**
     * Fetches question detail pages; every start call here is preceded by stopGetQuestionDetail,
     * so a new request replaces any pending one.
     */
    private ResultController mReController;

    /**
     * Built from the intent extra and then updated in place with server fields;
     * updateQuestionDetail paints the header from it and mQid is the id for every request and
     * vote.
     */
    QuestionModel mQm;// 上个界面传过来的，问题的文字内容和图片id

    // 加载问题详情
    private View mDetailLoadingLayout;
    private ProgressBar mDetailLoadingProgress;
    private LoadingTextView mDetailLoadingTextview;

    // 默认配置
    private Drawable mDefaultIcon;

    // 默认图片宽高，onCreate中按尺寸资源重新设置
    int mDefaultImageWidth = 100;
    int mDefaultImageHeight = 70;
    // 图片加载
    ImageManager mImageCacheManager;
    AsyncImageLoader mImageLoader;

    private Drawable mDefaultUserIcon;
    /**
     * Avatar size defaults, overwritten from dimension resources in onCreate before any image is
     * requested.
     */
    int mDefaultUserImageWidth = 30;
    int mDefaultUserImageHeight = 30;
    /**
     * A separate cache for avatars, also passed to ReplyItemAdapter for reply avatars; it and
     * mImageCacheManager are released in onDestroy.
     */
    ImageManager mUserImageManager;

    // 提交结果
    SubmitController mSubmitController;

    // 结果详情界面
    private View mDetailHeadView;
    private ListView mDetailReplyListView;
    private View mReplyFooterView;
    private ProgressBar mReplyFooterCircular;
    private TextView mReplyFooterTextView;

    // 问题所属用户信息
    private View mDetailUser;
    private ImageView mDetailUserImage;
    private TextView mDetailUserName;
    private TextView mDetailUserSex;
    private TextView mDetailUserArea;
    // 问题图片
    private View mDetailQuestionImageContainer;
    private ImageView mDetailQuestionImage;
    // 问题内容
    private View mDetailQuestionContext;
    private TextView mDetailQuestionContext1;
    private TextView mDetailQuestionContext2;
    private ImageView mDetailQuestionContextTip;
    // 问题详情 的赞-鄙视-总票-回答数
    private TextView mDetailDetailVoteGood;
    private TextView mDetailDetailVoteBad;
    private TextView mDetailDetailVoteTotal;
    private TextView mDetailDetailReply;

    // 结果详情
    ReplyItemAdapter mReplyAdapter;
    /**
     * Text view shown in place of replies when none were found or loading failed; setReplyDatas
     * sets its message.
     */
    private TextView mDetailReplyEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in a fixed order: the model, resources, inflater and image managers must exist
        // before setupViews builds the header and adapter, and the request for the first page is
        // sent last.
        super.onCreate(savedInstanceState);
        mLogger.d("+++onCreate!!");

        // 获取传进来的数据
        Intent mIntent = getIntent();
        // The question arrives under the key "qdm"; its mQid becomes the id for every detail
        // request made by this screen.
        SerializableQuestionModel sqm = (SerializableQuestionModel) mIntent
                .getSerializableExtra("qdm");
        mQm = SerializableQuestionModel.CovertToQuestionModel(sqm);

        mRes = getResources();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 附件相关
        mDefaultImageWidth = (int) mRes.getDimension(R.dimen.dimen_result_image_width);
        // Pixel sizes come from dimension resources so the requested image sizes follow the screen
        // density.
        mDefaultImageHeight = (int) mRes.getDimension(R.dimen.dimen_result_image_height);
        mDefaultUserImageWidth = (int) mRes.getDimension(R.dimen.dimen_user_image_width);
        mDefaultUserImageHeight = (int) mRes.getDimension(R.dimen.dimen_user_image_height);

        // 问题和结果的图片加载
        mImageCacheManager = new ImageManager(this);
        mUserImageManager = new ImageManager(this);
        mDefaultIcon = mRes.getDrawable(R.drawable.default_waiting_image_2);
        mImageLoader = new AsyncImageLoader(this);
        mDefaultUserIcon = mRes.getDrawable(R.drawable.default_people_image_small);

        mSubmitController = SubmitController.newInstance(this);
        mReController = ResultController.newInstance(this);

        // 定制标题栏，进度条在标题上
        // 去掉系统自带标题
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Both window features are requested before setContentView below, because Android rejects
        // requestWindowFeature once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_question_detail);

        // setupViews must run before showDetailLoadingView and setDetailTitle, since both read
        // views that setupViews looks up.
        setupViews();

        // The overlay is made visible before setDetailTitle so the title bar shows its spinner
        // instead of the refresh button while the first page loads.
        showDetailLoadingView(mRes.getString(R.string.loading));
        setDetailTitle();

        // 打开结果详情
        getNextReplyDatas(mQm.mQid);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes any tip toast still on screen so it does not stay up over the next screen.
        TipHelper.dismissToast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mReController != null) {
            // Cancels a pending detail request, and the next line drops any result already queued,
            // so hanlerQuestionDetailResult never runs on a destroyed screen.
            mReController.stopGetQuestionDetail();
        }
        mHandler.removeMessages(MSG_UPDATE_QUESTION_DETAIL);

        // 释放缓存
        if (mImageCacheManager != null) {
            // Both image caches are released here; they are created once per activity in onCreate.
            mImageCacheManager.releaseData();
        }
        if (mUserImageManager != null) {
            mUserImageManager.releaseData();
        }
    }

    private void getNextReplyDatas(long qid) {
        // Requests the next page at offset = replies already held; e.g. with 20 loaded, it asks
        // for 20 more starting at 20. Clearing mIsRefreshingDetail makes the result append rather
        // than replace, and a header merge then happens only if the total is still negative.
        mLogger.d("+++getNextReplyDatas,qid:" + qid);
        // 取评论
        int size = mReplyDatas.size();
        int offset = size;// 从已有数据之后继续取
        mReController.stopGetQuestionDetail();
        mIsRefreshingDetail = false;
        mReController.startGetQuestionDetail(qid, offset, ONCE_PAGE_COUNT, mGqdCallback);
    }

    /**
     * Does no view work itself: it packs the result code and model into a message for mHandler,
     * which runs on the main thread because the Handler is created with the activity.
     */
    private ResultController.CbGetQuestionDetail mGqdCallback = new ResultController.CbGetQuestionDetail() {

        @Override
        public void notifyResult(int result, QuestionDetailModel qdm) {
            mLogger.d("+++CbGetQuestionDetail,notifyResult,result:" + result);

            // Drops an older result not yet delivered, so only the newest response is applied.
            mHandler.removeMessages(MSG_UPDATE_QUESTION_DETAIL);
            Message msg = Message.obtain(mHandler, MSG_UPDATE_QUESTION_DETAIL);
            msg.arg1 = result;
            msg.obj = qdm;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created during activity construction with no looper argument, so it binds to the main
     * thread's looper and its handling may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_QUESTION_DETAIL:
                    hanlerQuestionDetailResult(msg);
                    break;
            }
        }
    };

    /** 取得问题详情 */
    private void hanlerQuestionDetailResult(Message msg) {
        // Hides the overlay in every case, then splits on success. On success it may merge counts
        // into mQm and repaint the header, then places the page: a first page replaces the list,
        // later pages append (after a clear on refresh), and an empty page shows either the empty
        // view or a footer message. On failure it chooses a network or data error text and shows
        // it in the footer if replies are already listed, else in the empty view.
        int result = msg.arg1;

        // 关闭加载框
        unShowDetailLoadingView();

        mLogger.d("+++hanlerQuestionDetailResult");
        // Success needs result code 0 and a non-null model; any other combination takes the error
        // branch below.
        if (result == 0 && msg.obj != null) {
            // 更新详情
            QuestionDetailModel qdm = (QuestionDetailModel) msg.obj;
            if (mQm != null) {
                mLogger.d("++++hanlerQuestionDetailResult,mReplyTotalCount:" + mQm.mReplyTotalCount
                        + ",re:" + qdm.mReplyCount);

                // 重用QuestionModel
                if (mQm.mReplyTotalCount < 0 || mIsRefreshingDetail) {
                    // Header fields are merged only when the passed-in model had no total
                    // (negative) or on a refresh, so later pages do not repaint the header.
                    mQm.mReplyTotalCount = qdm.mReplyCount;
                    mQm.mCommentCount = qdm.mCommentCount;
                    mReplyTotal = mQm.mReplyTotalCount;
                    // The nested detail may be missing; counts are still copied and the header
                    // repaints with the asker fields it already had.
                    if (qdm.mQuestionDetail != null) {
                        mQm.mProvince = qdm.mQuestionDetail.mProvince;
                        mQm.mCity = qdm.mQuestionDetail.mCity;
                        mQm.mSex = qdm.mQuestionDetail.mSex;

                        mQm.mCid = qdm.mQuestionDetail.mCid;
                        mQm.mUserIcon = qdm.mQuestionDetail.mUserIcon;

                        mQm.mSupport = qdm.mQuestionDetail.mSupport;
                        mQm.mOppose = qdm.mQuestionDetail.mOppose;
                        mQm.mNoidea = qdm.mQuestionDetail.mNoidea;
                    }

                    // 更新问题详情
                    updateQuestionDetail(mQm);
                }
            }

            // 更新问题的答案
            ArrayList<QuestionReplyModel> qrmList = qdm.mReplys;
            // A null or empty page is handled in the else branch below.
            if (qrmList != null && qrmList.size() != 0) {
                // Nothing held yet, so this is the first page; setReplyDatas replaces the list and
                // hides the empty view (its info text is unused on this path).
                if (mReplyDatas.size() == 0) {
                    // 第一次得结果
                    setReplyDatas(qrmList, "");
                } else {
                    // 更多的结果，刷新时强制更新
                    if (mIsRefreshingDetail) {
                        // On refresh the request had offset 0, so old rows are cleared and the new
                        // page replaces them instead of being appended after them.
                        mReplyDatas.clear();
                    }
                    mReplyDatas.addAll(qrmList);

                    // 更新界面
                    mReplyAdapter.notifyDataSetChanged();

                    // Stops the footer spinner started by a "more" tap, then the footer is
                    // recomputed for the new count.
                    showReplyMoreLoading(false);

                    // 更新底部为更多
                    updateReplyFootview();
                }

            } else {
                // 没有结果
                if (mIsRefreshingDetail || mReplyDatas == null || mReplyDatas.size() == 0) {
                    // An empty refresh or an empty first load shows the no-answer text; an empty
                    // later page keeps the list and only reports in the footer.
                    setReplyDatas(null, mRes.getString(R.string.tip_result_no_answer));
                } else {
                    // 更多没有取到
                    mReplyFooterTextView.setText(mRes.getString(R.string.error_no_get_more_error));
                    showReplyMoreLoading(false);
                }
            }
        } else {
            String info;
            // The message depends on connectivity at the time of failure: no network, or a generic
            // fetch error.
            if (!HttpUtils.isNetworkConnected(this)) {
                info = mRes.getString(R.string.error_no_network);
            } else {
                info = mRes.getString(R.string.error_no_get_data_error);
            }

            // When replies are already showing, a failed page keeps them and puts the error in the
            // footer rather than replacing the list with the empty view.
            if (mReplyDatas != null && mReplyDatas.size() != 0) {
                mReplyFooterTextView.setText(mRes.getString(R.string.error_no_get_more_error));
                showReplyMoreLoading(false);
            } else {
                setReplyDatas(null, info);
            }
        }
    }

    /**
     * A null list shows the empty view with the given info; a non-null list replaces the shared
     * reply list's contents and refreshes the adapter and footer. Both paths close the loading
     * overlay.
     */
    private void setReplyDatas(ArrayList<QuestionReplyModel> list, String info) {

        // 关闭加载框
        unShowDetailLoadingView();

        if (list == null) {
            mDetailReplyEmptyView.setVisibility(View.VISIBLE);
            mDetailReplyEmptyView.setText(info);
        } else {
            mLogger.d("+++setReplyDatas,size:" + list.size());
            mDetailReplyEmptyView.setVisibility(View.GONE);
            mDetailReplyListView.setVisibility(View.VISIBLE);
            if (mReplyDatas == null) {
                mReplyDatas = new ArrayList<QuestionReplyModel>();
            }
            // Clear then addAll keeps the list object the adapter holds; assigning a new list
            // would not reach the adapter.
            mReplyDatas.clear();
            mReplyDatas.addAll(list);

            // 更新界面
            mReplyAdapter.notifyDataSetChanged();
            // Runs after the data change because the footer choice depends on mReplyDatas.size().
            updateReplyFootview();
        }
    }

    /**
     * Paints the header from a QuestionModel: asker block, content, vote percentages, comment
     * count and the two images. It is called by setupViews with the passed-in values and again
     * after a merge in hanlerQuestionDetailResult.
     */
    public void updateQuestionDetail(QuestionModel qm) {
        if (qm != null) {

            // mType 0 hides the whole asker block; any other value shows name, area and sex.
            if (qm.mType == 0) {
                if (mDetailUser != null) {
                    mDetailUser.setVisibility(View.GONE);
                }
            } else {
                if (mDetailUser != null) {
                    mDetailUser.setVisibility(View.VISIBLE);
                }
                if (!StringUtils.isEmpty(qm.mNickName)) {
                    mDetailUserName.setText(qm.mNickName);
                } else {
                    mDetailUserName.setText("未知");
                }
                if (!StringUtils.isEmpty(qm.mProvince)) {
                    mDetailUserArea.setVisibility(View.VISIBLE);
                    // Area is province followed directly by city with no separator; an empty
                    // province hides the area even when a city is set.
                    if (StringUtils.isEmpty(qm.mCity)) {
                        mDetailUserArea.setText(qm.mProvince);
                    } else {
                        mDetailUserArea.setText(String.valueOf(qm.mProvince) + qm.mCity);
                    }
                } else {
                    mDetailUserArea.setVisibility(View.GONE);
                }

                // mSex 0 hides the label, 1 and 2 each show a fixed label; any other value leaves
                // the label as it was.
                if (qm.mSex == 0) {
                    mDetailUserSex.setVisibility(View.GONE);
                } else if (qm.mSex == 2) {
                    mDetailUserSex.setText("女");
                    mDetailUserSex.setVisibility(View.VISIBLE);
                } else if (qm.mSex == 1) {
                    mDetailUserSex.setText("男");
                    mDetailUserSex.setVisibility(View.VISIBLE);
                }
            }

            // Both text views get the same content; expandContextView and collapseContextView keep
            // only one of them visible at a time.
            if (StringUtils.isEmpty(qm.mContent)) {
                mDetailQuestionContext1.setText("");
            } else {
                mDetailQuestionContext1.setText(qm.mContent);
            }
            if (StringUtils.isEmpty(qm.mContent)) {
                mDetailQuestionContext2.setText("");
            } else {
                mDetailQuestionContext2.setText(qm.mContent);
            }

            // 文本显示是否超过两行，决定显示三角提示
            if (checkContentLen(qm)) {
                // The arrow appears only when the content needs more than two lines at the
                // header's content width.
                mDetailQuestionContextTip.setVisibility(View.VISIBLE);
                mDetailQuestionContextTip.setImageResource(R.drawable.up_arrow_selector);
            } else {
                mDetailQuestionContextTip.setVisibility(View.GONE);
            }

            int support = qm.mSupport;
            int oppose = qm.mOppose;
            int noidea = qm.mNoidea;
            int total = (support + oppose);
            int totalWithnoIdea = support + oppose + noidea;

            // The percentages exclude noidea and truncate: support 1, oppose 2 gives 100/3 = 33%,
            // and the bad side takes the remainder, 67%, so the two always add to 100.
            int pzan = (int) ((float) (support * 100) / total);
            int pcai = 100 - pzan;

            mDetailDetailVoteGood.setText(String.valueOf(pzan) + "%");
            mDetailDetailVoteBad.setText(String.valueOf(pcai) + "%");
            // The total line includes noidea: support 1, oppose 2, noidea 3 shows 6 votes with 3
            // noidea.
            mDetailDetailVoteTotal.setText("共" + totalWithnoIdea + "票" + " 没想法" + noidea);

            // 评论
            if (qm.mCommentCount < 0) {
                // A negative comment count hides the label; 0 and above are shown.
                mDetailDetailReply.setVisibility(View.GONE);
            } else {
                mDetailDetailReply.setVisibility(View.VISIBLE);
                mDetailDetailReply.setText("评论" + qm.mCommentCount);
            }

            // 联网
            String userImage = qm.mUserIcon;// 用户头像
            // The view is tagged with the URL so the async callback can find it with
            // findViewWithTag inside the header; a cached drawable is shown at once, otherwise the
            // default icon until the callback sets the bitmap.
            if (!StringUtils.isEmpty(userImage)) {
                mDetailUserImage.setTag(userImage);
                Drawable cachedImage = mUserImageManager.loadDrawable(userImage,
                        mDefaultUserImageWidth, mDefaultUserImageHeight,
                        new ImageManager.ImageCallback() {
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                if (mDetailHeadView != null) {
                                    ImageView imageViewByTag = (ImageView) mDetailHeadView
                                            .findViewWithTag(imageUrl);
                                    if (imageViewByTag != null && imageDrawable != null) {
                                        imageViewByTag.setImageBitmap(imageDrawable);
                                    }
                                }
                            }
                        });
                if (cachedImage != null) {
                    mDetailUserImage.setImageDrawable(cachedImage);
                } else {
                    mDetailUserImage.setImageDrawable(mDefaultUserIcon);
                }
            } else {
                // An empty tag means no pending callback for an earlier URL can match this view.
                mDetailUserImage.setTag("");
                mDetailUserImage.setImageDrawable(mDefaultUserIcon);
            }

            // Same tag-and-callback pattern as the avatar, keyed by mPideno and using the result
            // image cache and size.
            String iconId = qm.mPideno;// 问题图片
            if (!StringUtils.isEmpty(iconId)) {
                mDetailQuestionImage.setTag(iconId);
                Drawable cachedImage = mImageCacheManager.loadDrawable(iconId, mDefaultImageWidth,
                        mDefaultImageHeight, new ImageManager.ImageCallback() {
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                if (mDetailHeadView != null) {
                                    ImageView imageViewByTag = (ImageView) mDetailHeadView
                                            .findViewWithTag(imageUrl);
                                    if (imageViewByTag != null && imageDrawable != null) {
                                        imageViewByTag.setImageBitmap(imageDrawable);
                                    }
                                }
                            }
                        });
                if (cachedImage != null) {
                    mDetailQuestionImage.setImageDrawable(cachedImage);
                } else {
                    mDetailQuestionImage.setImageDrawable(mDefaultIcon);
                }
            } else {
                // Clearing the tag stops a late callback for an earlier image from reaching this
                // view.
                mDetailQuestionImage.setTag("");
                mDetailQuestionImage.setImageDrawable(mDefaultIcon);
            }
        }
    }

    /** 检查文本是否有超出两行 */
    private boolean checkContentLen(QuestionModel qm) {
        // Returns false for a null model, empty content, or before the header's first text view
        // exists.
        if (qm != null && !StringUtils.isEmpty(qm.mContent) && mDetailQuestionContext1 != null) {
            return checkEllipsize(mDetailQuestionContext1, qm.mContent);
        }

        return false;
    }

    private static final String ELLIPSIS = "...";

    /**
     * Lays the full text out at the header content width; more than maxLine (2) lines makes the
     * result true. In that case it also cuts the text at the end of line two and drops trailing
     * characters one at a time until text plus ellipsis fits in two lines, but only the boolean is
     * returned.
     */
    private boolean checkEllipsize(TextView tv, String fullText) {
        String ellipsis = ELLIPSIS;
        int maxLine = 2;

        String workingText = new String(fullText);
        boolean ellipsized = false;
        if (maxLine != -1) {
            Layout layout = createWorkingLayout(tv, workingText);
            if (layout.getLineCount() > maxLine) {
                // getLineEnd(1) is the character offset just past the second line, so the
                // substring is exactly what fits in two lines.
                workingText = fullText.substring(0, layout.getLineEnd(maxLine - 1)).trim();
                while (createWorkingLayout(tv, workingText + ellipsis).getLineCount() > maxLine) {
                    int lastSpace = workingText.length() - 1;
                    if (lastSpace == -1) {
                        break;
                    }
                    workingText = workingText.substring(0, lastSpace);
                }
                workingText = workingText + ellipsis;
                ellipsized = true;
            }
        }
        return ellipsized;
    }

    /**
     * Width is the dimension resource minus the view's horizontal padding rather than the measured
     * width, so the check works before layout; it must match the view's real width for the line
     * count to be right.
     */
    private Layout createWorkingLayout(TextView tv, String workingText) {
        return new StaticLayout(workingText, tv.getPaint(),
                (int) mRes.getDimension(R.dimen.dimen_detail_content_width) - tv.getPaddingLeft()
                        - tv.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * 点击赞
     */
    public void commentGood(QuestionReplyModel qrm) {
        // Does nothing without a reply or a question.
        if (qrm != null && mQm != null) {

            // A submit is sent only for replies not already marked good; the reply's current flag
            // is passed, as the result screen does, so the request adds the mark.
            if (qrm.mIsGood != 1) {
                mSubmitController.submitComment(mQm.mQid, qrm.mRid, mQm.mCid,
                        qrm.mIsGood == 1 ? true : false, new SubmitController.CbCommentResult() {

                            @Override
                            public void onResultGet(int result, long qid, long rid) {
                                mLogger.d("+++onResultGet,result:" + result + ",qid:" + qid
                                        + ",rid:" + rid);

                                // Results with code -1, a negative qid, or a qid for another
                                // question are ignored.
                                if (mQm != null && qid >= 0 && result != -1) {
                                    mLogger.d("+++onResultGet,111");
                                    if (qid == mQm.mQid) {
                                        mLogger.d("+++onResultGet,22222");
                                        boolean find = false;
                                        if (mReplyDatas == null || mReplyDatas.size() != 0) {
                                            mLogger.d("+++onResultGet,333333");
                                            QuestionReplyModel qrm;
                                            // The success tip is shown before the matching reply
                                            // is looked up.
                                            showToast("好评成功");

                                            // 需要更新对应的answer
                                            for (int i = 0; i < mReplyDatas.size(); i++) {
                                                qrm = mReplyDatas.get(i);
                                                // The first reply whose mRid matches has its mIsGood
                                                // flag toggled between 1 and 0 locally; the adapter
                                                // is refreshed only if one was found.
                                                if (qrm.mRid == rid) {
                                                    // 更新
                                                    if (qrm.mIsGood == 1) {
                                                        qrm.mIsGood = 0;
                                                    } else {
                                                        qrm.mIsGood = 1;
                                                    }
                                                    find = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (find && mReplyAdapter != null) {
                                            mReplyAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                        });
            }
        }
    }

    /**
     * 打开 Profile
     */
    private void previewUser(long uid, String nickName, String pideNo) {
        // The extras "uid" (decimal string), "nickname" and "icon" are the keys
        // ProfileUserActivity receives from this screen; nothing opens when mQm is null.
        if (mQm != null) {
            Intent intent = new Intent(this, ProfileUserActivity.class);
            intent.putExtra("uid", String.valueOf(uid));
            intent.putExtra("nickname", nickName);
            intent.putExtra("icon", pideNo);
            startActivity(intent);
        }
    }

    /**
     * 答案评论列表, 是否允许点赞
     * 
     * <br>
     * 关注列表不允许
     */
    private void showGood(QuestionModel qm) {
        // Questions of type FollowQuestionModel hide the like control in each reply row; all
        // others show it. Needs the adapter to exist.
        if (qm != null && mReplyAdapter != null) {
            if (qm instanceof FollowQuestionModel) {
                mReplyAdapter.showGoodComment(false);
            } else {
                mReplyAdapter.showGoodComment(true);
            }
        }
    }

    /**
     * Order matters: the loading view is looked up first because setupTitle calls setDetailTitle,
     * which reads its visibility; the header must be built before collapse and
     * updateQuestionDetail use its views, and collapse runs before updateQuestionDetail so the
     * arrow is then hidden if the text fits.
     */
    private void setupViews() {

        // 详情加载框
        setupDetailLoadingView(getWindow().getDecorView());

        // 标题栏
        setupTitle();

        // 详情
        generateDetailViews(mQm);

        // 答案评论列表, 是否允许点赞
        showGood(mQm);

        // 默认收起
        collapseContextView();

        // 评论列表
        unshowReplyEmptyViews();

        // 问题详情
        updateQuestionDetail(mQm);

        // 评论列表的底部
        updateReplyFootview();
    }

    /**
     * 产生问题详情
     */
    private void generateDetailViews(QuestionModel qm) {
        // Header and footer are inflated only once (null checks), while list setup runs on every
        // call; both are added before setAdapter below, which older Android versions require.
        mLogger.d("+++generateDetailViews");

        if (mDetailHeadView == null) {
            mDetailHeadView = mInflater.inflate(R.layout.layout_result_detail_head, null);

            mDetailUser = mDetailHeadView.findViewById(R.id.result_detail_user);
            // Taps on the asker block, question image and content all go to onClick.
            mDetailUser.setOnClickListener(this);
            mDetailUserImage = (ImageView) mDetailHeadView
                    .findViewById(R.id.result_detail_user_image);
            mDetailUserName = (TextView) mDetailHeadView.findViewById(R.id.result_detail_user_name);
            mDetailUserSex = (TextView) mDetailHeadView.findViewById(R.id.result_detail_user_sex);
            mDetailUserArea = (TextView) mDetailHeadView.findViewById(R.id.result_detail_user_area);
            mDetailQuestionImageContainer = (View) mDetailHeadView
                    .findViewById(R.id.result_detail_question_image_container);
            mDetailQuestionImage = (ImageView) mDetailHeadView
                    .findViewById(R.id.result_detail_question_image);
            mDetailQuestionImageContainer.setOnClickListener(this);

            mDetailQuestionContext = (View) mDetailHeadView
                    .findViewById(R.id.result_detail_question_context);
            mDetailQuestionContext.setOnClickListener(this);

            mDetailQuestionContext1 = (TextView) mDetailHeadView
                    .findViewById(R.id.result_detail_question_content1);
            mDetailQuestionContext2 = (TextView) mDetailHeadView
                    .findViewById(R.id.result_detail_question_content2);
            mDetailQuestionContextTip = (ImageView) mDetailHeadView
                    .findViewById(R.id.result_detail_question_content_tip);

            mDetailDetailVoteGood = (TextView) mDetailHeadView
                    .findViewById(R.id.result_detail_vote_good);
            mDetailDetailVoteBad = (TextView) mDetailHeadView
                    .findViewById(R.id.result_detail_vote_bad);
            mDetailDetailVoteTotal = (TextView) mDetailHeadView
                    .findViewById(R.id.result_detail_vote_total);
            mDetailDetailReply = (TextView) mDetailHeadView
                    .findViewById(R.id.result_detail_reply_count);
        }

        if (mReplyFooterView == null) {
            mReplyFooterView = LayoutInflater.from(this).inflate(R.layout.layout_footer_more, null);

            mReplyFooterCircular = (ProgressBar) mReplyFooterView
                    .findViewById(R.id.footer_more_circular);
            mReplyFooterTextView = (TextView) mReplyFooterView.findViewById(R.id.footer_more_text);

        }

        mDetailReplyListView = (ListView) findViewById(R.id.result_detail_reply_list);
        mDetailReplyListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        mDetailReplyListView.setOnItemClickListener(mReplyItemClickListener);
        // A zero cache color hint keeps the list background transparent while scrolling.
        mDetailReplyListView.setCacheColorHint(0);
        mDetailReplyListView.setTextFilterEnabled(false);
        // 添加详情到头部
        mDetailReplyListView.addHeaderView(mDetailHeadView, null, false);
        mDetailReplyListView.setHeaderDividersEnabled(false);
        // The footer starts attached; updateReplyFootview later removes it or keeps it as the
        // "more" row.
        mDetailReplyListView.addFooterView(mReplyFooterView);

        mDetailReplyEmptyView = (TextView) findViewById(R.id.result_detail_reply_empty_text);
        mDetailReplyEmptyView.setText(mRes.getString(R.string.tip_result_no_answer));

        // 适配器
        mReplyAdapter = new ReplyItemAdapter(this, R.layout.layout_reply_item,
                R.id.reply_item_user_name, mReplyDatas, mDetailReplyListView, mCallback,
                mUserImageManager);

        // 答案列表, 是否允许点赞
        showGood(qm);

        // The adapter is attached last, after header, footer and the like setting are in place.
        mDetailReplyListView.setAdapter(mReplyAdapter);
    }

    /**
     * 答案评论列表:<br>
     * 点击查看更多
     */
    private final AdapterView.OnItemClickListener mReplyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Network and login are checked before anything else. With 1 header and 20 replies,
            // positions 1 to 20 are replies and position 21 (dataSize + headers) is the footer,
            // which starts the next page.
            if (!HttpUtils.isNetworkConnected(QuestionDetailActivity.this)) {
                showToast(mRes.getString(R.string.error_no_network));
            } else if (!LoginHelper.isLogin(QuestionDetailActivity.this)) {
                showToast(mRes.getString(R.string.tip_no_login));
            } else if (mReplyDatas != null && mReplyDatas.size() != 0) {
                int dataSize = mReplyDatas.size();
                if (position >= dataSize + mDetailReplyListView.getHeaderViewsCount()) {
                    // 点击更多
                    mLogger.d("+++mReplyItemClickListener,more click...");
                    showReplyMoreLoading(true);
                    getNextReplyDatas(mQm.mQid);
                } else {
                    // 减去头部的位置
                    position -= mDetailReplyListView.getHeaderViewsCount();
                    // 点击 其他用户的答案
                    QuestionReplyModel qm = mReplyDatas.get(position);

                    // The signed-in user's own reply opens no profile; the comparison is the
                    // trimmed uid string against the reply's mUid in decimal.
                    String uid = LoginHelper.getUid(QuestionDetailActivity.this);
                    mLogger.d("+++mReplyItemClickListener,uid:" + uid + ",qm uid:" + qm.mUid);

                    if (StringUtils.isEmpty(uid)) {
                        // 预览用户
                        previewUser(qm.mUid, qm.mNickname, qm.mIcon);
                    } else {
                        // 本人点击不预览
                        if (!uid.trim().equals(String.valueOf(qm.mUid))) {
                            previewUser(qm.mUid, qm.mNickname, qm.mIcon);
                        }
                    }
                }
            }
        }
    };

    /**
     * 答案评论界面:<br>
     * 赞
     */
    ReplyItemAdapter.ItemClickCallback mCallback = new ReplyItemAdapter.ItemClickCallback() {

        @Override
        public void itemBtnClicked(int pos) {
            // 赞
            mLogger.d("++++itemBtnClicked,pos:" + pos);
            // Positions at or past the adapter count plus header count are ignored before the item
            // is fetched and its like submitted.
            if (pos < mReplyAdapter.getCount() + mDetailReplyListView.getHeaderViewsCount()) {
                QuestionReplyModel item = mReplyAdapter.getItem(pos);
                if (item != null) {
                    commentGood(item);
                }
            }
        };
    };

    /**
     * Shows the second content view and hides the first, and turns the arrow to its down state.
     */
    private void expandContextView() {
        mLogger.d("++++expandContextView");

        mDetailQuestionContext1.setVisibility(View.GONE);
        mDetailQuestionContext2.setVisibility(View.VISIBLE);

        mDetailQuestionContextTip.setVisibility(View.VISIBLE);
        mDetailQuestionContextTip.setImageResource(R.drawable.down_arrow_selector);
    }

    private void collapseContextView() {
        mLogger.d("++++collapseContextView");

        // Shows the first content view and always shows the up arrow; updateQuestionDetail hides
        // the arrow afterwards if the text fits in two lines.
        mDetailQuestionContext2.setVisibility(View.GONE);
        mDetailQuestionContext1.setVisibility(View.VISIBLE);

        mDetailQuestionContextTip.setVisibility(View.VISIBLE);
        mDetailQuestionContextTip.setImageResource(R.drawable.up_arrow_selector);
    }

    /** 评论列表 */
    private void unshowReplyEmptyViews() {
        if (mDetailReplyEmptyView != null) {
            // INVISIBLE rather than GONE, so the empty view keeps its space while replies load.
            mDetailReplyEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    private void setupTitle() {
        // 左侧
        mLeftTitle = (LinearLayout) findViewById(R.id.titlebar_result_left);
        mLeftProgress = (ProgressBar) findViewById(R.id.titlebar_result_left_progress);
        mLeftImageView = (ImageView) findViewById(R.id.titlebar_result_left_btn);
        mLeftImageView.setOnClickListener(this);

        // 右侧
        mRightTitle = (LinearLayout) findViewById(R.id.titlebar_result_right);
        mRightProgress = (ProgressBar) findViewById(R.id.titlebar_result_right_progress);
        mRightImageView = (ImageView) findViewById(R.id.titlebar_result_right_btn);
        mRightImageView.setOnClickListener(this);

        // 中部Tab
        mTabContainer = (LinearLayout) findViewById(R.id.titlebar_result_home);
        mTabAsk = (TextView) findViewById(R.id.titlebar_result_ask);
        mTabAsk.setOnClickListener(this);
        mTabFollow = (TextView) findViewById(R.id.titlebar_result_follow);
        mTabFollow.setOnClickListener(this);

        // 中部描述和布局
        mTitleDetail = (TextView) findViewById(R.id.titlebar_result_detail);
        setDetailTitle();
    }

    private void setDetailTitle() {
        // 左侧
        mLeftTitle.setVisibility(View.INVISIBLE);
        mLeftImageView.setImageResource(R.drawable.ic_back);
        mLeftProgress.setVisibility(View.GONE);

        // 右侧
        if (mDetailLoadingLayout.getVisibility() == View.VISIBLE) {
            mLogger.d("++++setDetailTitle,1111");

            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.VISIBLE);
            mRightProgress.setIndeterminate(true);
            mRightImageView.setVisibility(View.GONE);
            mRightImageView.setImageResource(R.drawable.btn_title_refresh_selector);
        } else {
            mLogger.d("++++setDetailTitle,2222");

            mRightTitle.setVisibility(View.VISIBLE);
            mRightProgress.setVisibility(View.GONE);
            mRightProgress.setIndeterminate(false);
            mRightImageView.setVisibility(View.VISIBLE);
            mRightImageView.setImageResource(R.drawable.btn_title_refresh_selector);
        }

        // 中部
        mTitleDetail.setVisibility(View.VISIBLE);
        mTitleDetail.setText(mRes.getString(R.string.detail));

        // 隐藏
        mTabContainer.setVisibility(View.GONE);
    }

    /** 初始化 等待 */
    private void setupDetailLoadingView(View root) {
        /** 加载框 */
        mDetailLoadingLayout = root.findViewById(R.id.result_qd_loading_container);
        // The overlay views belong to the decor view; a null lookup leaves the show and hide
        // methods doing nothing for that view.
        mDetailLoadingProgress = (ProgressBar) root.findViewById(R.id.loading_progressbar);
        mDetailLoadingTextview = (LoadingTextView) root.findViewById(R.id.loading_textview);
    }

    /**
     * 显示等待
     */
    private void showDetailLoadingView(String loadingInfo) {
        // Makes the overlay, its progress and its text visible with the given message; callers
        // call setDetailTitle afterwards so the title shows its spinner.
        if (mDetailLoadingLayout != null) {
            mLogger.d("++showDetailLoadingView,!!");
            if (mDetailLoadingLayout.getVisibility() != View.VISIBLE) {
                mDetailLoadingLayout.setVisibility(View.VISIBLE);
            }
            if (mDetailLoadingProgress != null) {
                mDetailLoadingProgress.setVisibility(View.VISIBLE);
                mDetailLoadingProgress.setIndeterminate(true);
            }
            if (mDetailLoadingTextview != null) {
                mDetailLoadingTextview.setVisibility(View.VISIBLE);
                mDetailLoadingTextview.setText(loadingInfo);
            }
        }
    }

    private void unShowDetailLoadingView() {
        mLogger.d("++unShowDetailLoadingView,!!:");
        if (mDetailLoadingLayout != null) {
            // setDetailTitle runs only when the overlay actually changes to GONE, which swaps the
            // title spinner for the refresh button and so re-enables refresh.
            if (mDetailLoadingLayout.getVisibility() != View.GONE) {
                mDetailLoadingLayout.setVisibility(View.GONE);
                setDetailTitle();
            }
            if (mDetailLoadingProgress != null) {
                mDetailLoadingProgress.setIndeterminate(false);
                mDetailLoadingProgress.setVisibility(View.GONE);
            }
            if (mDetailLoadingTextview != null) {
                // The text animation is stopped; the text stays VISIBLE but its container is
                // hidden.
                mDetailLoadingTextview.stop();
                mDetailLoadingTextview.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showToast(String text) {
        // Both overloads show an image tip through TipHelper; onPause dismisses it.
        TipHelper.showImageTipByToast(this, text);
    }

    private void showToast(int resid) {
        TipHelper.showImageTipByToast(this, resid);
    }

    @Override
    public void onClick(View v) {
        // The content area only expands when the text exceeds two lines; when the expanded view is
        // showing, a tap collapses it.
        if (v == mDetailQuestionImageContainer) {
            previewQuestionImage();
        } else if (v == mDetailUser) {
            if (mQm != null) {
                previewUser(mQm.mUid, mQm.mNickName, mQm.mUserIcon);
            }
        } else if (v == mRightImageView) {
            refreshReplyList();
        } else if (v == mDetailQuestionContext) {
            if (mDetailQuestionContext1.getVisibility() == View.VISIBLE) {
                if (checkContentLen(mQm)) {
                    expandContextView();
                }
            } else {
                collapseContextView();
            }
        }
    }

    private void refreshReplyList() {
        // Skipped while the title spinner is visible, meaning a load is running. Otherwise it
        // shows the overlay, switches the title to the spinner, and requests offset 0 with the
        // refresh flag set, so the result replaces the list and re-merges the header.
        if (mRightProgress.getVisibility() != View.VISIBLE) {
            if (mQm != null) {
                mLogger.d("+++refreshReplyList");
                // 显示加载
                showDetailLoadingView(mRes.getString(R.string.refreshing));
                setDetailTitle();

                // 结果详情
                int offset = 0;
                mReController.stopGetQuestionDetail();
                mIsRefreshingDetail = true;
                mReController.startGetQuestionDetail(mQm.mQid, offset, ONCE_PAGE_COUNT,
                        mGqdCallback);
            }
        }
    }

    private void previewQuestionImage() {
        // Opens the image viewer only when the question has an image id; the question content
        // travels under the "nickname" extra.
        if (mQm != null && !StringUtils.isEmpty(mQm.mPideno)) {
            Intent intent = new Intent(this, ImageActivity.class);
            intent.putExtra("icon", mQm.mPideno);
            intent.putExtra("nickname", mQm.mContent);
            startActivity(intent);
        }
    }

    // 更新底部文字
    public void updateReplyFootview() {
        // The footer is hidden when no replies are held, the total is negative or below 20, or
        // every reply is loaded. For example total 45 with 20 loaded shows "more"; with 45 loaded
        // it is hidden.
        if (mReplyDatas.size() == 0) {
            // 隐藏底部
            unShowReplyFooterView();
        } else {
            mLogger.d("+++updateFollowFootview,mReplyTotal:" + mReplyTotal);
            if (mReplyTotal < 0 || mReplyTotal < ONCE_PAGE_COUNT) {
                unShowReplyFooterView();
            } else {
                if (mReplyTotal <= mReplyDatas.size()) {
                    // 全部查完，没有答案了
                    unShowReplyFooterView();
                } else {
                    mLogger.d("+++updateFollowFootview,111111111");
                    // 显示 更多label
                    showReplyFooterView(mRes.getString(R.string.more));
                }
            }
        }
    }

    /**
     * 显示答案底部
     */
    private void showReplyFooterView(String info) {
        mLogger.d("++++showReplyFooterView");
        // 不显示 更多Circular,
        if (mDetailReplyListView.getFooterViewsCount() == 0) {
            // The footer may have been removed by unShowReplyFooterView, so it is added back
            // before being shown.
            mDetailReplyListView.addFooterView(mReplyFooterView);
        }
        mReplyFooterView.setVisibility(View.VISIBLE);
        mReplyFooterTextView.setVisibility(View.VISIBLE);
        mReplyFooterTextView.setText(info);
        // The footer shows only the text here; showReplyMoreLoading turns the spinner on when a
        // page is requested.
        if (mReplyFooterCircular != null) {
            mReplyFooterCircular.setIndeterminate(false);
            mReplyFooterCircular.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏答案底部
     */
    private void unShowReplyFooterView() {
        mLogger.d("++unShowReplyFooterView,unShowReplyFooterView!!:");
        if (mReplyFooterCircular != null) {
            mReplyFooterCircular.setIndeterminate(false);
            mReplyFooterCircular.setVisibility(View.INVISIBLE);
        }
        // The footer is also removed from the list, so a hidden footer takes no row and cannot be
        // tapped.
        mReplyFooterView.setVisibility(View.GONE);

        if (mDetailReplyListView != null && mDetailReplyListView.getFooterViewsCount() != 0) {
            mDetailReplyListView.removeFooterView(mReplyFooterView);
        }
    }

    /**
     * 底部 显示更多
     * 
     * @param isShowMore true,正在加载更多,
     */
    public void showReplyMoreLoading(boolean isShowMore) {
        // True starts the footer spinner when a next page is requested; false stops it once a page
        // result or error arrives.
        if (isShowMore) {
            // 显示 更多Circular,
            if (mReplyFooterCircular != null) {
                mReplyFooterCircular.setVisibility(View.VISIBLE);
                mReplyFooterCircular.setIndeterminate(true);
            }
        } else {
            if (mReplyFooterCircular != null) {
                mReplyFooterCircular.setIndeterminate(false);
                mReplyFooterCircular.setVisibility(View.GONE);
            }
        }
    };
}
