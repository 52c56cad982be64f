/*
 * Shows one image for preview and lets the user either delete it or cancel. The image comes from a
 * local file path in the intent, or, when an "icon" extra is present, from a URL built from that
 * icon and fetched through ImageController. Fetch results reach the listener callbacks and are
 * passed through mHandler to the UI thread, where the bitmap is shown and the loading tip is
 * dismissed. Delete returns RESULT_OK and finishes; cancel finishes without setting a result, so
 * the caller gets the default RESULT_CANCELED.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.ImageController;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.OutOfMemoryHandler;
import com.baidu.weiwenda.utils.StringUtils;
import com.baidu.weiwenda.utils.TipHelper;

/**
 * Activity used to preview a image and choose delete it or not
 */
public class PreviewImageActivity extends Activity implements View.OnClickListener, ImageController.IImageListener {
	private static final String TAG = "PreviewImageActivity";
	private static final int MSG_GET_IMAGE = 4;
	private static final int MSG_NETWORK_EXCEPTION = 5;
	private static final int MSG_SERVER_FAILURE = 6;
	private static final int MSG_TIME_OUT = 7;
	private static final int MSG_DISMISS_LOADING = 8;
	private MyLogger mLogger = MyLogger.getLogger(TAG);
	Button mDeleteBtn = null;
	Button mCancelBtn = null;
	ImageView mImageView = null;
	String mImagePath = null;
	String mIcon =null;
	/**
	 * Holds only bitmaps shown by showPhoto, which are the ones loaded by URL; the local-file
	 * drawable is not stored here, so onDestroy recycles only downloaded images.
	 */
	private Bitmap mBitmap = null;
	private ImageController mImageController;
	
	private void showToast(int resourceId) {
        if (!isFinishing()) {
            TipHelper.showTipByLongToast(this, getString(resourceId));
        }
    }

    /**
     * Called after each error toast so the loading tip that loadPhoto opened is still removed even
     * though no image will arrive.
     */
    private void onTimeOut() {
        //15s后dismiss
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 15000L);
    }

    
    private void showTip(int resourceId) {
		if (!isFinishing()) {
	        TipHelper.showLoadingTip(this, resourceId);
		}
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mLogger.d("+++onCreate!!");
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mImagePath = getIntent().getStringExtra("preview_image");
        mIcon = getIntent().getStringExtra("icon");
        LogUtil.d("logpath","preview:receive:path: "+ mImagePath );
        // Built before setupViews because loadPhoto uses it straight away.
        mImageController = new ImageController(this, true);
        setContentView(R.layout.layout_preview_image);
        setupViews();
    }
    
    private void setupViews() {
    	mDeleteBtn = (Button) findViewById(R.id.preview_image_delete);
    	mDeleteBtn.setOnClickListener(this);
    	mCancelBtn = (Button) findViewById(R.id.preview_image_cancel);
    	mCancelBtn.setOnClickListener(this);
    	mImageView = (ImageView) findViewById(R.id.preview_image_content);
    	// A non-empty icon takes precedence over the file path; if both are empty the view keeps
    	// its layout default.
    	if(!Utils.isVoid(mIcon)){
    		loadPhoto();
    	}else{
    	
    	//load image
    	if (!StringUtils.isEmpty(mImagePath)) {
    		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		Drawable drawable = null;
    		try {
    			// On OOM the drawable stays null and nothing is set, so the preview is just left
    			// empty.
    			drawable = Drawable.createFromPath(mImagePath);
			} catch (OutOfMemoryError e) {
				OutOfMemoryHandler.handle();
				
				LogUtil.e("OutOfMemoryError", "OOM in PreviewImageActivity.setupViews : " + e.getMessage());
			}
    		if (drawable != null) {

    			mImageView.setImageDrawable(drawable);
    		}
        }
    	}
	}
    
    @Override
	public void onClick(View view) {
    	mLogger.d("!!onClick");
    	if (view == mDeleteBtn) {//点击删除按钮
    		deleteImage();
    	} else if (view == mCancelBtn) { //点击cancel按钮
    		finish();
    	}
	}
    
    /**
     * The caller learns only that delete was chosen: the Intent carries no extras, and no file is
     * removed here.
     */
    private void deleteImage() {
    	Intent data = new Intent();
    	this.setResult(Activity.RESULT_OK, data);
		finish();
    }
    
    
	private void loadPhoto() {
		
		
		if (!Utils.isVoid(mIcon)) {
			// For example, icon "abc" gives ".../item/abc.jpg".
			String url = "http://images.example:80/appno/pic/item/" + mIcon + ".jpg";
			Bitmap bitmap = mImageController.getCacheImage(url);
			// Cache hit shows at once; on a miss a loading tip is shown and the result arrives
			// later in onGetImage.
			if (bitmap != null) {
				showPhoto(bitmap);
			} else {
				showTip(R.string.loading);
				mImageController.asyncGetImage(url);
				mImageController.addListener(this);
			}
		}
	}
	private void showPhoto(Object object) {
		// The instanceof test also rejects null, so a failed fetch leaves the view unchanged.
		if (object != null && (object instanceof Bitmap)) {
			mBitmap = (Bitmap) object;
			
			mImageView.setImageBitmap(mBitmap);
		}
	}
	
	@Override
	public void onGetImage(ImageRequestAdapter adapter, Bitmap bitmap) {
		// Removes itself so it is notified once, then passes the bitmap to mHandler so the view is
		// updated on the main thread.
		mImageController.removeListener(this);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_IMAGE, bitmap));
	}
	@Override
	public void onNetworkUnavailable() {
		// Unlike onGetImage, this leaves the listener registered.
		mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
	}
	@Override
    protected void onDestroy() {
        mImageController.removeListener(this);
        // Drops every pending message, including a delayed MSG_DISMISS_LOADING, so nothing touches
        // the views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        
		if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
		mBitmap = null;
        super.onDestroy();
    }
    /**
     * Created during activity construction, so it runs messages on the main thread's looper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_GET_IMAGE: {
                TipHelper.dismiss();
                Object object = msg.obj;
                showPhoto(object);
                break;
            }
            case MSG_NETWORK_EXCEPTION: {
            	LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
                showToast(R.string.alert_network_unavailable);
                onTimeOut();
                break;
            }
            case MSG_SERVER_FAILURE : {
            	LogUtil.d(TAG, "MSG_SERVER_FAILURE");
            	showToast(R.string.server_error);
            	onTimeOut();
                break;
            }
            case MSG_TIME_OUT : {
            	LogUtil.d(TAG, "MSG_TIME_OUT");
                showToast(R.string.time_out);
                onTimeOut();
                break;
            }
            case MSG_DISMISS_LOADING : {
                TipHelper.dismiss();
                break;
            }
            default : {
                break;
            }
            }
        }
    };



    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Removes any loading tip so it does not stay up once the activity is no longer in front.
    	TipHelper.dismiss();
     }
    
}
