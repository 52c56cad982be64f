/*
 * Loads small images by picture id through an in-memory map of soft-referenced bitmaps, a map from
 * id to downloaded file, and a bounded list of background download tasks. loadDrawable first asks
 * getCacheBitmap, which checks the memory map and then decodes a recorded disk file scaled to the
 * requested size. On a miss, loadImageFile starts a DownloadFileTask. That task reuses an existing
 * file or fetches the image over HTTP and writes it as JPEG, then in onPostExecute records the
 * file, caches the bitmap and calls the callback. releaseData cancels tasks, recycles cached
 * bitmaps and deletes recorded files, in that order.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.FileUtils;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.OutOfMemoryHandler;
import com.baidu.weiwenda.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Manager for image including cache files, bitmap
 * 
 */
public class ImageManager {
    private static final boolean DEBUG = false;

    private MyLogger mLogger = MyLogger.getLogger("ImageManager");

    private static ImageManager mInstance = null;

    private Context mContext = null;

    /**
     * Cap on entries in mFileCaches; once it is reached, loadImageFile deletes the earliest
     * recorded file before starting a new download for an unknown id.
     */
    private static final int FILE_CACHE_LENGTH = 30;

    /**
     * Maps picture id to the absolute path of its file on disk, filled only in onPostExecute. The
     * LinkedHashMap keeps insertion order, so the first key is the oldest entry; putting an
     * existing id again keeps its old position.
     */
    Map<String, String> mFileCaches = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /**
     * Cap checked only in getCacheBitmap; onPostExecute inserts without looking at it.
     */
    private int MEMORY_CACHE_LENGTH = 100;

    /**
     * Keys come from getFileName, so one id can be cached once per requested size. Soft references
     * let the collector reclaim bitmaps under memory pressure, so get() on an entry may return
     * null.
     */
    private Map<String, SoftReference<Bitmap>> mBitmapCaches = Collections
            .synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>());

    /**
     * Cap on tracked tasks; loadImageFile cancels the oldest when it is reached.
     */
    private int MAX_TASK_SIZE = 20;

    /**
     * Tasks in start order. Nothing removes a task when it finishes, so finished tasks still count
     * toward MAX_TASK_SIZE until they are evicted or stopTasks clears the list.
     */
    LinkedList<AsyncTask> mTasks = new LinkedList<AsyncTask>();

    AbstractHttpClient mHttpClient = null;
    
    /**
     * Path of the small-image cache directory, or empty when none was available; getFileDir falls
     * back to LocalController's path in that case.
     */
    private String mCachePath = "";

    /**
     * Construct a new image manager
     * 
     * @param context The context
     * @throws IllegalArgumentException if context is null
     */
    public ImageManager(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("param cannot be null");
        }
        mContext = context;
        
        mHttpClient = NetController.createHttpClient(mContext);

        // The application cache directory is made first, then the small-image directory used for
        // downloads.
        File file = mContext.getCacheDir();
        if (file != null && !file.exists()) {
            file.mkdir();
        }

        file = LocalController.getPhoneCacheSmallDir(mContext);
        if (file != null && !file.exists()) {
            file.mkdir();
        }
        
        // By this point file holds the small-image directory, not the application cache directory.
        mCachePath = file != null ? file.getPath() : "";
    }

    public interface ImageCallback {
        public void imageLoaded(Bitmap image, String picId);
    }

    /**
     * Returns a drawable at once when the bitmap is already in memory or can be decoded from a
     * recorded file. Otherwise it returns null and starts a download whose result comes later
     * through cb. Negative sizes are rejected, but zero is allowed: getSampleSize treats a zero
     * dimension as unconstrained.
     */
    public Drawable loadDrawable(String picId, int width, int height, ImageCallback cb) {
        if (StringUtils.isEmpty(picId) || width < 0 || height < 0) {
            return null;
        }

        Bitmap bitmap = getCacheBitmap(picId, width, height);
        Drawable drawable = null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
        } else {
            loadImageFile(picId, width, height, cb);
        }

        return drawable;
    }

    /**
     * Tasks are cancelled first. onPostExecute skips cancelled tasks, so they add no entries to
     * the caches that are cleared next.
     */
    public void releaseData() {
        stopTasks();
        releaseCacheBitmaps();
        deleteAllCacheFiles();
    }

    public void stopTasks() {
        if (null == mTasks) {
            return;
        }

        for (int index = 0; index < mTasks.size(); index++) {
            AsyncTask at = mTasks.get(index);
            if (at != null) {
                // Passing true interrupts a task whose doInBackground is already running.
                at.cancel(true);
            }
        }
        mTasks.clear();
    }

    public void releaseCacheBitmaps() {
        if (null == mBitmapCaches) {
            return;
        }

        synchronized (mBitmapCaches) {
            if (null == mBitmapCaches) {
                return;
            }

            Bitmap bitmap = null;
            Iterator<SoftReference<Bitmap>> iterator = mBitmapCaches.values().iterator();
            while (iterator.hasNext()) {
                SoftReference<Bitmap> entry = iterator.next();
                if (null != entry) {
                    bitmap = entry.get();
                    if (null != bitmap) {
                        // Recycling frees the pixel memory, and a recycled bitmap can no longer be
                        // drawn, so views still showing these bitmaps must drop them first.
                        // Entries whose bitmap was already collected are left for the clear below.
                        bitmap.recycle();
                        iterator.remove();
                    }
                }
            }

            if (null != mBitmapCaches) {
                mBitmapCaches.clear();
            }
        }
    }

    /**
     * Deletes every recorded file and empties the map. Unrecorded files and the directory itself
     * stay; deleteCacheSmallDir removes those files.
     */
    public void deleteAllCacheFiles() {
        if (null == mFileCaches) {
            return;
        }

        Iterator<String> iterator = mFileCaches.keySet().iterator();
        String picId;
        String filePath;
        while (iterator.hasNext()) {
            picId = iterator.next();
            filePath = mFileCaches.get(picId);
            mLogger.d("+++deleteAllCacheFiles,picId:" + picId + ",filePath:" + filePath);
            if (StringUtils.isEmpty(filePath)) {
                mFileCaches.remove(picId);
            } else {
                new File(mFileCaches.get(picId)).delete();
            }
        }

        mFileCaches.clear();
    }

    /**
     * Static, so it can be used without an instance. It deletes only the plain files directly
     * inside the directory and does not recurse; a non-empty subdirectory fails to delete.
     */
    public static void deleteCacheSmallDir(Context context) {
        File dir = LocalController.getPhoneCacheSmallDir(context);
        deleteDir(dir);
    }

    private static void deleteDir(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();
        int length = files.length;
        for (int i = 0; i < length; i++) {
            files[i].delete();
        }

        return;
    }

    /**
     * Does nothing without a callback, since the result could not be delivered.
     */
    private void loadImageFile(String picId, int width, int height, ImageCallback cb) {
        if (StringUtils.isEmpty(picId) || cb == null) {
            return;
        }
        
        int fileSize = mFileCaches.size();
        // For a known id, the old file is deleted but its map entry is kept. The task then finds
        // no file and downloads again, and onPostExecute overwrites the entry.
        if (mFileCaches.containsKey(picId)) {
            String filePath = mFileCaches.get(picId);
            new File(filePath).delete();
        } else {
            //		删除缓存中的第一个文件
            if ((fileSize >= FILE_CACHE_LENGTH)) {
                Iterator<String> iterator = mFileCaches.keySet().iterator();
                if (iterator.hasNext()) {
                    String filePath = iterator.next();
                    new File(mFileCaches.get(filePath)).delete();
                    mFileCaches.remove(filePath);
                }
            }
        }

        // With 20 tracked tasks, the oldest is cancelled and dropped before the 21st is added,
        // whether or not it has finished.
        if (mTasks != null && mTasks.size() >= MAX_TASK_SIZE) {
            AsyncTask at = mTasks.removeFirst();
            if (at != null) {
                at.cancel(true);
            }
        }
        DownloadFileTask task = new DownloadFileTask();
        TaskInfo ti = new TaskInfo();
        ti.mCallback = cb;
        ti.mPicId = picId;
        ti.mWidth = width;
        ti.mHeight = height;
        ti.mSrcUrl = getSmallImageUrl(picId);

        try {
            // If execute throws, for example when the executor rejects the task, the error is
            // logged and the task is not tracked.
            task.execute(ti);
        } catch (Exception e) {
            mLogger.d("++++loadImageFile,Exception:" + e.toString());
            return;
        }
        
        if (mTasks == null) {
            mTasks = new LinkedList<AsyncTask>();
        }
        mTasks.add(task);
    }

    /**
     * Looks up the size-specific key first. On a miss it decodes the file recorded for the id,
     * shrinks it to width by height, and caches the result. If an entry exists but its bitmap was
     * collected, it returns null without trying the disk, so loadDrawable starts a download.
     */
    public Bitmap getCacheBitmap(String picId, int width, int height) {
        if (StringUtils.isEmpty(picId) || width < 0 || height < 0) {
            return null;
        }

        if (mBitmapCaches == null) {
            return null;
        }
        String cacheName = getFileName(picId, width, height);

        SoftReference<Bitmap> refToBitmap = null;
        synchronized (mBitmapCaches) {
            refToBitmap = mBitmapCaches.get(cacheName);

            //		删除缓存中的第一个文件
            if ((mBitmapCaches.size() >= MEMORY_CACHE_LENGTH)) {
                Iterator<String> iterator = mBitmapCaches.keySet().iterator();
                if (iterator.hasNext()) {
                    String filePath = iterator.next();

                    // The evicted bitmap is left to the collector, since it may still be shown.
                    mBitmapCaches.remove(filePath);
                }
            }
        }

        Bitmap bitmap = null;
        if (null != refToBitmap) {
            bitmap = refToBitmap.get();
        } else {
            bitmap = getBitmapFromPid(picId, width, height);
            // Passes the ThumbnailUtils flag asking for the source to be recycled, so only the
            // returned thumbnail should be used afterwards.
            bitmap = BitmapUtil.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            if (bitmap != null) {
                synchronized (mBitmapCaches) {
                    mBitmapCaches.put(cacheName, new SoftReference<Bitmap>(bitmap));
                }
            }
        }
        
        return bitmap;
    }

    /**
     * Returns null unless a finished download has recorded a file for this id.
     */
    private Bitmap getBitmapFromPid(String picId, int width, int height) {
        Bitmap bitmap = null;
        if (mFileCaches != null) {
            String filePath = mFileCaches.get(picId);
            if (!StringUtils.isEmpty(filePath)) {
                bitmap = getBitmapFromFile(filePath, width, height);
            }
        }
        return bitmap;
    }

    /**
     * Builds the memory cache key by joining width, height and picId with "_". For
     * example, width 120, height 90 and picId "ab" give "120_90_ab". onPostExecute uses the same
     * key, so a finished download is found by getCacheBitmap.
     */
    private String getFileName(String picId, int width, int height) {
        StringBuilder sbName = new StringBuilder();
        sbName.append(width).append('_').append(height).append('_').append(picId);

        return sbName.toString();
    }

    /**
     * Decodes in two passes: getSampleSize first reads only the bounds, and the full decode then
     * uses that sample size. Any failure returns null, and an OutOfMemoryError is also passed to
     * OutOfMemoryHandler.
     */
    private Bitmap getBitmapFromFile(String filePath, int aWidth, int aHeight) {
        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        try {
            int sampleSize = getSampleSize(filePath, aWidth, aHeight);
            inputStream = openFileInput(filePath);
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeStream(inputStream, null, ops);
        } catch (OutOfMemoryError e) {
            OutOfMemoryHandler.handle();
            LogUtil.e("OutOfMemoryError", "OOM in ImageManager.getBitmapFromFile : " + e.getMessage());
        } catch (Exception e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return bitmap;
    }

    public FileInputStream openFileInput(String filepath) throws FileNotFoundException {
        File f = makeFile(filepath);
        return new FileInputStream(f);
    }

    private File makeFile(String filepath) {
        return new File(filepath);
    }

    /**
     * Chooses the largest whole-number divisor that keeps the image at least as large as
     * requested. Example: an 800x600 file with a 200x100 request gives wRatio 4 and hRatio 6, and
     * the smaller value, 4, yields about 200x150. An image smaller than the request gives a ratio
     * of 0, so 1 is used. A failed bounds decode leaves non-positive dimensions, which also gives
     * 1.
     */
    private int getSampleSize(String filePath, int aWidth, int aHeight) {
        FileInputStream inputStream = null;
        int sampleSize = 1;
        try {
            inputStream = openFileInput(filePath);
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, ops);
            // When one dimension is zero, only the other is used. When both are zero, neither
            // branch runs and the sample size stays 1.
            if ((aWidth == 0) || (aHeight == 0)) {
                if (aHeight != 0) {
                    int ratio = ops.outHeight / aHeight;
                    sampleSize = ratio > 0 ? ratio : sampleSize;
                } else if (aWidth != 0) {
                    int ratio = ops.outWidth / aWidth;
                    sampleSize = ratio > 0 ? ratio : sampleSize;
                }
            } else {
                int wRatio = ops.outWidth / aWidth;
                int hRatio = ops.outHeight / aHeight;
                int ratio = wRatio < hRatio ? wRatio : hRatio;
                sampleSize = ratio > 0 ? ratio : sampleSize;
            }
        } catch (FileNotFoundException e) {
            sampleSize = 1;
        } catch (OutOfMemoryError e) {
            OutOfMemoryHandler.handle();
            LogUtil.e("OutOfMemoryError", "OOM in ImageManager.getSampleSize : " + e.getMessage());
            sampleSize = 1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return sampleSize;
    }

    /**
     * Appends ".jpg" to the id under a fixed small-image path on an HTTP host; an empty id yields
     * an empty string.
     */
    public static String getSmallImageUrl(String pidenc) {
        String url;
        if (StringUtils.isEmpty(pidenc)) {
            url = "";
        } else {
            String fileName = pidenc + ".jpg";
            url = "http://imgsrc.baidu.com:80/appno/abpic/item/" + fileName;
        }

        return url;
    }

    /**
     * Same pattern as getSmallImageUrl, using the full-size image path.
     */
    public static String getBigImageUrl(String pidenc) {
        String url;
        if (StringUtils.isEmpty(pidenc)) {
            url = "";
        } else {
            String fileName = pidenc + ".jpg";
            url = "http://imgsrc.baidu.com:80/appno/pic/item/" + fileName;
        }
        return url;
    }
    
    private String getFileDir() {
        return StringUtils.isEmpty(mCachePath) ? LocalController.getCacheSmallPath() : mCachePath;
    }

    /**
     * Carries one request through a DownloadFileTask. mImagePath is set in the background only
     * when a bitmap was produced, and is read in onPostExecute.
     */
    public class TaskInfo {
        public String mPicId;
        public ImageCallback mCallback;
        public int mWidth;
        public int mHeight;
        public String mSrcUrl;
        public String mImagePath;
    }

    private class DownloadFileTask extends AsyncTask<TaskInfo, Void, Object> {
        TaskInfo mTaskInfo;

        @Override
        protected Object doInBackground(TaskInfo... args) {
            mTaskInfo = args[0];
            // The file name depends only on the id. A file left from an earlier run is found by
            // checkFileExist even if mFileCaches no longer lists it.
            final String filename = mTaskInfo.mPicId + ".jpg";
            final String url = mTaskInfo.mSrcUrl;
 
            Bitmap bitmap = null;
            String fileDir = getFileDir();

            String savePath = fileDir + FileUtils.PATH_SEPARATOR + filename;
            // A task cancelled before this point does nothing and returns null.
            if (!isCancelled()) {
                String filePath = checkFileExist(savePath, url);
                if (!StringUtils.isEmpty(filePath)) {
                    Bitmap srcBitmap = getBitmapFromFile(filePath, mTaskInfo.mWidth, mTaskInfo.mHeight);
                    bitmap = BitmapUtil.extractThumbnail(srcBitmap, mTaskInfo.mWidth, mTaskInfo.mHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } else {
                    Bitmap srcBitmap = null;
                    try {
                        // Download errors are swallowed, so the result is null. onPostExecute then
                        // neither caches the image nor calls the callback, and the caller is never
                        // told of the failure.
                        srcBitmap = downloadFile(savePath, url);
                    } catch (Exception e) {
                    }

                    if (srcBitmap != null) {
                        bitmap = BitmapUtil.extractThumbnail(srcBitmap, mTaskInfo.mWidth, mTaskInfo.mHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                }

                // filePath is set only when the file was already on disk. After a fresh download
                // it stays empty, so the save path is recorded instead.
                if (bitmap != null) {
                    mTaskInfo.mImagePath = StringUtils.isEmpty(filePath) ? savePath : filePath;
                }
            }
           
            
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Bitmap bitmap = (Bitmap) result;

            // Runs on the UI thread after doInBackground. A cancelled or failed task leaves both
            // caches and the callback untouched.
            if (!isCancelled() && bitmap != null) {  
                if (!StringUtils.isEmpty(mTaskInfo.mImagePath)) {  
                    mFileCaches.put(mTaskInfo.mPicId, mTaskInfo.mImagePath);
                } 
  
                if (bitmap != null) {
                    // Same key that getCacheBitmap builds, so later calls with this size hit
                    // memory.
                    String cacheName = getFileName(mTaskInfo.mPicId, mTaskInfo.mWidth, mTaskInfo.mHeight);
                    synchronized (mBitmapCaches) {
                        mBitmapCaches.put(cacheName, new SoftReference<Bitmap>(bitmap));
                    }
                }

                if (mTaskInfo.mCallback != null) {
                    mLogger.d("+++onPostExecute,imageLoaded!!");
                    mTaskInfo.mCallback.imageLoaded(bitmap, mTaskInfo.mPicId);
                } 
            } 
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        
        
        /**
         * Returns the absolute path when the file exists, and an empty string for an empty URL, an
         * empty path or a missing file.
         */
        public String checkFileExist(String savePath, String url) {
            if (StringUtils.isEmpty(url)) {
                return "";
            }

            if (StringUtils.isEmpty(savePath)) {
                return "";
            }
            File saveToFile = new File(savePath);

            return saveToFile.exists() ? saveToFile.getAbsolutePath() : "";
        }


        /**
         * Creates an HTTP client for each call. The empty target file is created before the
         * request and deleted unless the image is written, so a failed transfer leaves no partial image.
         */
        protected Bitmap downloadFile(String filePath, String url) throws IOException, ClientProtocolException, FileNotFoundException {
            Bitmap bitmap = null;
            AbstractHttpClient httpClient = NetController.createHttpClient(mContext);
            if (httpClient != null && !StringUtils.isEmpty(filePath)) {
                File saveToFile = new File(filePath);
                File dir = LocalController.getPhoneCacheSmallDir(mContext);
                if (dir != null && !dir.exists()) {
                    dir.mkdir();
                }

                HttpResponse response;	
                boolean isCancel = false;
                // createNewFile throws if the directory is missing. That IOException goes up to
                // doInBackground, where it is swallowed.
                saveToFile.createNewFile();
                if (!isCancelled()) {
                    isCancel = false;
                    try {
                        HttpGet httpGet = new HttpGet(url.trim());
                        response = httpClient.execute(httpGet);
                        
                        bitmap = getBitmapFromResponse(response);
                        // Success returns here, before the deletion below; every other path ends
                        // with the file removed.
                        if (writeToFile(bitmap, saveToFile)) {
                            return bitmap;
                        } 
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (saveToFile.exists()) {
                            saveToFile.delete();
                        }
                        bitmap = null;
                    }

                    if (isCancel) {
                        if (saveToFile.exists()) {
                            saveToFile.delete();
                        }
                        bitmap = null;
                    }
                }
                // Reaching here means nothing was written, so the file is removed.
                if (saveToFile.exists()) {
                    saveToFile.delete();
                }
            }
            return bitmap;
        }
        
        /**
         * Only a 200 status is decoded; any other status returns null. An OutOfMemoryError during
         * decoding also yields null after it is reported.
         */
        private Bitmap getBitmapFromResponse(HttpResponse response) throws IOException {
            Bitmap bitmap = null;
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = response.getEntity();
                InputStream is = httpEntity.getContent();
                if (is != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (OutOfMemoryError e) {
                        OutOfMemoryHandler.handle();
                        LogUtil.e("OutOfMemoryError", "OOM in ImageManager.getBitmapFromResponse : " + e.getMessage()); 
                    }
                    is.close();
                }

            }
            return bitmap;
        }

        /**
         * The decoded bitmap is compressed again as JPEG at quality 90, so the saved file is a
         * re-encoding of the image rather than the server's bytes. It returns true only when the
         * stream was flushed and closed without an IOException.
         */
        private boolean writeToFile(Bitmap bitmap, File file) {
            boolean written = false;
            if (bitmap != null) {
                try {
                    FileOutputStream fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.flush();
                    fOut.close();
                    written = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return written;
        }
    }

}
