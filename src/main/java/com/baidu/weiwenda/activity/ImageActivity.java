/*
 * Shows one picture whose name comes from the "icon" extra. loadPhoto builds the picture's URL and
 * first asks ImageController for a cached bitmap. On a miss it shows a loading tip, starts an
 * async fetch and registers this activity as the listener. Controller callbacks are posted to
 * mHandler, so the tip and ImageView are updated on the thread that created the activity.
 * onDestroy unregisters, drops pending messages and recycles the bitmap it last displayed.
 */
package com.baidu.weiwenda.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.ImageController;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

/**
 * 图片查看界面
 */
public class ImageActivity extends TitleActivity implements ImageController.IImageListener {
	private static final String TAG = "ImageActivity";

	private static final int MSG_GET_IMAGE = 4;
	private static final int MSG_NETWORK_EXCEPTION = 5;
	private static final int MSG_SERVER_FAILURE = 6;
	private static final int MSG_TIME_OUT = 7;
	private static final int MSG_DISMISS_LOADING = 8;

	private ImageView mImageView;

	private String mIcon;
	private String mNickname;

	private ImageController mImageController;

	private Bitmap mBitmap;
	
	/**
	 * Each error message shows a long toast and then schedules the loading tip to close later.
	 * MSG_GET_IMAGE closes the tip at once and hands msg.obj to showPhoto.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SERVER_FAILURE:
				LogUtil.d(TAG, "MSG_SERVER_FAILURE");
				showToast(R.string.server_error);
				onTimeOut();
				break;
			case MSG_TIME_OUT:
				LogUtil.d(TAG, "MSG_TIME_OUT");
				showToast(R.string.time_out);
				onTimeOut();
				break;
			case MSG_NETWORK_EXCEPTION:
				LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
				showToast(R.string.alert_network_unavailable);
				onTimeOut();
				break;
			case MSG_GET_IMAGE:
				TipHelper.dismiss();
				showPhoto(msg.obj);
				break;
			case MSG_DISMISS_LOADING:
				TipHelper.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 延迟关闭加载提示<br>
	 */
	private void onTimeOut(){
		// Error paths leave the loading tip up and post MSG_DISMISS_LOADING 15000 ms later. If the
		// activity is destroyed first, removeCallbacksAndMessages in onDestroy drops the pending
		// message.
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 15000);
	}

	/**
	 * 显示正在加载对话框<br>
	 * @param resousId
	 */
	private void showTip(int resousId){
		// Once the activity is finishing, no loading tip is shown.
		if(isFinishing()){
			return;
		}
		TipHelper.showLoadingTip(this, resousId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		Intent intent = getIntent();
		mIcon = intent.getStringExtra("icon");
		mNickname = intent.getStringExtra("nickname");
		// setupViews must run before loadPhoto, because loadPhoto uses mImageController and
		// mImageView, which are both created there.
		setupViews();
		loadPhoto();
		LogUtil.d(TAG, "onCreate");
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleText(R.string.picture);
		setBtnVisibility(ImageView.GONE, ImageView.GONE);
		mImageView = (ImageView) findViewById(R.id.image_img);
		mImageController = new ImageController(this, true);
	}
	
	@Override
	protected void onCustomClick(View view) {
		
	}

	/**
	 * 加载图片<br>
	 */
	private void loadPhoto() {
		// With no icon extra nothing is fetched and no tip is shown, so the ImageView keeps
		// whatever the layout gives it.
		if (!Utils.isVoid(mIcon)) {
			String url = "http://imgsrc.example:80/appno/pic/item/"
					+ mIcon + ".jpg";
			// A cache hit is shown at once with no tip. A miss shows the tip and starts the fetch,
			// and the result comes back through onGetImage.
			Bitmap bm = mImageController.getCacheImage(url);
			if (bm != null) {
				showPhoto(bm);
			} else {
				showTip(R.string.loading);
				mImageController.asyncGetImage(url);
				mImageController.addListener(this);
			}
		}
	}
	
	/**
	 * 显示图片<br>
	 * @param msg
	 */
	private void showPhoto(Object msg) {
		// Null or non-Bitmap objects are ignored and the previous image stays. mBitmap keeps the
		// shown bitmap so onDestroy can recycle it.
		if (msg != null && msg instanceof Bitmap) {
			mBitmap = (Bitmap) msg;
			mImageView.setImageBitmap(mBitmap);
		}
	}
	
	/**
	 * 显示Toast提示<br>
	 */
	private void showToast(int resId) {
		if(isFinishing()){
			return;
		}
		TipHelper.showTipByLongToast(ImageActivity.this, getString(resId));
	}

	@Override
	public void onGetImage(ImageRequestAdapter request, Bitmap bitmap) {
		// The listener is removed on the first result, so this is a one-shot request. A null
		// bitmap still closes the tip, but showPhoto then leaves the view unchanged.
		mImageController.removeListener(this);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_IMAGE, bitmap));
		
	}

	@Override
	public void onNetworkUnavailable() {
		mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering and clearing queued messages comes before recycling, so a late
		// MSG_GET_IMAGE cannot touch the view after its bitmap is recycled.
		mImageController.removeListener(this);
		mHandler.removeCallbacksAndMessages(null);
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		mBitmap = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TipHelper.dismiss();
	}
}
