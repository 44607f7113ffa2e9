/*
 * Opens the shared SQLite file and delegates creating, upgrading and downgrading tables to six
 * store classes, each running its own SQL on the database passed in. getInstance keeps one
 * process-wide helper built on the application context, while getInstanceByService returns a new
 * helper on every call. VERSION must be raised whenever any store's schema changes, or existing
 * installs never reach onUpgrade.
 */
package com.dorlevel.idujing.player.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDb extends SQLiteOpenHelper {

	public final static String DATABASENAME = "musicdb1.db";

	private static MusicDb sInstance = null;
	private final Context mContext;
	/**
	 * Compared with the version stored in the file on open: a higher value triggers onUpgrade, a
	 * lower one onDowngrade.
	 */
	private static final int VERSION = 7;  //每次修改数据库后，版本号一定要更新

	public MusicDb(Context context) {
		super(context, DATABASENAME, null, VERSION);
		mContext = context;
	}

	/**
	 * Synchronized so concurrent first calls create only one helper; it uses the application
	 * context so the singleton does not keep the caller's context.
	 */
	public static final synchronized MusicDb getInstance(final Context context) {
		if (sInstance == null) {
			sInstance = new MusicDb(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Builds a new helper on each call, giving separate instances over the same file.
	 */
	public static final synchronized MusicDb getInstanceByService(final Context context) {
		return new MusicDb(context.getApplicationContext());
	}
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
		RecentStore.getInstance(mContext).onCreate(db);
		DownFileStore.getInstance(mContext).onCreate(db);
		PlaylistStore.getInstance(mContext).onCreate(db);
		SongStore.getInstance(mContext).onCreate(db);
		WifiDataStore.getInstance(mContext).onCreate(db);
		HistoryStore.getInstance(mContext).onCreate(db);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		RecentStore.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
		DownFileStore.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
		PlaylistStore.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
		SongStore.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
		WifiDataStore.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
		HistoryStore.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
		// Installs older than 7 get the history table here; going from 5 to 7, for example, runs
		// both this step and the changeTable step below.
		if(oldVersion < 7){
			HistoryStore.getInstance(mContext).onCreate(db);
		}

		if(oldVersion < 6){
			DownFileStore.getInstance(mContext).changeTable(db);
		}

	}

	@Override
	public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Each store handles the downgrade itself; RecentStore and SongStore drop and recreate
		// their tables, losing their rows.
		RecentStore.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
		DownFileStore.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
		PlaylistStore.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
		SongStore.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
		WifiDataStore.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
		HistoryStore.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
	}
	
}
