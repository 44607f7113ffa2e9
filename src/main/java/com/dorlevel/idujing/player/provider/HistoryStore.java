/*
 * Caches one JSON string per page type in the history table of the shared MusicDb, so a page can
 * show its last data when offline. addData overwrites the row for a type with the new text and the
 * current time, and getData reads the text back.
 */
package com.dorlevel.idujing.player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 各页面最近一次成功返回的数据（JSON），无网络时用来显示
 */
public class HistoryStore {

    private static HistoryStore sInstance = null;
    private MusicDb mMusicDatabase = null;

    public interface HistoryColumns {
        /* Table name */
        public static final String NAME = "history";

        /* Columns */
        public static final String TYPE = "type"; // 页面类型
        public static final String DATA = "data"; // JSON
        public static final String TIME = "time"; // 保存时间
    }

    public HistoryStore(final Context context) {
        mMusicDatabase = MusicDb.getInstance(context);
    }

    /**
     * One instance per process, built with the application context.
     */
    public static final synchronized HistoryStore getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new HistoryStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HistoryColumns.NAME + " ("
                + HistoryColumns.TYPE + " INTEGER PRIMARY KEY,"
                + HistoryColumns.DATA + " TEXT,"
                + HistoryColumns.TIME + " LONG);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrading drops every cached page.
        db.execSQL("DROP TABLE IF EXISTS " + HistoryColumns.NAME);
        onCreate(db);
    }

    /**
     * 保存（或替换）该类型的数据
     */
    public synchronized void addData(int type, String json) {
        ContentValues values = new ContentValues(3);
        values.put(HistoryColumns.TYPE, type);
        values.put(HistoryColumns.DATA, json);
        values.put(HistoryColumns.TIME, System.currentTimeMillis());
        // REPLACE removes the previous row for this type before inserting, so only the newest JSON
        // and its time remain.
        mMusicDatabase.getWritableDatabase().replace(HistoryColumns.NAME, null, values);
    }

    /**
     * 该类型保存的数据，没有时返回""
     */
    public synchronized String getData(int type) {
        String data = "";
        Cursor cursor = mMusicDatabase.getReadableDatabase().query(HistoryColumns.NAME,
                new String[]{HistoryColumns.DATA}, HistoryColumns.TYPE + " = ?",
                new String[]{String.valueOf(type)}, null, null, null);
        try {
            // A missing row or a NULL data column leaves the empty-string default; the saved time
            // is not read here.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                data = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }
}
