/*
 * Keeps two SQLite tables in the shared MusicDb. The wifdata table holds one row per catalogue
 * entry of a book: its expand flag, current index and total. The wifchapter table holds one row
 * per chapter of a catalogue. onCreate, onUpgrade and onDowngrade work on the database their
 * caller passes in, while every other method goes through MusicDb. Callers take the single
 * instance from getInstance, write whole lists inside one transaction, and read rows back by book
 * name (plus catalogue name for chapters) into new item objects. Both inserts and isExist are
 * synchronized on the instance; the getters and deleteAll are not.
 */
package com.dorlevel.idujing.player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlevel.idujing.wifi.pojo.EventCatalogueItems;
import com.dorlevel.idujing.wifi.pojo.EventChapterItems;

import java.util.ArrayList;
import java.util.List;

/**
 * Performs inserts, deletes and queries from the wifi data.
 */
public class WifiDataStore {

	/**
	 * Created lazily by getInstance under the class lock, so concurrent first calls still share
	 * one store.
	 */
	private static WifiDataStore sInstance = null;

	private MusicDb mMusicDatabase = null;

	public static final synchronized WifiDataStore getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept so the long-lived singleton does not hold on to an
			// activity.
			sInstance = new WifiDataStore(context.getApplicationContext());

		}
		return sInstance;
	}

	public WifiDataStore(Context context) {
		// The store has no connection of its own; every read and write asks this MusicDb for a
		// readable or writable database.
		mMusicDatabase = MusicDb.getInstance(context);
	}

	/*
	 * Wifi tables
	 */

	public interface WifiDataColumns {
		/**
		 * getChapters and getBooks spell "wifchapter" and "wifdata" literally in their SQL, so
		 * renaming a table here alone breaks those queries.
		 */
		String NAME = "wifdata";

		/**
		 * 是否点击后展开列表
		 */
		String ISEXPANDLIST = "isExpandList";

		/**
		 * 书籍名称
		 */
		String TMPBOOKNAME = "tmpBookName";

		/**
		 * 目录名称
		 */
		String TMPCATALOGUENAME = "tmpCatalogueName";

		/**
		 * Stored as INT and read back with getInt in getData.
		 */
		String TMPCURRENTINDEX = "tmpCurrentIndex";
		String TMPTOTALNUM = "tmpTotalNum";

	}

	public interface WifiChapterColumns {
		String NAME = "wifchapter";

		String GROUPNAME = "groupName"; // 分组号
		String TBOOKNAME = "tBookName";// 书籍名称
		String TCINDEX = "tCIndex"; // 目录index
		String TCATANAME = "tCataName"; // 目录名称
		String TCHNAME = "tChName"; // 章节名称
		String TTOTALNUM = "tTotalNum"; // 总长度

	}

	public void onCreate(SQLiteDatabase db) {

		// No primary key or unique column is declared in either table, so identical rows can
		// coexist; IF NOT EXISTS makes a repeat call keep the existing tables and rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + WifiDataColumns.NAME + " ("
				+ WifiDataColumns.ISEXPANDLIST + " INT ,"
				+ WifiDataColumns.TMPBOOKNAME + " CHAR ,"
				+ WifiDataColumns.TMPCATALOGUENAME + " CHAR ,"
				+ WifiDataColumns.TMPCURRENTINDEX + " INT ,"
				+ WifiDataColumns.TMPTOTALNUM + " INT " + " " + ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + WifiChapterColumns.NAME
				+ " (" + WifiChapterColumns.GROUPNAME + " CHAR ,"
				+ WifiChapterColumns.TBOOKNAME + " CHAR ,"
				+ WifiChapterColumns.TCINDEX + " INT ,"
				+ WifiChapterColumns.TCATANAME + " CHAR ,"
				+ WifiChapterColumns.TCHNAME + " CHAR ,"
				+ WifiChapterColumns.TTOTALNUM + " INT " + " " + ");");
	}

	/**
	 * Empty, so an upgrade leaves both tables and their rows untouched.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade discards every row of both tables, then onCreate recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS " + WifiDataColumns.NAME);
		db.execSQL("DROP TABLE IF EXISTS " + WifiChapterColumns.NAME);
		onCreate(db);
	}

	public synchronized void insertLists(List<EventCatalogueItems> list) {
		SQLiteDatabase db = mMusicDatabase.getWritableDatabase();
		// All items of the list go in under one transaction, so they are committed together or not
		// at all.
		db.beginTransaction();
		int len = list.size();
		try {
			for (int i = 0; i < len; i++) {
				EventCatalogueItems item = list.get(i);
				// 11 is only an initial capacity; five columns are put.
				ContentValues values = new ContentValues(11);
				values.put(WifiDataColumns.ISEXPANDLIST,
						item.isExpandList() ? 1 : 0);
				values.put(WifiDataColumns.TMPBOOKNAME, item.getTmpBookName());
				values.put(WifiDataColumns.TMPCATALOGUENAME,
						item.getTmpCatalogueName());
				values.put(WifiDataColumns.TMPCURRENTINDEX,
						item.getTmpCurrentIndex());
				values.put(WifiDataColumns.TMPTOTALNUM, item.getTmpTotalNum());
				// With no unique column there is never a conflict to replace, so each call
				// appends. Inserting the same list twice leaves two copies of every row.
				db.insertWithOnConflict(WifiDataColumns.NAME, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// An exception skips setTransactionSuccessful, so endTransaction rolls back the rows
			// already inserted in this call. The error is only printed and the caller gets no
			// signal.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void insertChapterLists(List<EventChapterItems> list) {
		SQLiteDatabase db = mMusicDatabase.getWritableDatabase();
		db.beginTransaction();
		int len = list.size();
		try {
			for (int i = 0; i < len; i++) {
				EventChapterItems item = list.get(i);
				ContentValues values = new ContentValues(11);
				values.put(WifiChapterColumns.GROUPNAME,
						item.getGroupName());
				values.put(WifiChapterColumns.TBOOKNAME,
						item.gettBookName());
				values.put(WifiChapterColumns.TCINDEX, item.gettCIndex());
				values.put(WifiChapterColumns.TCATANAME,
						item.gettCataName());
				values.put(WifiChapterColumns.TCHNAME,
						item.gettChName());
				values.put(WifiChapterColumns.TTOTALNUM,
						item.gettTotalNum());
				// Same as insertLists: rows are appended, and a failure rolls back the whole
				// batch.
				db.insertWithOnConflict(WifiChapterColumns.NAME, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized boolean isExist(String bookName) {
		Cursor cursor = null;
		try {
			cursor = mMusicDatabase.getReadableDatabase().query(
					WifiDataColumns.NAME, null,
					WifiDataColumns.TMPBOOKNAME + " = ?",
					new String[] { bookName }, null, null, null, null);

			if (cursor == null)
				return false;

			// True as soon as one wifdata row has this book name; moveToFirst fails only on an
			// empty result.
			if (cursor.moveToFirst())
				return true;
		} finally {
			// Closes the cursor on every path, including the early returns.
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	public void deleteAll() {
		SQLiteDatabase db = mMusicDatabase.getWritableDatabase();
		// Clears only wifdata, with no where clause; wifchapter rows stay.
		db.delete(WifiDataColumns.NAME, null, null);
	}

	/**
	 * 获取该书籍的每章信息
	 * 
	 * @param bookName
	 * @param tmpCatalogueName
	 * @return
	 */
	public ArrayList<EventChapterItems> getChapters(String bookName,
			String tmpCatalogueName) {
		String sql = "SELECT * FROM  wifchapter where " + WifiChapterColumns.TBOOKNAME
				+ " = ? and " + WifiChapterColumns.TCATANAME + " = ? ";

		// String.valueOf turns a null argument into the text "null". A null name therefore binds
		// without error but matches only rows holding that text, not SQL NULL.
		Cursor cursor = mMusicDatabase.getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(bookName), String.valueOf(tmpCatalogueName) });
		// getChapterData closes the cursor, so the caller is left holding nothing open.
		return getChapterData(cursor);
	}

	/**
	 * 获取书籍的上次听的情况列表
	 * 
	 * @param bookName
	 * @return
	 */
	public ArrayList<EventCatalogueItems> getBooks(String bookName) {
		String sql = "SELECT * FROM  wifdata where " + WifiDataColumns.TMPBOOKNAME
				+ " = ? ";

		Cursor cursor = mMusicDatabase.getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(bookName) });
		return getData(cursor);
	}
	
	private ArrayList<EventCatalogueItems> getData(Cursor c) {
		ArrayList<EventCatalogueItems> list = new ArrayList<EventCatalogueItems>();
		try {
			// A null or empty cursor yields an empty list, never null.
			if (c != null && c.getCount() > 0) {
				list.ensureCapacity(c.getCount());
				// A fresh cursor sits before the first row, so moveToNext visits every row
				// starting with the first.
				while (c.moveToNext()) {
					EventCatalogueItems docInfo = new EventCatalogueItems();
					// Columns are looked up by name, so the column order of SELECT * does not
					// matter.
					docInfo.setExpandList(c.getInt(c
							.getColumnIndex(WifiDataColumns.ISEXPANDLIST)) != 0);
					docInfo.setTmpBookName(c.getString(c
							.getColumnIndex(WifiDataColumns.TMPBOOKNAME)));
					docInfo.setTmpCatalogueName(c.getString(c
							.getColumnIndex(WifiDataColumns.TMPCATALOGUENAME)));
					docInfo.setTmpCurrentIndex(c.getInt(c
							.getColumnIndex(WifiDataColumns.TMPCURRENTINDEX)));
					docInfo.setTmpTotalNum(c.getInt(c
							.getColumnIndex(WifiDataColumns.TMPTOTALNUM)));
					list.add(docInfo);
				}
			}
		} finally {
			// Closed in finally, so the cursor is released even if a getter throws.
			if (c != null)
				c.close();
		}

		return list;
	}

	private ArrayList<EventChapterItems> getChapterData(Cursor c) {
		ArrayList<EventChapterItems> list = new ArrayList<EventChapterItems>();
		try {
			if (c != null && c.getCount() > 0) {
				list.ensureCapacity(c.getCount());
				// Same row-to-object pattern as getData, for the six wifchapter columns.
				while (c.moveToNext()) {
					EventChapterItems docInfo = new EventChapterItems();
					docInfo.setGroupName(c.getString(c
							.getColumnIndex(WifiChapterColumns.GROUPNAME)));
					docInfo.settBookName(c.getString(c
							.getColumnIndex(WifiChapterColumns.TBOOKNAME)));
					docInfo.settCIndex(c.getInt(c
							.getColumnIndex(WifiChapterColumns.TCINDEX)));
					docInfo.settCataName(c.getString(c
							.getColumnIndex(WifiChapterColumns.TCATANAME)));
					docInfo.settChName(c.getString(c
							.getColumnIndex(WifiChapterColumns.TCHNAME)));
					docInfo.settTotalNum(c.getInt(c
							.getColumnIndex(WifiChapterColumns.TTOTALNUM)));
					list.add(docInfo);
				}
			}
		} finally {
			if (c != null)
				c.close();
		}

		return list;
	}
}
