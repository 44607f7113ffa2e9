/*
 * Keeps a table of recently played song ids with the time each was last played, trimmed to about
 * the 100 newest. addSongId records a play in one transaction: it skips when the newest row
 * already holds the id, otherwise it replaces or inserts the row with the current time and deletes
 * older rows. queryRecentIds returns ids newest first, and getRecentIds joins the ten newest into
 * a comma-separated string. Every method that touches rows except deleteAll is synchronized on the
 * store instance, and all go through the MusicDb singleton.
 */
package com.dorlevel.idujing.player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class RecentStore { 


	/**
	 * Row limit enforced by addSongId after each insert.
	 */
	private static final int MAX_ITEMS_IN_DB = 100;
    private static RecentStore sInstance = null;
    private MusicDb mMusicDatabase = null;
    

    public interface RecentStoreColumns
    {
        /* Table name */
        public static final String NAME = "recenthistory";

        /* Columns */
        public static final String TIMEPLAYED = "timeplayed"; // Time of last play - long
        /**
         * Primary key, so a song has one row; replace() overwrites its time when it is played
         * again.
         */
        public static final String ID         = "songid";     // ID
    }

    public RecentStore(final Context context)
    {
        mMusicDatabase = MusicDb.getInstance(context);
    }

    public static final synchronized RecentStore getInstance(final Context context)
    {
        if (sInstance == null)
        {
            sInstance = new RecentStore(context.getApplicationContext());
        }
        return sInstance;
    }

	public void onCreate(final SQLiteDatabase db) {
		final StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(RecentStoreColumns.NAME);
		builder.append(" (");
		builder.append(RecentStoreColumns.ID);
		builder.append(" CHAR PRIMARY KEY,");
		builder.append(RecentStoreColumns.TIMEPLAYED);
		builder.append(" LONG NOT NULL");
		builder.append(");");
		db.execSQL(builder.toString());
	}

	/**
	 * Does nothing for any version change.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Drops the table, losing all history, and recreates it empty.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + RecentStoreColumns.NAME);
		onCreate(db);
	}


    public synchronized void addSongId(String audioId)
    {
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();

        // 锁定数据库
        database.beginTransaction();

        try
        {
            {// 最近一项已是该歌曲时跳过此操作
                // Only the newest row is checked, so replaying the song just played keeps its old
                // timestamp, while replaying an older song moves it to the top.
                Cursor cursor = null;
                try
                {
                    // 查询获取最近项目 
                    cursor = queryRecentIds("1");

                    // 检查加速事务 
                    if (cursor != null && cursor.moveToFirst() && audioId.equals(cursor.getString(0)))
                    {
                        // Returning here still runs the outer finally, which marks the transaction
                        // successful and ends it.
                        return;
                    }
                }
                finally
                {
                    // 关闭并释放所有资源 
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }

            // 创建要插入/更新的项目 
            final ContentValues values = new ContentValues(2);
            values.put(RecentStoreColumns.ID, audioId);
            // Wall-clock milliseconds; the trim below orders rows by these values, so equal stamps
            // tie.
            values.put(RecentStoreColumns.TIMEPLAYED, System.currentTimeMillis());

            // 若已存在，则直接更新，否则插入新的行
            database.replace(RecentStoreColumns.NAME, null, values);

            // 按时间升序检索表中各项的播放时间
            Cursor oldest = null;
            try
            {
                // Reads all play times oldest first; with 103 rows, position 103 - 100 = 3 is the
                // oldest row to keep, and rows with a smaller time (positions 0 to 2) are deleted.
                // Rows sharing the kept row's time survive, so the count can stay above 100.
                oldest = database.query(RecentStoreColumns.NAME,
                                        new String[] {
                    RecentStoreColumns.TIMEPLAYED
                }, null, null, null, null,
                    RecentStoreColumns.TIMEPLAYED + " ASC");

                // 如果超过100条，删除最早播放的记录 
                if (oldest != null && oldest.getCount() > MAX_ITEMS_IN_DB)
                {
                    // 移动到要保留的最早一行
                    oldest.moveToPosition(oldest.getCount() - MAX_ITEMS_IN_DB);

                    // 获取此行的播放时间
                    long timeOfRecordToKeep = oldest.getLong(0);

                    // 删除最新100条以外的记录
                    database.delete(RecentStoreColumns.NAME, RecentStoreColumns.TIMEPLAYED + " < ?",
                                    new String[] {
                            String.valueOf(timeOfRecordToKeep)
                    });
                }
            }
            finally
            {
                if (oldest != null)
                {
                    oldest.close();
                }
            }
        }
        finally
        {
            // 释放锁定
            database.setTransactionSuccessful();
            // The transaction is marked successful in finally, so changes made before an exception
            // are committed and the exception still propagates.
            database.endTransaction();
        }
        
    }

    /**
     * Deletes the row for audioId directly, outside any transaction; an id that is absent deletes
     * nothing.
     */
    public synchronized void removeItem(String audioId)
    {
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();
        database.delete(RecentStoreColumns.NAME, RecentStoreColumns.ID+" = ?",
                new String[] {
                        audioId
                 });
       
    }
    
	// 查询记录条数
	public synchronized int  getCount() {
		SQLiteDatabase db = null;
		Cursor c = null;
		int count = 0;
		try {
			db = mMusicDatabase.getReadableDatabase();
			String sql = "select count(*) from recenthistory ";
			c = db.rawQuery(sql, null);
			// Moves a fresh cursor onto the single count row; count stays 0 when there is none.
			if(c!=null && c.moveToNext()){
				count = c.getInt(0);
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return count;
	}
    
    
    public void deleteAll(){
    	SQLiteDatabase db = mMusicDatabase.getWritableDatabase();
    	db.delete(RecentStoreColumns.NAME, null, null);
    }

    /**
     * The caller owns the returned cursor and must close it; limit is text such as "1" for the
     * newest id only, and null returns all rows.
     */
    public synchronized Cursor queryRecentIds(String limit)
    {
        final SQLiteDatabase database = mMusicDatabase.getReadableDatabase();

        // 创建要执行的查询
        Cursor cursor = database.query(RecentStoreColumns.NAME, new String[] {
            RecentStoreColumns.ID
        }, null, null, null, null,
            RecentStoreColumns.TIMEPLAYED + " DESC", limit);

        return cursor;
    }
    
//取出最近播放的id
    public synchronized String getRecentIds(){
    	// Up to ten ids, newest first.
    	Cursor cursor = queryRecentIds("10");
    	if(cursor == null){
    		return "";
    	}
    	StringBuffer buffer = new StringBuffer();
    	while(cursor.moveToNext()){
    		// Each id gets a leading comma, so ids 7 and 3 build ",7,3", and substring(1) below
    		// drops the first comma to give "7,3".
    		buffer.append("," + cursor.getString(cursor.getColumnIndex(RecentStoreColumns.ID)));
    	}
    	if(cursor != null){
    		cursor.close();
    	}
    	return !TextUtils.isEmpty(buffer.toString()) ? buffer.toString().substring(1) : "";
    }
 
    

}
