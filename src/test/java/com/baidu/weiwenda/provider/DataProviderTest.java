/*
 * Exercises the category content provider through the application's ContentResolver. It inserts
 * two rows and checks that a duplicate cat_id insert returns null. It then changes one row's
 * filter by cat_id, reads both rows back in cat_id order, deletes one through its row URI, and
 * counts what remains through a URI carrying a limit parameter.
 */
package com.baidu.weiwenda.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.weiwenda.provider.DBdata.QuestionCats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The category store: the questionCats table behind the manifest's DataProvider. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest
{
	/**
	 * Filter 1 and version 3 are fixed; only the id and name vary between rows.
	 */
	private static ContentValues cat(String id, String name)
	{
		ContentValues v = new ContentValues();
		v.put(QuestionCats.CAT_ID, id);
		v.put(QuestionCats.CAT_NAME, name);
		v.put(QuestionCats.FILTER, 1);
		v.put(QuestionCats.VERSION, 3);
		return v;
	}

	@Test
	public void storesUpdatesAndDeletesCategories()
	{
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri table = QuestionCats.getContentUri();
		assertNotNull(resolver.insert(table, cat("2", "life")));
		Uri first = resolver.insert(table, cat("1", "study"));
		assertNotNull(first);
		// cat_id is unique: a second row with the same id is refused
		assertNull(resolver.insert(table, cat("1", "again")));

		ContentValues off = new ContentValues();
		off.put(QuestionCats.FILTER, 0);
		// Update returns the number of rows changed, here only the row with cat_id "2".
		assertEquals(1, resolver.update(table, off, QuestionCats.CAT_ID + "=?", new String[] { "2" }));

		Cursor c = resolver.query(table, new String[] { QuestionCats.CAT_ID, QuestionCats.FILTER },
				null, null, null);
		assertEquals(2, c.getCount());
		c.moveToFirst(); // ordered by cat_id
		assertEquals("1", c.getString(0));
		assertEquals(1, c.getInt(1));
		c.moveToNext();
		assertEquals("2", c.getString(0));
		// The "2" row now has filter 0, and the "1" row keeps its 1.
		assertEquals(0, c.getInt(1));
		c.close();

		// parseId takes the row id from the URI the insert returned, so the delete targets exactly
		// that row.
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(table,
				ContentUris.parseId(first)), null, null));
		c = resolver.query(table.buildUpon().appendQueryParameter("limit", "5").build(), null,
				null, null, null);
		// With "1" deleted, only the "2" row is left, well under the limit of 5.
		assertEquals(1, c.getCount());
		c.close();
	}
}
