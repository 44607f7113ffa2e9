/*
 * Keeps one row per download in the downfile table of the shared MusicDb, keyed by download id,
 * and turns rows back into DownloadDbEntity objects. The download service and tasks save entities
 * through insert, which rewrites the whole row. They read them back as maps keyed by song id that
 * separate finished from unfinished downloads. Every public read and write is synchronized on the
 * single shared instance, while table creation and version changes run on the database handed in
 * by the caller.
 */
package com.dorlevel.idujing.player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlevel.idujing.player.downmusic.DownloadDbEntity;
import com.dorlevel.idujing.player.downmusic.DownloadStatus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 下载任务记录，每首歌一条
 */
public class DownFileStore {

    private static DownFileStore sInstance = null;
    private MusicDb mMusicDatabase = null;

    public interface DownFileColumns {
        /* Table name */
        public static final String NAME = "downfile";

        /* Columns */
        public static final String DOWNLOADID = "downloadid";
        public static final String SONGID = "songid";
        public static final String URL = "url";
        public static final String SAVEDIRPATH = "savedirpath";
        public static final String FILENAME = "filename";
        public static final String TOTALSIZE = "totalsize";
        public static final String COMPLETEDSIZE = "completedsize";
        public static final String DOWNLOADSTATUS = "downloadstatus";
        public static final String YINZHITYPE = "yinzhiType"; // 第6版加入
    }

    public DownFileStore(final Context context) {
        mMusicDatabase = MusicDb.getInstance(context);
    }

    /**
     * Created once per process with the application context, so the singleton holds no Activity.
     */
    public static final synchronized DownFileStore getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new DownFileStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public void onCreate(final SQLiteDatabase db) {
        // downloadid is the primary key, which is what lets insert's replace overwrite an existing
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DownFileColumns.NAME + " ("
                + DownFileColumns.DOWNLOADID + " CHAR PRIMARY KEY,"
                + DownFileColumns.SONGID + " CHAR,"
                + DownFileColumns.URL + " CHAR,"
                + DownFileColumns.SAVEDIRPATH + " CHAR,"
                + DownFileColumns.FILENAME + " CHAR,"
                + DownFileColumns.TOTALSIZE + " LONG,"
                + DownFileColumns.COMPLETEDSIZE + " LONG,"
                + DownFileColumns.DOWNLOADSTATUS + " INTEGER,"
                + DownFileColumns.YINZHITYPE + " INTEGER DEFAULT 0);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Downgrading drops the table, so every download record, finished or not, is lost.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DownFileColumns.NAME);
        onCreate(db);
    }

    /**
     * 第5版升到第6版：加入音质一列，已有的下载记为标准音质
     */
    public void changeTable(SQLiteDatabase db) {
        // Existing rows get 0 from the column default, which query then reads as standard quality.
        db.execSQL("ALTER TABLE " + DownFileColumns.NAME + " ADD COLUMN "
                + DownFileColumns.YINZHITYPE + " INTEGER DEFAULT 0");
    }

    /**
     * 保存任务，已有同一downloadid的记录时替换它
     */
    public synchronized void insert(DownloadDbEntity entity) {
        ContentValues values = new ContentValues(9);
        values.put(DownFileColumns.DOWNLOADID, entity.getDownloadId());
        values.put(DownFileColumns.SONGID, entity.getSongId());
        values.put(DownFileColumns.URL, entity.getUrl());
        values.put(DownFileColumns.SAVEDIRPATH, entity.getSaveDirPath());
        values.put(DownFileColumns.FILENAME, entity.getFileName());
        values.put(DownFileColumns.TOTALSIZE, entity.getTotalSize());
        values.put(DownFileColumns.COMPLETEDSIZE, entity.getCompletedSize());
        values.put(DownFileColumns.DOWNLOADSTATUS, entity.getDownloadStatus());
        values.put(DownFileColumns.YINZHITYPE, entity.yinzhiType);
        // SQLite REPLACE deletes any row with the same download id before inserting, so every
        // column is rewritten from the entity.
        mMusicDatabase.getWritableDatabase().replace(DownFileColumns.NAME, null, values);
    }

    /**
     * 该歌曲的下载记录，没有时返回null
     */
    public synchronized DownloadDbEntity getDownloadDBEntity(String songId) {
        // Several rows for one song collapse into one map entry holding the row with the highest
        // rowid, and that entry is returned.
        Map<String, DownloadDbEntity> map = query(DownFileColumns.SONGID + " = ?", new String[]{String.valueOf(songId)});
        return map.isEmpty() ? null : map.values().iterator().next();
    }

    /**
     * 已下载完成的任务，以歌曲id为键
     */
    public synchronized Map<String, DownloadDbEntity> getDownLoadedListAllDowned() {
        return query(DownFileColumns.DOWNLOADSTATUS + " = ?", new String[]{String.valueOf(DownloadStatus.DOWNLOAD_STATUS_COMPLETED)});
    }

    /**
     * 没有下载完成的任务，以歌曲id为键
     */
    public synchronized Map<String, DownloadDbEntity> getDownLoadedListAllDowning() {
        // Anything not COMPLETED counts, including prepared, paused and failed records.
        return query(DownFileColumns.DOWNLOADSTATUS + " != ?", new String[]{String.valueOf(DownloadStatus.DOWNLOAD_STATUS_COMPLETED)});
    }

    public synchronized void deleteDownedTasks() {
        mMusicDatabase.getWritableDatabase().delete(DownFileColumns.NAME, DownFileColumns.DOWNLOADSTATUS + " = ?",
                new String[]{String.valueOf(DownloadStatus.DOWNLOAD_STATUS_COMPLETED)});
    }

    public synchronized void deleteTask(String downloadId, String songId) {
        // Both ids must match; String.valueOf turns a null id into the text "null" for the
        // comparison.
        mMusicDatabase.getWritableDatabase().delete(DownFileColumns.NAME,
                DownFileColumns.DOWNLOADID + " = ? AND " + DownFileColumns.SONGID + " = ?",
                new String[]{String.valueOf(downloadId), String.valueOf(songId)});
    }

    private Map<String, DownloadDbEntity> query(String selection, String[] selectionArgs) {
        Map<String, DownloadDbEntity> map = new LinkedHashMap<String, DownloadDbEntity>();
        Cursor c = mMusicDatabase.getReadableDatabase().query(DownFileColumns.NAME, null, selection, selectionArgs,
                null, null, "rowid ASC");
        try {
            // A null cursor yields an empty map, and the cursor is closed even if reading fails.
            while (c != null && c.moveToNext()) {
                DownloadDbEntity entity = new DownloadDbEntity();
                entity.setDownloadId(c.getString(c.getColumnIndex(DownFileColumns.DOWNLOADID)));
                entity.setSongId(c.getString(c.getColumnIndex(DownFileColumns.SONGID)));
                entity.setUrl(c.getString(c.getColumnIndex(DownFileColumns.URL)));
                entity.setSaveDirPath(c.getString(c.getColumnIndex(DownFileColumns.SAVEDIRPATH)));
                entity.setFileName(c.getString(c.getColumnIndex(DownFileColumns.FILENAME)));
                entity.setTotalSize(c.getLong(c.getColumnIndex(DownFileColumns.TOTALSIZE)));
                entity.setCompletedSize(c.getLong(c.getColumnIndex(DownFileColumns.COMPLETEDSIZE)));
                entity.setDownloadStatus(c.getInt(c.getColumnIndex(DownFileColumns.DOWNLOADSTATUS)));
                entity.yinzhiType = c.getInt(c.getColumnIndex(DownFileColumns.YINZHITYPE));
                map.put(entity.getSongId(), entity);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return map;
    }
}
