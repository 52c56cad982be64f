/*
 * Downloads one file from a URL into a directory on a background AsyncTask and reports the saved
 * path to a CbFileGet callback. startGetter cancels any earlier task and callback, then packs the
 * name, directory and URL into a FileInfo for a new DownloadFileTask. The task returns an existing
 * file at the target path without going to the network. Otherwise it ensures the app's home and
 * cache folders exist and streams the HTTP body into the file. On error, non-2xx status or
 * cancellation it deletes the partial file. The result given to the callback is a path, an empty
 * string, or null when writeToFile throws.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.weiwenda.utils.FileUtils;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 文件下载器
 * 供给定url下载文件,并存储在指定路径
 */
public class FileDownloader {

    final String TAg = "FileDownloader";
    MyLogger mLogger = MyLogger.getLogger(TAg);
    boolean DEBUG = true;

    private boolean mIsDownload = true;
    private boolean mIsMediaMount;
    private boolean mIsNetworkAvail;
    private boolean mIsOnlineMusic = false;
    private Context mContext;
    /**
     * Cleared by stopImageGetter, so a task that finishes after a stop delivers nothing.
     */
    private CbFileGet mCbImageGet;
    /**
     * Built once in the constructor and shared by every download from this instance.
     */
    DefaultHttpClient mHttpClient;
    /**
     * The only task tracked; each new start cancels the previous one.
     */
    DownloadFileTask mDownloadTask;

    public FileDownloader(Context context) {
        mHttpClient = createHttpClientSimple2();
        mContext = context;
    }

    /**
     * moduleName becomes the target directory. The method returns false when the name or directory
     * is empty, and by then the old callback has already been cleared. The URL is not checked
     * here; an empty URL reaches the callback as an empty path.
     */
    public boolean startGetter(String imageName, String moduleName,
            String url, CbFileGet callback) {
        // Runs before the callback is stored, because stopImageGetter sets mCbImageGet to null.
        stopImageGetter();

        if (StringUtils.isEmpty(imageName) || StringUtils.isEmpty(moduleName)) {
            return false;
        }

        mCbImageGet = callback;

        mLogger.d("+++startImageGetter,begin!!");
        startImageGetter(imageName, moduleName, url);
        return true;
    }

    public void releaseData() {
        stopImageGetter();
    }

    private void startImageGetter(String imageName, String imagePath,
            String url) {
        if(mDownloadTask != null){
            mDownloadTask.cancel(true);
        }

        FileInfo fi = new FileInfo();
        fi.mFileName = imageName;
        fi.mFilePath = imagePath;
        fi.mSrcUrl = url;
        mDownloadTask = new DownloadFileTask();
        // The single FileInfo is read back as params[0] in doInBackground.
        mDownloadTask.execute(new FileInfo[]{fi});
    }

    private void stopImageGetter() {
        mCbImageGet = null;
        mLogger.d("stopImageGetter,!!");
        if(mDownloadTask != null){
            // cancel(true) interrupts the worker thread, and writeToFile also polls isCancelled
            // between bytes.
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
    }


    public final DefaultHttpClient createHttpClientSimple2()
    {
        // Read timeout in seconds; createHttpParams converts it to 30000 ms, while the connect
        // timeout is fixed at 60000 ms.
        int timeOut = 30;
        HttpParams httpParams = createHttpParams(timeOut);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

        return httpclient;
    }

    private final HttpParams createHttpParams(int timeOut)
    {
        HttpParams params = new BasicHttpParams();
        // Skips HttpClient's stale-connection check before each request, saving its per-request
        // cost.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, timeOut * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }

    private class DownloadFileTask extends
            AsyncTask<FileInfo, Void, Object> {

        private boolean isGoodFile(String path){
            boolean isGood = false;
            try{
                File fFile = new File(path);
                if(fFile.exists() && fFile.length() > 0){
                    isGood = true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return isGood;
        }

        @Override
        protected Object doInBackground(FileInfo... params) {

            LocalController.checkSdcardFolder();

            mLogger.d("++++doInBackground,!!");

            FileInfo fi = params[0];
            String fileName = fi.mFileName;
            String path = fi.mFilePath;
            String url = fi.mSrcUrl;
            String paths = "";
            // A task cancelled before this point returns an empty string without touching the
            // network.
            if (!isCancelled()) {
                paths = downloadFile(path, fileName, url);
            }
            return paths;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The cast holds because doInBackground always returns a String, which may be a path,
            // "" or null.
            String path = (String) result;
            // AsyncTask does not call onPostExecute for a cancelled task, and a stopped downloader
            // has a null callback, so stale results are dropped.
            if (mCbImageGet != null) {
                mLogger.d("+++onPostExecute,path:" + path);
                mCbImageGet.onDownloadFinish(FileDownloader.this, path);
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

        public String downloadFile(String path, String fileName, String url) {
            if (StringUtils.isEmpty(url)) {
                return "";
            }

            if (StringUtils.isEmpty(path) || StringUtils.isEmpty(fileName)) {
                return "";
            }

            String currentPath = path
                    + FileUtils.PATH_SEPARATOR + fileName;
            mLogger.d("+++downloadFile filePath:" + currentPath);

            File currentFile = new File(currentPath);
            // An existing file is treated as already downloaded, with no size or freshness check.
            if (currentFile.exists()) {
                return currentFile.getAbsolutePath();
            }
            if (mHttpClient == null) {
                mHttpClient = createHttpClientSimple2();
            }

            // Holds writeToFile's result: the saved path, or "" on failure or cancellation.
            String targetLastModified = null;
            try {
                targetLastModified = writeToFile(fileName,
                        path, url, mHttpClient);
            } catch (Exception e) {
                mLogger.d("+++downloadFile error" + e);
                // Exceptions that escape writeToFile, such as createNewFile failing, yield null
                // rather than "".
                return null;
            }

            return targetLastModified;
        }

        /**
         * 下载url内容并写入指定文件，失败或取消时返回空串
         */
        protected String writeToFile(String saveName, String filePath, String uri,
                DefaultHttpClient httpClient) throws IOException,
                ClientProtocolException, FileNotFoundException {

            if (StringUtils.isEmpty(uri)) {
                return "";
            }
            if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(saveName)) {
                return "";
            }

            boolean isCancel = false;
            String currentPath = filePath
                    + FileUtils.PATH_SEPARATOR + saveName;
            File currentFile = new File(currentPath);
            if (currentFile.exists()) {
                return currentFile.getAbsolutePath();
            }

            // Only the home and cache folders are created here. If filePath does not exist,
            // createNewFile throws and downloadFile returns null.
            File homeDir = LocalController.getHomeDirectory();
            if (!FileUtils.isDirectory(homeDir))
                FileUtils.createNewDirectory(homeDir);

            File cacheDir = LocalController.getCacheDirectory();
            if(!FileUtils.isDirectory(cacheDir)){
                FileUtils.createNewDirectory(cacheDir);
            }

            // Creates an empty file before any bytes arrive. Every failure path below deletes it
            // again.
            currentFile.createNewFile();

            if (isCancelled()) {
                currentFile.delete();
                return "";
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                HttpGet httpGet = new HttpGet(uri.trim());
                HttpResponse response = httpClient.execute(httpGet);

                HttpEntity resEntity = response.getEntity();
                is = resEntity.getContent();
                int statusCode = response.getStatusLine().getStatusCode();
                // Only 2xx statuses are accepted. For example, a 404 throws, the catch deletes the
                // file and "" is returned. The content stream is already open and is closed in
                // finally.
                if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                    throw new IOException("HTTP status " + statusCode);
                }
                fos = new FileOutputStream(currentFile);
                int temp = 0;
                // The body is copied one byte at a time, and cancellation is checked before each
                // byte.
                while ((temp = is.read()) != -1) {
                    if (this.isCancelled()) {
                        isCancel = true;
                        break;
                    }
                    fos.write(temp);
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (currentFile.exists()) {
                    currentFile.delete();
                }
                return "";
            } finally {
                FileUtils.closeQuietly(fos);
                FileUtils.closeQuietly(is);
            }
            // A download cancelled mid-stream leaves a partial file, which is deleted here.
            if (isCancel == true) {
                if (currentFile.exists()) {
                    currentFile.delete();
                }
                return "";
            }

            // This is the path as built, unlike the absolute path returned when the file already
            // exists.
            return currentPath;
        }

    }

    /**
     * path may be an existing file path, "" or null, as described for the task above.
     */
    public static interface CbFileGet {
        public void onDownloadFinish(FileDownloader ig, String path);
    }

    /**
     * Carries the three startGetter arguments to the background task.
     */
    public class FileInfo {
        public String mFileName;
        public String mFilePath;
        public String mSrcUrl;
    }
}
