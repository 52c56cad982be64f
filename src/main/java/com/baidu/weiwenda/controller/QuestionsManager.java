/*
 * Caches pushed question models in memory, keyed by question id, and hands them out in the order
 * they were first cached. It also starts background downloads of question images into the cache
 * directory. Each CacheEntry takes a rising id from a static counter when created, and
 * getNextQuestion steps through entries by that id. cacheQuestions and getNextQuestion synchronize
 * on mCache. Image downloaders stay in mImageDownloaders until their finish callback removes them.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.weiwenda.model.PushQuestionModel;
import com.baidu.weiwenda.model.PushQuestionsModel;
import com.baidu.weiwenda.utils.FileUtils;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class QuestionsManager {

    private static QuestionsManager mInstance;
    MyLogger mLogger = MyLogger.getLogger("QuestionsManager");

    private static final int INITIAL_CACHE_CAPACITY = 10;
    HashMap<Long, CacheEntry> mCache = new HashMap<Long, CacheEntry>(INITIAL_CACHE_CAPACITY);
    private HashMap<String, FileDownloader> mImageDownloaders = new HashMap<String, FileDownloader>();
    /**
     * Shared by all CacheEntry instances; each new entry increments it and takes the new value, so
     * ids start at 1 and rise in creation order.
     */
    private static int CACHE_ID = 0;
    
    static final String BASE_IMAGE_URL = "http://image-host.example:8090";
    static final String BIG_ITEM = "/appno/pic/item/";
    static final String SMALL_ITEM = "/appno/abpic/item/";
    static final String JPG = ".jpg";
    
    public static class CacheEntry {
        public PushQuestionModel mPqm;
        public int mCacheId;
        
        public CacheEntry(PushQuestionModel pqm){
        	CACHE_ID++;
            mCacheId = CACHE_ID;
            mPqm = pqm;         
        }    
    }
    
    Context mContext;
    
    public QuestionsManager(Context context) {
        mContext = context;
    }
    
    public synchronized static QuestionsManager newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QuestionsManager(context);
        }
        return mInstance;
    }
    
    public void cacheQuestionImages(PushQuestionsModel pqms) {
    	if (pqms == null) {
    		return;
    	}
    	
    	mLogger.d("+++cacheQuestionImages");
    	cacheQuestionImages(pqms.mQuestionModel);
    }
    
    /**
     * Starts downloads for at most the first ten questions that have a non-empty picture number,
     * saving each as the picture number plus ".jpg" under the big-image item path. Nothing starts
     * when the cache path is empty. A downloader is kept, keyed by picture number, only if
     * startGetter accepted it.
     */
    public void cacheQuestionImages(ArrayList<PushQuestionModel> list) {
    	if (list == null || list.size() == 0) {
    		return;
    	}
    	
        mLogger.d("+++cacheQuestionImages,list.size():"+list.size());
    	final int MAX_CACHE_SIZE = 10;
    	String path = LocalController.getCachePath();
    	if (StringUtils.isEmpty(path)) {
    		return;
    	}
    	    	
    	for (int i = 0; i < MAX_CACHE_SIZE && i < list.size(); i++) {
    		PushQuestionModel pqm = list.get(i);
    		String pic = pqm.mPideno;
    		if (!StringUtils.isEmpty(pic)){
    			FileDownloader fd = new FileDownloader(mContext);
                final String fileName = new StringBuilder(pic).append(JPG).toString();
                final String url = new StringBuilder(BASE_IMAGE_URL).append(BIG_ITEM)
                        .append(fileName).toString();
                
                mLogger.d("+++cacheQuestionImages,fileName:"+fileName+",path:"+path+",url:"+url);
                
                FileDownloader.CbFileGet cb = new FileDownloader.CbFileGet() {
                	@Override
                	public void onDownloadFinish(FileDownloader downLoader, String uri) {
                		// Removed by value because the map is keyed by picture number, not by
                		// downloader.
                		mImageDownloaders.values().remove(downLoader);
                	}
                };
                
                if (fd.startGetter(fileName, path, url, cb)) {
        			mImageDownloaders.put(pic, fd);
        		}
    		}
    	}
    }
    
    /**
     * Releases every tracked downloader; the map entries themselves stay.
     */
    public void stopCacheQuestionImages() {
    	if (mImageDownloaders == null) {
    		return;
    	}
    	
    	Collection<FileDownloader> values = mImageDownloaders.values();
    	for (FileDownloader downloader : values) {
    		if (downloader == null)
    			continue;
    		
    		downloader.releaseData();
    	}
    }
    
    /** 
     * 检查图片是否已经存在
     * @param picno
     * @return 如果图片存在，返回图片本地path，如果不存在，返回空字符串
     */
    public static String checkImageExist(Context context, String picno) {
    	if (StringUtils.isEmpty(picno)) {
    		return "";
    	}
    	
    	String path = LocalController.getPhoneCacheBigPath(context);
    	if (StringUtils.isEmpty(path)) {
    		return "";
    	}
    	
    	// Uses the same file name form, picture number plus ".jpg", that cacheQuestionImages
    	// downloads to.
    	String imgPath = new StringBuilder(path).append(FileUtils.PATH_SEPARATOR)
                .append(picno).append(JPG).toString();
    	
    	File file = new File(imgPath);
		if (file.exists())
		    return imgPath;
		
		return "";
    }    
    
    /**
     * Adds each question whose id is not cached yet. An id already present keeps its original
     * entry and its place in the order.
     */
    public void cacheQuestions(PushQuestionsModel pqms) {
    	synchronized (mCache) {
	    	mLogger.d("+++cacheQuestions,begin");
	    	if (pqms == null || pqms.mQuestionModel == null || pqms.mQuestionModel.size() == 0) {
	    		return;
	    	}
	    	
            mLogger.d("+++cacheQuestions,question size:"+pqms.mQuestionModel.size());
	    	if (mCache == null) 
	    		mCache = new HashMap<Long, CacheEntry>(INITIAL_CACHE_CAPACITY);
	    	
	    	for (int i = 0; i < pqms.mQuestionModel.size(); i++) {
	    		PushQuestionModel pqm = pqms.mQuestionModel.get(i);
	    		
	    		if (!mCache.containsKey(pqm.mQid)) {
	    			CacheEntry ce = new CacheEntry(pqm);
		       		mCache.put(pqm.mQid, ce);
	    		}
	    	}
    	}
    }
    
    /**
     * With ce null, returns the entry with the smallest cache id. Otherwise returns the entry with
     * the smallest id greater than that of ce, or null when ce is the last. Example: with ids 3, 5
     * and 8, ce id 5 returns 8 and ce id 8 returns null. Entries are never removed here.
     */
    public CacheEntry getNextQuestion(CacheEntry ce) {
    	synchronized (mCache) {
	    	mLogger.d("+++getNextQuestion,");
	    	if (mCache == null && mCache.size() == 0) {
	    		return null;
	    	}
	    	
	    	mLogger.d("+++getNextQuestion,cache size:"+mCache.size());
	    	CacheEntry result = null;
	    		    	
	    	if (ce == null) {
	    		Collection<CacheEntry> values = mCache.values();
	
	    		for (CacheEntry next : values) {
	    			if (result == null) {
	    				result = next;
	    			}else {
	    				if (next.mCacheId < result.mCacheId) {
	    					result = next;
	    				}
	    			}
	    		}
	    		
		    	mLogger.d("+++getNextQuestion,result:"+(result==null));
		    	
		    	return result;
	    	}
	    	
	    	// 需要先判断下是否有大于ce的
	    	ArrayList<CacheEntry> listLargerCE = new ArrayList<CacheEntry>();	
	    	Collection<CacheEntry> values = mCache.values();
	    	for (CacheEntry next : values) {
	    		if (next.mCacheId > ce.mCacheId) {
	    			listLargerCE.add(next);
	    		}
	    	}

	    	// result is still null at this point, so no later entry gives null.
	    	if (listLargerCE.size() == 0) {
	    		return result;
	    	}
	    	
	    	for (int i = 0; i < listLargerCE.size(); i++) {
	    		if (result == null) {
	    			result = listLargerCE.get(i);
	    		}
	    		else {
	    			if (listLargerCE.get(i).mCacheId < result.mCacheId) {
	    				result = listLargerCE.get(i);
	    			}
	    		}
	    	}
	    	
	    	return result;
    	}
    }

}
