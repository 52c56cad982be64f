/*
 * Keeps an in-memory list of question categories and filter ids that mirrors a content-provider
 * table, and refreshes both from the network. The constructor loads the stored rows.
 * startCatsGetter starts an async request whose listener callbacks parse the JSON, delete the
 * stored rows, insert the new ones and report a status code to the registered CbDataGet. mCats,
 * mFilterIds and mCatsVersion are shared by loading, updating and the accessors. Only one request
 * runs at a time, because startCatsGetter first cancels any earlier one.
 */
package com.baidu.weiwenda.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.QustionCategoryJsonParser;
import com.baidu.weiwenda.model.QuestionCategoryModel;
import com.baidu.weiwenda.model.QuestionCategorysModel;
import com.baidu.weiwenda.net.NO1RequestAdapter;
import com.baidu.weiwenda.net.QuestionCategoryRequestAdapter;
import com.baidu.weiwenda.provider.DBdata;
import com.baidu.weiwenda.utils.MyLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class QuestionCatsController extends NetController{

	/**
	 * Status codes passed to CbDataGet.notifyResult; 0 means success and each negative value names
	 * the stage that failed.
	 */
	public static final int GET_DATA_ERROR = -1;
    public static final int GET_DATA_NETWORK_ERROR = -2;
    public static final int GET_DATA_PARSE_ERROR = -3;
    public static final int GET_DATA_SUCCESS = 0;
    
	public static final String CAT_ID = "cat_id";
	public static final String CAT_NAME = "cat_name";
	public static final String FILTER_IDS = "filter_ids";
    
    public static interface CbDataGet {
    	void notifyResult(int errorNo);
    }    
    
    /**
     * Single shared instance, created lazily by newInstance.
     */
    private static QuestionCatsController mInstance;
    private MyLogger mLogger = MyLogger.getLogger("QuestionCatsController");
    private NO1RequestAdapter mRequestAdapter;
    /**
     * Version of the category set; -1 means none is known yet. It is set from the first stored row
     * or from the last download.
     */
    private int mCatsVersion = -1;
    private Context mContext;
    private ArrayList<QuestionCategoryModel> mCats;
    private ArrayList<Integer> mFilterIds = new ArrayList<Integer>();
    /**
     * Receives the status of the current request; stopCatsGetter clears it so late callbacks are
     * dropped.
     */
    CbDataGet mCbDataGet;
    
    private QuestionCatsController(Context context){

        super(context);
        mContext = context;
        // Fills the caches from the provider before the instance is handed out.
        loadLocalData();
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance; the context from the first
     * call is kept for all later callers.
     */
    public synchronized static QuestionCatsController newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QuestionCatsController(context);
        }
        return mInstance;
    }

    /**
     * Rebuilds mCats from the provider table ordered by _id and adds the id of each row with
     * filter 1 to mFilterIds. Any exception is logged, and whatever was read before it stays in
     * the lists.
     */
    private void loadLocalData() {
        if (mCats == null) {
            mCats = new ArrayList<QuestionCategoryModel>();
        }
        if (mFilterIds == null) {
            mFilterIds = new ArrayList<Integer>();
        }
        Cursor c = null;
       
        final String[] cols = new String[] {
                "_id" , 
                "cat_id" , "cat_name", 
                "selected", "filter", 
                "cat_version"};
        try {
        	//加载顺序按照插入顺序确定(可能与后台顺序不一致)
            c = mContext.getContentResolver().query(DBdata.QuestionCats.getContentUri()
                    , cols, null, null, "_id");
            if (c != null && c.getCount() != 0) {
            	final int idxCatId = c.getColumnIndexOrThrow("cat_id");
            	final int idxCatName = c.getColumnIndexOrThrow("cat_name");
            	final int idxSelected = c.getColumnIndexOrThrow("selected");
            	final int idxFilter = c.getColumnIndexOrThrow("filter");
            	final int idxCatVersion = c.getColumnIndexOrThrow("cat_version");
            	
            	mCats.clear();
                c.moveToFirst();
                do {
                	QuestionCategoryModel cd = new QuestionCategoryModel();
                	cd.mCatId = c.getInt(idxCatId);
                	cd.mCatName = c.getString(idxCatName);
                	cd.mIsSelected = c.getInt(idxSelected);
                	cd.mIsFiltered = c.getInt(idxFilter);
                	cd.mVersion = c.getInt(idxCatVersion);
                	
                	mLogger.d("+++loadLocalData,loadLocalData,id:"+cd.mCatId);
                	
                	// Only the first row sets the version while it is still negative; the versions
                	// of later rows are ignored.
                	if (mCatsVersion < 0) { 
                		mCatsVersion= cd.mVersion;
                	} 
                	
                	if (cd.mIsFiltered == 1) {
                		mFilterIds.add(cd.mCatId);
                	}

                    mCats.add(cd);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
        	mLogger.d("+++loadLocalData,ex:"+ex.toString());
        }
        
        // Closed after the try so the cursor is released even when reading throws.
        if (c != null) {
            c.close();
        }
    }
    
    /**
     * Returns true whenever no categories are cached, whatever the version. Otherwise a negative
     * version means no update, and a version above the cached one means update. Example: cached 3
     * with version 5 gives true; version 3 gives false.
     */
    public boolean shouldUpdateVersion(int version) {
    	ArrayList<QuestionCategoryModel> listCats = getLocalCats();
    	if (isEmpty(listCats)) 
    		return true;
    	
    	if (version < 0)
    		return false;
    	
    	if (mCatsVersion < 0 || mCatsVersion < version) 
    		return true;
    	else 
    		return false;    	
    }
    
    /**
     * Stores the given list itself as mFilterIds, then writes filter 1 or 0 to every cached
     * category row, matched by cat_id. The mIsFiltered fields of the in-memory models are not
     * changed here.
     */
    public void updateFilters(ArrayList<Integer> filterIds) {
    	if (filterIds == null && filterIds.size() == 0) {
    		return;
    	}
    	
    	if (mCats == null && mCats.size() == 0) {
    		return;
    	}
    	
    	mFilterIds = filterIds;
        // fill data
    	for (int i = 0; i < mCats.size(); i++) {
    		QuestionCategoryModel qcm = mCats.get(i);
            ContentValues cv = new ContentValues();

            if (mFilterIds.contains(qcm.mCatId))
            	cv.put("filter", 1);
            else 
            	cv.put("filter", 0);

            String where = new StringBuilder()
                    .append("cat_id")
                    .append(" = ")
                    .append(qcm.mCatId).toString();

            mContext.getContentResolver().update(
                    DBdata.QuestionCats.getContentUri(), cv, where, null);
    	}
    }
    
    public boolean isWorking() {
        return isBusy();
    }
    
    /**
     * Cancels any running request, stores the callback and hands a new
     * QuestionCategoryRequestAdapter to the scheduler; the return value is the scheduler's answer.
     * Results arrive later in onFinish, onException, onCancel or onTimeout.
     */
    public boolean startCatsGetter(CbDataGet cb) {
	    stopCatsGetter();
		mCbDataGet = cb;
		mRequestAdapter = new QuestionCategoryRequestAdapter(mContext, 0);
	    mRequestAdapter.addTaskListener(this);
	    setCurrentAction(0);
	    return this.mNetContext.getTaskScheduler().asyncConnect(mRequestAdapter);
    }
    
    /**
     * The callback is cleared before the request is cancelled, so onCancel reports nothing to the
     * caller.
     */
    public void stopCatsGetter() {
    	mCbDataGet = null;
    	setFree();
	    if (mRequestAdapter != null) {
	    	mRequestAdapter.removeTaskListener(this);
	    	mNetContext.getTaskScheduler().cancel(mRequestAdapter);
	    	mRequestAdapter = null;
	    }
    }
    
    /**
     * A missing or empty category list is reported as GET_DATA_PARSE_ERROR and stored data is left
     * as it was. A JSONException propagates to onFinish.
     */
    private void updateCats(String json) throws JSONException {
    	mLogger.d("+++updateCats,result:"+json);
    	QuestionCategorysModel qcms = QustionCategoryJsonParser.parseQcData(json);
	    if (qcms == null || qcms.mQuestionCategoryModels == null || qcms.mQuestionCategoryModels.size() == 0) {
	    	notifyResult(GET_DATA_PARSE_ERROR);
	        return;
	    }
	    
	    updateCats(qcms.mQuestionCategoryModels, qcms.mVersion);
    }
    
    /**
     * Stored categories are replaced only after the old rows are deleted. Each new category gets
     * the response version and is marked filtered, so every inserted category ends up in
     * mFilterIds. A row whose insert fails is left out of mCats. The status is reported once,
     * after the loop.
     */
    private void updateCats(ArrayList<QuestionCategoryModel> list, int version) {
    	// update obj
        // delete all old data
        if (deleteAllCats()) {
        	mCats.clear();
        	mFilterIds.clear();
        	for (int i = 0; i < list.size(); i++) {
        		QuestionCategoryModel qcm = list.get(i);
        		qcm.mVersion = version;
        		qcm.mIsFiltered = 1;
        		
        		// Set on every pass, always to the same response version.
        		mCatsVersion = version;
        		
        		mLogger.d("++updateCats,id:"+qcm.mCatId);
        		
        		if (insertCats(qcm)) {
        			mCats.add(qcm);
                	if (qcm.mIsFiltered == 1) {
                		mFilterIds.add(qcm.mCatId);
                	}
        		}
        	}
        	notifyResult(GET_DATA_SUCCESS);
        } else {
        	notifyResult(GET_DATA_ERROR);
        }
    	
	    return;
    }
    
    private boolean insertCats(QuestionCategoryModel qcm) {
    	// fill data
        boolean succeed = false;
        if (qcm != null) {
            ContentValues cv = new ContentValues();

            cv.put("cat_id", qcm.mCatId);
            cv.put("cat_name", qcm.mCatName);
            cv.put("selected", qcm.mIsSelected);
            cv.put("cat_version", qcm.mVersion);
            cv.put("filter", qcm.mIsFiltered);
            Uri newUri = mContext.getContentResolver().insert(
                    DBdata.QuestionCats.getContentUri(), cv);

            if (newUri != null) {
                succeed = true;
            }
        }       

        return succeed;
    }
    
    /**
     * Deletes every row with _id >= 0. An empty in-memory list counts as success without calling
     * the provider; otherwise success means at least one row was removed.
     */
    private boolean deleteAllCats() {
    	if (mCats.size() == 0) {
    		return true;
    	}
    	
    	// delete all
        boolean succeed = false;
        StringBuilder where = new StringBuilder().append("_id")
                .append(" >= ").append(0);
        int rowCount = mContext.getContentResolver().delete(
                DBdata.QuestionCats.getContentUri(), where.toString(), null);

        if (rowCount > 0) {
            succeed = true;
        }
    	return succeed;
    }
    
    /**
     * Returns the live list, so callers see later reloads and updates.
     */
    public ArrayList<QuestionCategoryModel> getLocalCats() {
    	return mCats;
    }
    
    public ArrayList<Integer> getFilterCats() {
    	return mFilterIds;
    }
    
    private boolean isEmpty(List list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        else {
            return false;
        }
    } 
    
    /**
     * Reports only while a callback is registered.
     */
    private void notifyResult(int errorNo) {
    	if (mCbDataGet != null) {
    		mCbDataGet.notifyResult(errorNo);
    	}
    }    
    
	@Override
	public void onStart(RequestAdapter connection) {
        mLogger.d("+++onStart");                 
    }

	@Override
	public void onUpdate(RequestAdapter connection, HttpResponse response,
			byte[] data) {		
	}

	/**
	 * Reads the body as a string. A read failure or an empty body gives GET_DATA_ERROR; otherwise
	 * parsing and storage report their own status. On both paths the controller is freed and
	 * removed as listener from the connection.
	 */
	@Override
	public void onFinish(RequestAdapter connection, HttpResponse response) {
        mLogger.d("+++onFinish");
        
        String json = null;
        try {
            json = EntityUtils.toString(response.getEntity());
        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        if (Utils.isVoid(json)) {
        	notifyResult(GET_DATA_ERROR);
            setFree();
            connection.removeTaskListener(this);
            return;
        }
        
        mLogger.d("+++onFinish,result:"+json);

        try {
        	updateCats(json);
        } catch (JSONException ex) {
        	notifyResult(GET_DATA_ERROR);
            ex.printStackTrace();
        }
        
        setFree();
        connection.removeTaskListener(this);
        mLogger.d("+++onFinish,end");
	}

	/**
	 * Network failures, cancellation and timeout all free the controller and report
	 * GET_DATA_NETWORK_ERROR.
	 */
	@Override
	public void onException(RequestAdapter connection, Exception ex) {
        mLogger.d("+++onException");     
        setFree();
        notifyResult(GET_DATA_NETWORK_ERROR);
    
	}

	@Override
	public void onCancel(RequestAdapter connection) {
        mLogger.d("+++onCancel");
        setFree();
        notifyResult(GET_DATA_NETWORK_ERROR);
	}

	@Override
	public void onTimeout(RequestAdapter connection) {
        setFree();
        notifyResult(GET_DATA_NETWORK_ERROR);
	}
    
}
