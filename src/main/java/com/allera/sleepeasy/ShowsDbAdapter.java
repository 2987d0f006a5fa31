/*
 * Wraps one SQLite table of playlists. open must run before any other call and close after the
 * last. Every lookup, update and delete selects rows by title through a bound "title = ?" argument
 * rather than by _id. Returned cursors belong to the caller, who must close them.
 */
package com.allera.sleepeasy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the custom playlists ("shows"), one row each: title, music (a MusicData name, or "") and
 * pics (the voice-track titles joined by ", ").
 */
public class ShowsDbAdapter {

	private static final String DATABASE_NAME = "shows.db";
	private static final String DATABASE_TABLE = "shows";
	/**
	 * onUpgrade does nothing, so raising this number keeps the old table unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String[] COLUMNS = { "_id", "title", "music", "pics" };

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All three text columns are not null, so an empty value must be passed as "" and not
			// as null.
			db.execSQL("create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
					+ "title text not null, music text not null, pics text not null)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public ShowsDbAdapter(Context ctx) {
		mCtx = ctx;
	}

	/** Opens the database, creating it on first use. */
	public ShowsDbAdapter open() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long createShow(String title, String music, String pics) {
		return mDb.insert(DATABASE_TABLE, null, values(title, music, pics));
	}

	public boolean exists(String title) {
		Cursor c = fetchShow(title);
		// Any match counts, so a title held by several rows also returns true.
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	/** The row with this title, already on its first row. */
	public Cursor fetchShow(String title) {
		Cursor c = mDb.query(DATABASE_TABLE, COLUMNS, "title = ?", new String[] { title }, null, null, null);
		// With no match, moveToFirst returns false and the cursor stays before the first row, so
		// readers must know the title exists.
		c.moveToFirst();
		return c;
	}

	public Cursor fetchAllShows() {
		return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
	}

	public boolean updateShow(String oldTitle, String title, String music, String pics) {
		// Rows are found by oldTitle and given title, so passing the same value for both keeps the
		// name; the result is true when any row changed.
		return mDb.update(DATABASE_TABLE, values(title, music, pics), "title = ?", new String[] { oldTitle }) > 0;
	}

	public boolean deleteShow(String title) {
		return mDb.delete(DATABASE_TABLE, "title = ?", new String[] { title }) > 0;
	}

	private static ContentValues values(String title, String music, String pics) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("music", music);
		v.put("pics", pics);
		return v;
	}
}
