/*
 * Downloads images through the shared task scheduler and gives each decoded Bitmap to every
 * registered listener, first saving it to the ImageCacheManager disk cache when caching is on.
 * Unlike the friend controller, requests are submitted without a busy check, so several downloads
 * can run at once. Listeners tell them apart by the ImageRequestAdapter passed to onGetImage.
 * Every failure, whether timeout, exception, undecodable body or out-of-memory, reaches listeners
 * as onNetworkUnavailable.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.DrawableGetter;
import com.baidu.weiwenda.net.ImageRequestAdapter;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.OutOfMemoryHandler;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;

public class ImageController extends NetController
{
	private CopyOnWriteArrayList<IImageListener> mListeners = new CopyOnWriteArrayList<IImageListener>();
	/**
	 * When true, each successful download is written to the disk cache under the adapter's image
	 * URL; the one-argument constructor turns it on.
	 */
	private boolean mCache = false;

	public ImageController(Context context, boolean isCache)
	{
		super(context);
		mCache = isCache;
	}

	public ImageController(Context context)
	{
		this(context, true);
	}

	public boolean addListener(IImageListener listener)
	{
		if (!mListeners.contains(listener))
			return mListeners.add(listener);
		else
			return false;
	}

	public boolean removeListener(IImageListener listener)
	{
		return mListeners.remove(listener);
	}

	/**
	 * Returns whether the scheduler accepted the request; the image itself arrives later through
	 * onGetImage.
	 */
	public boolean asyncGetImage(String sUrl)
	{
		LogUtil.d("asyncGetImage" + sUrl);
		boolean result = false;
		ImageRequestAdapter adapter = new ImageRequestAdapter(mContext, sUrl, 0);
		adapter.addTaskListener(this);
		result = mNetContext.getTaskScheduler().asyncConnect(adapter);
		return result;
	}

	/**
	 * Same request with an owner uid set on the adapter, so listeners receive an adapter that
	 * carries that uid.
	 */
	public boolean asyncGetImage(String sUrl, String uid)
	{
		LogUtil.d("asyncGetImage" + sUrl);
		boolean result = false;
		ImageRequestAdapter adapter = new ImageRequestAdapter(mContext, sUrl, 0);
		adapter.addTaskListener(this);
		adapter.setOwnerUid(uid);
		result = mNetContext.getTaskScheduler().asyncConnect(adapter);
		return result;
	}

	/**
	 * Passes the owner object to the adapter's constructor instead of setting it afterwards.
	 */
	public boolean asyncGetImage(String sUrl, Object owner)
	{
		LogUtil.d("asyncGetImage");
		boolean result = false;
		ImageRequestAdapter adapter = new ImageRequestAdapter(mContext, sUrl, owner, 0);
		adapter.addTaskListener(this);
		result = mNetContext.getTaskScheduler().asyncConnect(adapter);
		return result;
	}

	/**
	 * Reads from disk and decodes on the calling thread; returns null when decoding fails or runs
	 * out of memory.
	 */
	public Bitmap getCacheImage(String sURl)
	{
		return ImageCacheManager.getInstance(mContext)
			.get(sURl);
	}

	@Override
	public void onStart(RequestAdapter adapter)
	{

	}

	/**
	 * Decoding, caching and notification share one try block. An exception thrown while caching or
	 * by a listener therefore also ends in onNetworkUnavailable, possibly after some listeners
	 * have already received the bitmap.
	 */
	@Override
	public void onFinish(RequestAdapter adapter, HttpResponse response)
	{
		adapter.removeTaskListener(this);

		try
		{
			Bitmap bitmap = DrawableGetter.getBitmapFromResponse(response);

			LogUtil.d("bitmap = " + bitmap);
			if (bitmap != null)
			{
				if (mCache)
				{
					LogUtil.d("ImageController", "11111");
					String url = ((ImageRequestAdapter) adapter).getImgUrl();
					LogUtil.d("ImageController", "url :" + url);
					LogUtil.d("ImageController", "22222");
					ImageCacheManager.getInstance(mContext).put(url, bitmap);
					LogUtil.d("cache", url);
				}
				notifyGetImage((ImageRequestAdapter) adapter, bitmap);
			} else
			{
				LogUtil.d("bitmap is null");
				notifyNetworkUnavailable();
			}
		} catch (Exception e)
		{
			LogUtil.d("exception = " + e.toString());
			notifyNetworkUnavailable();
		} catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
			// reported.
			LogUtil.d("oom");
			OutOfMemoryHandler.handle();
			notifyNetworkUnavailable();
		}
	}

	@Override
	public void onException(RequestAdapter adapter, Exception e)
	{
		adapter.removeTaskListener(this);
		notifyNetworkUnavailable();

	}

	/**
	 * Cancellation detaches the listener but tells nobody.
	 */
	@Override
	public void onCancel(RequestAdapter adapter)
	{
		adapter.removeTaskListener(this);

	}

	/**
	 * Progress updates are ignored and, unlike the other callbacks, leave this controller attached
	 * as task listener.
	 */
	@Override
	public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data)
	{
	}

	@Override
	public void onTimeout(RequestAdapter adapter)
	{
		adapter.removeTaskListener(this);
		notifyNetworkUnavailable();
	}

	private void notifyGetImage(ImageRequestAdapter adapter, Bitmap bitmap)
	{
		for (IImageListener listener : mListeners)
		{
			listener.onGetImage(adapter, bitmap);
		}
	}

	private void notifyNetworkUnavailable()
	{
		for (IImageListener listener : mListeners)
		{
			listener.onNetworkUnavailable();
		}
	}

	public interface IImageListener
	{
		public void onGetImage(ImageRequestAdapter adapter, Bitmap bitmap);

		public void onNetworkUnavailable();
	}

}
