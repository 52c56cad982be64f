/*
 * Exposes one SQLite table of question categories through a ContentProvider. A static UriMatcher
 * maps the table path to a whole-table code, and the table path plus a numeric id to a single-row
 * code. Query, insert, update and delete switch on that code and pass the work to a database
 * opened lazily through the inner SQLiteOpenHelper. Writes that change rows notify observers of
 * the request URI, and query cursors watch that same URI. Unmatched URIs yield null or a zero
 * count rather than an exception.
 */
package com.baidu.weiwenda.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.baidu.weiwenda.provider.DBdata.QuestionCats;
import com.baidu.weiwenda.utils.MyLogger;

public class DataProvider extends ContentProvider
{
	private static MyLogger mLogger = MyLogger.getLogger("DataProvider");
	/**
	 * Only codes 0 and 1 are registered below; any other URI gives NO_MATCH, which is -1.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	public static final String DATABASE_NAME = "NoOne.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_QUESTION_CATS = "questionCats";
	public static final int QUESTION_CATS = 0;
	public static final int QUESTION_CAT_ID = 1;
	private DatabaseHelper mDbHelper;
	private Context mContext;
	private SQLiteDatabase mDatabase;

	static {
		// The # wildcard accepts only digits, so questionCats/5 gives QUESTION_CAT_ID while
		// questionCats/abc matches nothing.
		URI_MATCHER.addURI(DBdata.AUTHORITY, TABLE_QUESTION_CATS, QUESTION_CATS);
		URI_MATCHER.addURI(DBdata.AUTHORITY, TABLE_QUESTION_CATS + "/#", QUESTION_CAT_ID);
	}

	private final class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context, String name, int version)
		{
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			mLogger.d("+++DatabaseHelper create new database!!!");
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion)
		{
			mLogger.d("+++updateDatabase,fromVersion:" + fromVersion + ",toVersion:"
					+ toVersion);
			// Upgrades keep no data: the table is dropped and rebuilt empty.
			dropTable(db);
			createTable(db);
		}
	}

	@Override
	public boolean onCreate()
	{
		// Only the helper is created here. The database file is opened on the first
		// getReadableDatabase or getWritableDatabase call, which runs DatabaseHelper.onCreate for
		// a new file.
		mContext = getContext();
		mDbHelper = new DatabaseHelper(mContext, DATABASE_NAME, DATABASE_VERSION);
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sort)
	{
		int table = URI_MATCHER.match(url);
		mLogger.d("+++query,url:" + url + ",table:" + table);
		String groupBy = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor returnCursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		if (db == null) {
			return returnCursor;
		}

		// An optional limit query parameter, such as limit=10, goes straight to the builder.
		// Without it the value is null and no limit applies.
		String limit = url.getQueryParameter("limit");
		String sortOrder = sort;

		switch (table) {
			case QUESTION_CATS:
				// Whole-table queries default to ordering by cat_id when no sort is given. The
				// empty group-by adds no GROUP BY clause.
				if ((sort == null) || (sort.length() == 0)) {
					sortOrder = QuestionCats.CAT_ID;
				}

				groupBy = "";
				qb.setTables(TABLE_QUESTION_CATS);
				break;

			case QUESTION_CAT_ID:
				qb.setTables(TABLE_QUESTION_CATS);
				// For questionCats/5 the path segments are questionCats and 5, so index 1 is the
				// row id. This condition is ANDed with any selection from the caller.
				qb.appendWhere("_id=" + url.getPathSegments().get(1));
				break;

			default:
				mLogger.d("++unknown uri!");
				return null;
		}

		returnCursor = qb.query(db, projectionIn, selection, selectionArgs, groupBy, null,
				sortOrder, limit);

		if (returnCursor != null) {
			// Registering the request URI lets this cursor's observers hear the notifyChange calls
			// made by the write methods.
			returnCursor.setNotificationUri(getContext().getContentResolver(), url);
		}

		return returnCursor;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues)
	{
		Uri rowUri = insertInternal(url, initialValues);

		if (rowUri != null) {
			getContext().getContentResolver().notifyChange(url, null);
		}

		return rowUri;
	}

	private Uri insertInternal(Uri url, ContentValues valuesIn)
	{
		Uri rowUri = null;

		try {
			int match = URI_MATCHER.match(url);
			mLogger.d("+++insertInternal,uri:" + url + ",match:" + match);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();

			// Only the whole-table URI accepts inserts; a single-row URI falls through, and null
			// is returned.
			switch (match) {
				case QUESTION_CATS:

					long rowId = db.insert(TABLE_QUESTION_CATS, "", valuesIn);

					// SQLiteDatabase.insert returns -1 on failure, for example a duplicate cat_id
					// breaking the UNIQUE constraint, and rowUri then stays null. On success the
					// new row id is appended, giving questionCats/42 for row 42.
					if (rowId > 0) {
						rowUri = ContentUris.withAppendedId(url, rowId);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowUri;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs)
	{
		int count = 0;
		int match = URI_MATCHER.match(url);
		mLogger.d("+++delete,uri:" + url);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		switch (match) {
			case QUESTION_CATS:
				count = db.delete(TABLE_QUESTION_CATS, where, whereArgs);
				break;

			case QUESTION_CAT_ID:
				// The id comes from the second path segment and is parsed as a long, so 5 becomes
				// _id = 5. The caller's where and whereArgs are ignored for this URI.
				String catId = url.getPathSegments().get(1);
				long id = Long.parseLong(catId);
				String myWhere = QuestionCats._ID + " = " + id;
				count = db.delete(TABLE_QUESTION_CATS, myWhere, null);
				break;
		}

		// Notification goes out only when rows were removed; an unmatched URI leaves count at 0.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(url, null);
		}

		return count;
	}

	@Override
	public String getType(Uri url)
	{
		return "";
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs)
	{
		int count = 0;
		int match = URI_MATCHER.match(url);
		mLogger.d("+++update,uri:" + url + ",match:" + match);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		switch (match) {
			case QUESTION_CATS:
				count = db.update(TABLE_QUESTION_CATS, values, where, whereArgs);
				break;

			case QUESTION_CAT_ID:
				// As in delete, the id from the row URI replaces the caller's where and whereArgs.
				String catId = url.getPathSegments().get(1);
				long id = Long.parseLong(catId);
				String myWhere = QuestionCats._ID + " = " + id;
				count = db.update(TABLE_QUESTION_CATS, values, myWhere, null);
				break;

			default:
				mLogger.d("++unknown uri!");
				break;
		}

		if (count > 0) {
			getContext().getContentResolver().notifyChange(url, null);
		}

		return count;
	}

	/**
	 * In this schema, _id is the integer primary key and cat_id must be unique and non-null.
	 * cat_name and cat_version are required; selected and filter are optional integers. IF NOT
	 * EXISTS makes a repeated call a no-op.
	 */
	private void createTable(SQLiteDatabase db)
	{
		try {
			String sqlStr = "CREATE TABLE IF NOT EXISTS questionCats( "
					+ QuestionCats._ID + " INTEGER PRIMARY KEY," + QuestionCats.CAT_ID
					+ " TEXT UNIQUE NOT NULL," + QuestionCats.CAT_NAME + " TEXT NOT NULL,"
					+ QuestionCats.SELECTED + " INTEGER," + QuestionCats.FILTER
					+ " INTEGER," + QuestionCats.VERSION + " INTEGER" + " NOT NULL"
					+ ");";
			db.execSQL(sqlStr);
		} catch (SQLException ex) {
			mLogger.d("++++couldn't create table in downloads database");
			// Rethrowing after logging passes the failure to whoever asked for the database,
			// instead of leaving it without the table.
			throw ex;
		}
	}

	private void dropTable(SQLiteDatabase db)
	{
		try {
			String sqlStr = "DROP TABLE IF EXISTS " + TABLE_QUESTION_CATS;
			db.execSQL(sqlStr);
		} catch (SQLException ex) {
			mLogger.d("++++ouldn't drop table in downloads database");
			throw ex;
		}
	}
}
