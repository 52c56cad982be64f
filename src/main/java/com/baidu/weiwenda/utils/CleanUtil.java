package com.baidu.weiwenda.utils;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Both methods have empty bodies; any argument, null included, is left untouched.
 */
public class CleanUtil {

    public static void safeCleanBitmap(Bitmap bitmap) {
    }

    public static void safeCleanList(List l) {
    }

}
