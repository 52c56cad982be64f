package com.baidu.weiwenda.utils;

import android.graphics.Bitmap;

import java.util.List;

/**
 * safeCleanBitmap recycles the bitmap, skipping null and recycled ones. safeCleanList has an empty
 * body, so any list, null included, is left untouched.
 */
public class CleanUtil {

    public static void safeCleanBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void safeCleanList(List l) {
    }

}
