/*
 * Loads images over HTTP on background threads and hands each Drawable back through an
 * ImageCallback on the thread that made the request. Decoded drawables go into a URL-keyed map of
 * soft references capped at MAX_CACHE entries. mRunningUrls records the URLs already being
 * fetched, so the same URL is not downloaded twice at once. loadDrawable answers from the map when
 * it can, while loadDrawableNoCache always fetches; both use loadImageFromUrl, which shares one
 * lazily created HTTP client.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.OutOfMemoryHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;

public class AsyncImageLoader
{
    /**
     * When a put makes the map exceed 100 entries, the whole map is cleared rather than trimmed.
     */
    private static final int MAX_CACHE = 100;
    /**
     * Soft references let the VM reclaim drawables under memory pressure, so a key can remain with
     * a cleared or null referent.
     */
    private HashMap<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();
    /**
     * URLs with a download in progress, guarded by their own lock separate from mImageCache's.
     */
    private ArrayList<String> mRunningUrls = new ArrayList<String>();
    private Context mContext;
    AbstractHttpClient mHttpClient;
    private static final boolean DEBUG = false;

    public AsyncImageLoader(Context context)
    {
        mContext = context;
    }

    /**
     * Empties the image map under its lock. The drawables are only dropped from the map, not
     * recycled here.
     */
    public void releaseCacheBitmaps()
    {
        if (mImageCache != null)
        {
            synchronized (mImageCache)
            {
                if (mImageCache != null)
                {
                    for (Iterator<SoftReference<Drawable>> itor = mImageCache.values().iterator(); itor.hasNext(); )
                    {
                        SoftReference<Drawable> metaDrawable = itor.next();
                        if (metaDrawable != null)
                        {
                            Drawable drawabletmp = metaDrawable.get();
                            if (null != drawabletmp)
                            {
                                itor.remove();
                            }

                        }
                    }

                    if (mImageCache != null)
                    {
                        mImageCache.clear();
                    }
                }
            }
        }
    }

    /**
     * On a live cache hit, calls imageCallback synchronously and returns the drawable. Otherwise
     * returns null and, unless the URL is already in flight, starts a thread whose result reaches
     * imageCallback through a Handler. A caller whose URL is already being fetched gets null and
     * no callback of its own.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback)
    {
        synchronized (mImageCache)
        {
            // A key whose referent was reclaimed, or that stored a failed null load, falls through
            // to a fresh download.
            if (mImageCache.containsKey(imageUrl))
            {
                SoftReference<Drawable> softReference = mImageCache.get(imageUrl);
                Drawable drawable = softReference.get();
                if (null != drawable)
                {
                    imageCallback.imageLoaded(drawable, imageUrl);
                    return drawable;
                }
            }
        }

        synchronized (mRunningUrls)
        {
            if (mRunningUrls.contains(imageUrl))
            {
                return null;
            }
            mRunningUrls.add(imageUrl);
        }
        // The Handler is created on the calling thread, so that thread needs a Looper and is where
        // imageLoaded runs. The callback is made even when the drawable is null.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        new Thread()
        {
            @Override
            public void run()
            {
                // Retries once on failure; after two nulls, the null result is still cached and
                // delivered.
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (null == drawable)
                {
                    drawable = loadImageFromUrl(imageUrl);
                }

                synchronized (mImageCache)
                {
                    mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    //防止缓存占用太多内存
                    if (mImageCache.size() > MAX_CACHE)
                    {
                        mImageCache.clear();
                    }
                }
                // The URL is freed only after the map is updated, so later requests can fetch it
                // again.
                synchronized (mRunningUrls)
                {
                    mRunningUrls.remove(imageUrl);
                }
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    /**
     * Works like loadDrawable without the cache lookup: it always downloads unless the URL is in
     * flight, but still stores the result in the shared map.
     */
    public Drawable loadDrawableNoCache(final String imageUrl, final ImageCallback imageCallback)
    {
        synchronized (mRunningUrls)
        {
            if (mRunningUrls.contains(imageUrl))
            {
                return null;
            }

            mRunningUrls.add(imageUrl);
        }
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        new Thread()
        {
            @Override
            public void run()
            {
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (null == drawable)
                {
                    drawable = loadImageFromUrl(imageUrl);
                }

                synchronized (mImageCache)
                {
                    mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    //防止缓存占用太多内存
                    if (mImageCache.size() > MAX_CACHE)
                    {
                        mImageCache.clear();
                    }
                }
                synchronized (mRunningUrls)
                {
                    mRunningUrls.remove(imageUrl);
                }
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    public interface ImageCallback
    {
        public void imageLoaded(Drawable aDrawable, String aImageUrl);
    }

    /**
     * Performs a blocking GET and decodes the body into a Drawable. Returns null on any request
     * exception or on an out-of-memory error during decode; it runs on the loader threads.
     */
    public Drawable loadImageFromUrl(String url)
    {
        Drawable d = null;
        // Locks on this so that concurrent loader threads create only one client.
        synchronized (this)
        {
            if (mHttpClient == null)
                mHttpClient = NetController.createHttpClient(mContext);
        }

        HttpGet request = null;
        InputStream stream = null;
        try
        {
            request = new HttpGet(url);
            HttpResponse response = mHttpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statusCode)
            {
                HttpEntity entity = response.getEntity();
                stream = entity.getContent();
            }
            else
            {
                // Non-200 bodies are consumed and stream stays null.
                HttpEntity entity = response.getEntity();
                if (entity != null)
                {
                    entity.consumeContent();
                }
            }
        }
        catch (MalformedURLException mue)
        {
            return d;
        }
        catch (IOException ioe)
        {
            return d;
        }
        catch (Exception e)
        {
            return d;
        }

        try
        {
            d = Drawable.createFromStream(stream, "src");
        }
        catch (OutOfMemoryError e)
        {
            // An out-of-memory error during decode is handled and logged, and d stays null.
            OutOfMemoryHandler.handle();
            LogUtil.e("OutOfMemoryError", "OOM in AsyncImageLoader.loadImageFromUrl : " + e.getMessage());
        }
        finally
        {
            // Closes the response stream whether or not decoding succeeded.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }
        return d;
    }
}
