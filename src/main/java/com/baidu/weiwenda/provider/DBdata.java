/*
 * Holds the content-provider authority, the base URI and the column names of the question-category
 * table used by DataProvider.
 */
package com.baidu.weiwenda.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBdata
{
	public static final String AUTHORITY = "NoOne";
	private static final String CONTENT_AUTHORITY = "content://" + AUTHORITY;
	public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY);

	public static final class QuestionCats implements BaseColumns
	{
		public static final String TAG = "questionCats";
		public static final String CAT_ID = "cat_id";
		public static final String VERSION = "cat_version";
		public static final String CAT_NAME = "cat_name";
		public static final String SELECTED = "selected";
		public static final String FILTER = "filter";

		public static Uri getContentUri()
		{
			// TAG equals DataProvider's table path, so this URI hits the whole-table match;
			// appending "/" and a numeric id gives the single-row form.
			return Uri.parse(CONTENT_AUTHORITY + "/" + TAG);
		}
	}
}
