/*
 * Null-or-empty test that delegates to Utils.isVoid; whitespace counts as content.
 */
package com.baidu.weiwenda.utils;

import com.baidu.sapi.utils.Utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return Utils.isVoid(str);
	}
}
