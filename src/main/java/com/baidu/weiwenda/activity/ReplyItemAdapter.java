/*
 * Binds each QuestionReplyModel to a list row, reusing inflated rows through a ViewHolder kept in
 * the view's tag. getView fills in the opinion icon, nickname, reply text, an optional "good"
 * button and the user avatar. Avatars come from ImageManager: a cached drawable is shown at once,
 * otherwise the default icon. When the load finishes later, the callback finds the avatar view in
 * mListView by its tag. Taps on the good button go through ItemClickListener to the
 * ItemClickCallback with the row's position, and showGoodComment decides whether that button
 * appears at all.
 */
package com.baidu.weiwenda.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.AsyncImageLoader;
import com.baidu.weiwenda.controller.ImageManager;
import com.baidu.weiwenda.model.QuestionReplyModel;
import com.baidu.weiwenda.utils.StringUtils;

import java.util.List;

public class ReplyItemAdapter extends ArrayAdapter<QuestionReplyModel> {

    public static final String UNKNOWN_STRING = "<unknown>";

    /**
     * The same list handed to ArrayAdapter; getView reads items from it directly by position.
     */
    List<QuestionReplyModel> mDatas;

    // 组件ID
    int mLayoutID;
    // 上下文环境
    private Context mContext;
    // 包装器
    LayoutInflater mInflater;

    /**
     * Fallback avatar size in pixels; the constructor replaces both values with dimension
     * resources, and they are passed to loadDrawable.
     */
    int mWidth = 45;
    int mHeight = 45;

    /**
     * Shown when the item has no icon id, or while its avatar is not in the cache.
     */
    private Drawable mDefaultIcon;

    /**
     * When false, the good button is hidden on every row bound afterwards.
     */
    private boolean mShow = true;

    AsyncImageLoader mImageLoader;
    ImageManager mImageCacheManager;

    private ItemClickCallback mCallback;

    // 定义一个列表的句柄
    ListView mListView;

    Resources mRes;

    /**
     * Receives the adapter position of the row whose good button was tapped.
     */
    public interface ItemClickCallback {
        public void itemBtnClicked(int index);
    }

    /**
     * linearlayout is the row layout inflated in getView. listView is searched by tag when an
     * avatar finishes loading; if it is null, late loads are dropped.
     */
    public ReplyItemAdapter(Context context, int linearlayout, int messageView, List<QuestionReplyModel> objects,
            ListView listView, ItemClickCallback callback, ImageManager imageCacheManager) {
        super(context, linearlayout, messageView, objects);

        this.mContext = context;
        this.mLayoutID = linearlayout;
        this.mDatas = objects;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mListView = listView;

        this.mCallback = callback;

        this.mDefaultIcon = context.getResources().getDrawable(R.drawable.default_people_image_small);

        this.mImageCacheManager = imageCacheManager;

        mRes = mContext.getResources();

        // 头像尺寸从资源中读取
        mWidth = (int)mRes.getDimension(R.dimen.dimen_user_image_width);
        // getDimension returns pixels as a float, and the cast truncates, so 45.5 becomes 45.
        mHeight = (int)mRes.getDimension(R.dimen.dimen_user_image_height);

    }

    /**
     * Rows already on screen keep their old state until they are bound again.
     */
    public void showGoodComment(boolean show) {
        mShow = show;
    }

    /**
     * 描述：创建视图
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null item returns convertView unchanged, which is null when no row is being recycled.
        QuestionReplyModel item = mDatas.get(position);
        if (item == null) {
            return convertView;
        }

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, null);

            holder = new ViewHolder();

            holder.mOpinionView = (ImageView)convertView.findViewById(R.id.reply_item_opinion);

            holder.mUserImageView = (ImageView)convertView.findViewById(R.id.reply_item_user_image);

            holder.mUserNameView = (TextView)convertView.findViewById(R.id.reply_item_user_name);

            holder.mCommontGoodView = (ImageView)convertView.findViewById(R.id.reply_item_user_commont_good);

            holder.mContextView = (TextView)convertView.findViewById(R.id.reply_item_context);

            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Only opinion values 1, 2 and 3 set an icon. Any other value clears the icon the
        // recycled row may already show.
        if (item.mOpinion == 1) {
            holder.mOpinionView.setImageResource(R.drawable.ic_result_vote_good_black);
        } else if (item.mOpinion == 2) {
            holder.mOpinionView.setImageResource(R.drawable.ic_result_vote_bad_black);
        } else if (item.mOpinion == 3) {
            holder.mOpinionView.setImageResource(R.drawable.ic_result_vote_noidea_black);
        } else {
            holder.mOpinionView.setImageDrawable(null);
        }

        if (StringUtils.isEmpty(item.mNickname)) {
            holder.mUserNameView.setText("未知");
        } else {
            holder.mUserNameView.setText(item.mNickname);
        }

        // Visibility is set in both branches because a recycled row may carry the other state.
        if (StringUtils.isEmpty(item.mContent)) {
            holder.mContextView.setVisibility(View.GONE);
        } else {
            holder.mContextView.setVisibility(View.VISIBLE);
            holder.mContextView.setText(item.mContent);
        }

        if (mShow) {
            // The good button appears only when it is enabled and the reply has text.
            if (StringUtils.isEmpty(item.mContent)) {
                holder.mCommontGoodView.setVisibility(View.GONE);
            } else {
                holder.mCommontGoodView.setVisibility(View.VISIBLE);
                if (item.mIsGood == 1) {
                    holder.mCommontGoodView.setImageResource(R.drawable.ic_comment_good_yes);
                } else {
                    holder.mCommontGoodView.setImageResource(R.drawable.ic_comment_good_no);
                }
                // A new listener on each bind makes the captured position match the item now
                // shown, not the one the row was first built for.
                holder.mCommontGoodView.setOnClickListener(new ItemClickListener(position));
            }
        } else {
            holder.mCommontGoodView.setVisibility(View.GONE);
        }

        String iconId = item.mIcon;

        if (!StringUtils.isEmpty(iconId)) {
            // The avatar view is tagged with the icon id. If the row is recycled for another item,
            // its tag changes, so a late callback for the old icon no longer finds it.
            holder.mUserImageView.setTag(iconId);

            Drawable cachedImage = mImageCacheManager.loadDrawable(iconId, mWidth, mHeight,
                    new ImageManager.ImageCallback() {

                        @Override
                        public void imageLoaded(Bitmap picBitmap, String picAddress) {
                            if (mListView == null) {
                                return;
                            }
                            // Returns null when no row on screen carries that icon id, for example
                            // after the row scrolled away; the bitmap is then not applied.
                            ImageView imageViewByTag = (ImageView)mListView.findViewWithTag(picAddress);
                            if (imageViewByTag != null && picBitmap != null) {
                                imageViewByTag.setImageBitmap(picBitmap);
                            }
                        }
                    });

            // A null result means the image is not cached yet; the default stays until the
            // callback delivers the bitmap.
            if (cachedImage == null) {
                holder.mUserImageView.setImageDrawable(mDefaultIcon);
            } else {
                holder.mUserImageView.setImageDrawable(cachedImage);
            }

        } else {
            // Clearing the tag stops a pending load for the row's previous item from landing on
            // it.
            holder.mUserImageView.setTag("");
            holder.mUserImageView.setImageDrawable(mDefaultIcon);
        }

        return convertView;
    }

    /**
     * Holds the position captured at bind time.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int mPosition;

        public ItemClickListener(int pos) {
            mPosition = pos;
        }

        @Override
        public void onClick(View v) {
            if (mCallback != null) {
                mCallback.itemBtnClicked(mPosition);
            }
        }
    }

    /**
     * Child views looked up once per inflated row.
     */
    private class ViewHolder {
        public ImageView mOpinionView;
        public ImageView mUserImageView;
        public TextView mUserNameView;
        public ImageView mCommontGoodView;
        public TextView mContextView;
    }
}
