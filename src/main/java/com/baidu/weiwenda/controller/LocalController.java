/*
 * Keeps the app's small local state and its folder layout. Instance methods read and write one
 * private preferences file: the first-boot flag, the last act id, the last tab, and a counter that
 * limits how many launches show a tip. Static helpers build paths for a home folder on external
 * storage, with camera and cache folders below it and big and small folders inside cache. Matching
 * big and small folders also exist in app-private storage. The two check methods create the listed
 * folders, and getIntPref and setIntPref reach the same preferences file without an instance.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.weiwenda.utils.FileUtils;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 存取本地数据的地方
 */
public class LocalController {

    
    /**
     * Tab ids stored by setLastTab; getLastTab falls back to ID_TAB_ANSWER (0) when nothing is
     * saved.
     */
    public static final int ID_TAB_ANSWER   = 0;
    public static final int ID_TAB_ASK      = 1;
    public static final int ID_TAB_RESULT   = 2;
    public static final int ID_TAB_USER     = 3;

	private Context mContext;

    //preference file
    public static final String SHAREP_NO1_LOCAL = "com.no1.local";
	/**
	 * Opened once in the constructor; the null checks in several methods guard this field.
	 */
	private SharedPreferences mLocalPrefs;
	private MyLogger mLogger = MyLogger.getLogger("LocalController");

    //preference keys
    public static final String FIRST_BOOT   = "first_boot";
    // 前几次启动时显示tip
    public static final String SHOW_TIP_COUNT = "tip_count";
    /**
     * Tips show while the saved count is below this. Example: a saved count of 2 shows tips, while
     * 3 hides them from the next construction on.
     */
    public static final int MAX_TIP_COUNT = 3;
    public static final String LAST_ACT     = "last_act";
    public static final String LAST_TAB     = "last_tab";

	/**
	 * Decided once from the saved count in the constructor, and afterwards changed only by
	 * addTipCount.
	 */
	private boolean mShowTip = false;

    public LocalController(Context context) {
        mContext = context;
        mLocalPrefs = context.getSharedPreferences(
                SHAREP_NO1_LOCAL, Context.MODE_PRIVATE);
        int tipCount = getTipCount();
		if (tipCount >= MAX_TIP_COUNT) {
			mShowTip = false;
        } else {
			mShowTip = true;
        }

    }

	public boolean isFirstBoot() {
		// A missing key reads as true, so a fresh install counts as a first boot until
		// setNotFirstBoot runs.
		return mLocalPrefs.getBoolean(FIRST_BOOT, true);
	}

	public void setNotFirstBoot() {
		SharedPreferences.Editor ed = mLocalPrefs.edit();
		ed.putBoolean(FIRST_BOOT, false);
		// commit writes synchronously; its boolean result is not checked.
		ed.commit();
	}

    public String getLastActId() {
        if (mLocalPrefs == null) {
            return "";
        }
        return mLocalPrefs.getString(LAST_ACT, "");
    }

    public void setLastAct(String actId) {
        // Empty ids are ignored, so the previously saved act stays.
        if ((mLocalPrefs == null) || StringUtils.isEmpty(actId)) {
            return;
        }

        SharedPreferences.Editor ed = mLocalPrefs.edit();
        ed.putString(LAST_ACT, actId);
        ed.commit();
    }

    private int getTipCount() {
        return (mLocalPrefs != null) ? mLocalPrefs.getInt(SHOW_TIP_COUNT, 0) : 0;
    }

    /**
     * Counts one tip display and saves it only while tips are still on. Example: a saved 2 becomes
     * 3 and is written, and shouldShowTip stays true for this instance. On the next call 3 becomes
     * 4, is clamped back to 3, mShowTip turns false and nothing is written.
     */
    public void addTipCount() {
        if (mLocalPrefs != null) {
            int tipCount = getTipCount();
            tipCount++;
            if (tipCount > MAX_TIP_COUNT) {
                tipCount = MAX_TIP_COUNT;
				mShowTip = false;
            }

            if (mShowTip) {
                SharedPreferences.Editor ed = mLocalPrefs.edit();
                ed.putInt(SHOW_TIP_COUNT, tipCount);
                ed.commit();
            }
        }
    }

    public boolean shouldShowTip() {
		return mShowTip;
    }

	/**
	 * The path strings and the File getters below name the same folders: home under external
	 * storage, camera and cache in home, and big and small in cache.
	 */
	public static String getHomePath() {
		return FileUtils.getExternalStoragePath() + FileUtils.PATH_SEPARATOR
				+ "\u5fae\u95ee\u7b54";
	}

    public static String getCameraPath() {
		return getHomePath() + FileUtils.PATH_SEPARATOR
				+ "camera";
	}
    public static String getCachePath() {
		return getHomePath() + FileUtils.PATH_SEPARATOR
				+ "cache";
    }
    public static File getHomeDirectory() {
        return new File(FileUtils.getExternalStoragePath(),
                "\u5fae\u95ee\u7b54");
    }

    public static File getCameraDirectory() {
        return new File(getHomeDirectory(),
                "camera");
    }

    public static File getCacheDirectory() {
        return new File(getHomeDirectory(),
                "cache");
    }
	/**
	 * Does nothing without an SD card. A path that exists but is not a directory is logged and
	 * left alone; every other entry is passed to createNewDirectory.
	 */
	public static void checkSdcardFolder() {
        if (!FileUtils.isSdcardAvailable())
            return;
        // getAllDirectory lists each parent before its children, so this pass reaches home and
        // cache before the folders inside them.
        ArrayList<File> all = getAllDirectory();
        for (File file : all) {
            if (!(FileUtils.isDirectory(file)) && file.exists()) {
                LogUtil.d(file.getAbsolutePath() +" is exist");
                continue;
            }
            FileUtils.createNewDirectory(file);
        }
    }

	public static File getCacheBigDirectory() {
		return new File(getCachePath(), "big");
	}
	public static String getCacheBigPath() {
		return getCachePath() + FileUtils.PATH_SEPARATOR
				+ "big";
	}

	public static File getCacheSmallDirectory() {
		return new File(getCachePath(), "small");
	}

	public static String getCacheSmallPath() {
		return getCachePath() + FileUtils.PATH_SEPARATOR
				+ "small";
	}

	/**
	 * Runs the same check as checkSdcardFolder on the private big and small folders; a null
	 * context skips it.
	 */
	public static void checkPhoneCacheFolder(Context context) {

		if (context == null) {
			return;
		}
		ArrayList<File> all = getAllPhoneDirectory(context);
		for (File file : all) {
			if (!(FileUtils.isDirectory(file)) && file.exists()) {
				LogUtil.d(file.getAbsolutePath() + " is exist");
				continue;
			}
			FileUtils.createNewDirectory(file);

		}
	}

    public int getLastTab() {
        return (mLocalPrefs != null) ? mLocalPrefs.getInt(LAST_TAB, 0) : 0;
    }

    public void setLastTab(int tab) {
        // Negative tab ids are rejected and leave the stored value unchanged.
        if (mLocalPrefs == null || tab < 0)
            return ;

        SharedPreferences.Editor ed = mLocalPrefs.edit();
        ed.putInt(LAST_TAB, tab);
        ed.commit();
    }

    /*
     * 读取share preferences里面的int值
     */
    public static int getIntPref(Context context, String key, int defValue) {
        // Mode 0 is MODE_PRIVATE, so this opens the same file as the instance methods.
        SharedPreferences prefs = context.getSharedPreferences(SHAREP_NO1_LOCAL, 0);
        return prefs.getInt(key, defValue);
    }
    
    /*
     * 将int值存储到share preferences
     */
    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(SHAREP_NO1_LOCAL, 0);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, value);
        ed.commit();
    }
    
	public static ArrayList<File> getAllDirectory() {
		ArrayList<File> dirList = new ArrayList<File>();

		dirList.add(getHomeDirectory());
		dirList.add(getCameraDirectory());
		dirList.add(getCacheDirectory());
		dirList.add(getCacheBigDirectory());
		dirList.add(getCacheSmallDirectory());

		return dirList;
	}

    /**
     *@tag 获取手机各文件夹路径
     *@return 各文件夹路径
     */
	public static ArrayList<File> getAllPhoneDirectory(Context context) {
        ArrayList<File> dirList = new ArrayList<File>();

        dirList.add(getPhoneCacheBigDir(context));
        dirList.add(getPhoneCacheSmallDir(context));
        return dirList;
	}
    public static File getPhoneCacheBigDir(Context context) {
        // Context.getDir creates the folder if needed inside the app's private data area, where
        // Android prefixes its name with app_.
        File bigfile =context.getDir("big", Context.MODE_PRIVATE);
    	return bigfile;
	}
    public static String getPhoneCacheBigPath(Context context) {
        File bigfile =context.getDir("big", Context.MODE_PRIVATE);
    	return bigfile.getPath();
	}
	public static File getPhoneCacheSmallDir(Context context) {
        File bigfile =context.getDir("small", Context.MODE_PRIVATE);
    	return bigfile;
	}
	public static String getPhoneCacheSmallPath(Context context) {
        File bigfile =context.getDir("small", Context.MODE_PRIVATE);
    	return bigfile.getPath();
	}
}
