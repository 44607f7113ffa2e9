/*
 * Keeps the play queue as a SQLite table of song ids and positions, reached through the shared
 * MusicDb. insertLists appends songs after the current highest position in one transaction.
 * getMusicIds reads the ids back ordered by position and joins them. onCreate builds the table,
 * and onDowngrade drops and rebuilds it, which empties the queue.
 */
package com.dorlevel.idujing.player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.List;

/**
 * 播放列表：只保存歌曲id和它在列表中的顺序，歌曲详情在SongStore中
 */
public class PlaylistStore {

    /**
     * Created on first getInstance call and reused afterwards.
     */
    private static PlaylistStore sInstance = null;
    private MusicDb mMusicDatabase = null;

    public interface PlaylistColumns {
        /* Table name */
        public static final String NAME = "playlist";

        /* Columns */
        public static final String ID = "songid";
        public static final String POSITION = "position"; // 在列表中的顺序
    }

    public PlaylistStore(final Context context) {
        mMusicDatabase = MusicDb.getInstance(context);
    }

    /**
     * Synchronized so two threads cannot each build an instance; the application context is stored
     * so the singleton holds no Activity.
     */
    public static final synchronized PlaylistStore getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new PlaylistStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public void onCreate(final SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(PlaylistColumns.NAME);
        builder.append(" (");
        builder.append(PlaylistColumns.ID);
        // songid is the primary key, so a song appears at most once; because insertLists uses
        // replace, adding a song again moves it to the new end position.
        builder.append(" CHAR PRIMARY KEY,");
        builder.append(PlaylistColumns.POSITION);
        builder.append(" INTEGER NOT NULL");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Upgrades leave the table and its rows as they are.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + PlaylistColumns.NAME);
        onCreate(db);
    }

    /**
     * 批量添加到列表末尾，顺序与list相同
     */
    public synchronized void insertLists(List<DocumentInfo> list) {
        SQLiteDatabase db = mMusicDatabase.getWritableDatabase();
        db.beginTransaction();
        try {
            int position = 0;
            // MAX returns one row even on an empty table, with NULL in it, so position stays 0;
            // with positions 0 to 4 stored, new songs get 5, 6, and so on.
            Cursor cursor = db.rawQuery("SELECT MAX(" + PlaylistColumns.POSITION + ") FROM " + PlaylistColumns.NAME, null);
            try {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    position = cursor.getInt(0) + 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (DocumentInfo info : list) {
                ContentValues values = new ContentValues(2);
                values.put(PlaylistColumns.ID, info.id);
                values.put(PlaylistColumns.POSITION, position++);
                // replace deletes any row with the same id and inserts the new one, so positions
                // can have gaps but stay in list order.
                db.replace(PlaylistColumns.NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteMusic(String songId) {
        SQLiteDatabase db = mMusicDatabase.getWritableDatabase();
        db.delete(PlaylistColumns.NAME, PlaylistColumns.ID + " = ?", new String[]{songId});
    }

    public void deleteAll() {
        SQLiteDatabase db = mMusicDatabase.getWritableDatabase();
        db.delete(PlaylistColumns.NAME, null, null);
    }

    /**
     * 列表中全部歌曲的id，按列表顺序用逗号连接，如"12,7,3"；列表为空时返回""
     */
    public synchronized String getMusicIds() {
        Cursor cursor = mMusicDatabase.getReadableDatabase().query(PlaylistColumns.NAME,
                new String[]{PlaylistColumns.ID}, null, null, null, null,
                PlaylistColumns.POSITION + " ASC");
        StringBuilder builder = new StringBuilder();
        try {
            while (cursor != null && cursor.moveToNext()) {
                // Null or empty ids are skipped; for ids 12, 7, 3 the builder holds ",12,7,3".
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    builder.append(",").append(cursor.getString(0));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Drops the leading comma, giving "12,7,3".
        return builder.length() > 0 ? builder.substring(1) : "";
    }
}
