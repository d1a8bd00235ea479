/*
 * Replacement for the RDP core library's bookmark store, which no registry serves: manual
 * bookmarks in the app's SQLite database, so that they outlast a restart.
 */
package com.freerdp.freerdpcore.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.freerdp.freerdpcore.domain.BookmarkBase;
import com.freerdp.freerdpcore.domain.ManualBookmark;

import java.util.ArrayList;

public class BookmarkBaseGateway {
	private static final String TABLE = "bookmarks";
	private final SQLiteOpenHelper helper;

	public BookmarkBaseGateway(Context context) {
		helper = new SQLiteOpenHelper(context, "bookmarks.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "label TEXT, domain TEXT, hostname TEXT, port INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public ArrayList<BookmarkBase> findAll() {
		return query(null, null);
	}

	public BookmarkBase findById(long id) {
		ArrayList<BookmarkBase> found = query("_id = ?", new String[] { String.valueOf(id) });
		return found.isEmpty() ? null : found.get(0);
	}

	public void insert(BookmarkBase bookmark) {
		bookmark.setId(helper.getWritableDatabase().insert(TABLE, null, values(bookmark)));
	}

	public void update(BookmarkBase bookmark) {
		helper.getWritableDatabase().update(TABLE, values(bookmark), "_id = ?",
				new String[] { String.valueOf(bookmark.getId()) });
	}

	public void delete(long id) {
		helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * This store keeps only label, domain, hostname and port for each bookmark, and reads every
	 * row back as a ManualBookmark; the FreeRDP store also keeps a bookmark's user name, password
	 * and screen settings.
	 */
	private static ContentValues values(BookmarkBase bookmark) {
		ManualBookmark manual = (ManualBookmark) bookmark.get();
		ContentValues values = new ContentValues();
		values.put("label", manual.getLabel());
		values.put("domain", manual.getDomain());
		values.put("hostname", manual.getHostname());
		values.put("port", manual.getPort());
		return values;
	}

	private ArrayList<BookmarkBase> query(String selection, String[] args) {
		ArrayList<BookmarkBase> bookmarks = new ArrayList<BookmarkBase>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE,
				new String[] { "_id", "label", "domain", "hostname", "port" }, selection, args, null, null, "_id");
		while (cursor.moveToNext()) {
			ManualBookmark bookmark = new ManualBookmark();
			bookmark.setId(cursor.getLong(0));
			bookmark.setLabel(cursor.getString(1));
			bookmark.setDomain(cursor.getString(2));
			bookmark.setHostname(cursor.getString(3));
			bookmark.setPort(cursor.getInt(4));
			bookmarks.add(bookmark);
		}
		cursor.close();
		return bookmarks;
	}
}
