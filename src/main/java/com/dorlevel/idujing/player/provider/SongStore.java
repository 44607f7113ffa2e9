/*
 * Stores song metadata in the song table keyed by songid and turns rows back into DocumentInfo
 * objects. insertLists writes a whole list in one transaction, replacing rows whose id already
 * exists, and stores each item's mAudioInfo as JSON in the ext column. getData reverses this for
 * both getMusics queries and drops rows without a title or audio path. getInstance shares one
 * store over the MusicDb singleton, while getInstanceByService builds a new store over a new
 * MusicDb on each call; MusicDb calls onCreate and onDowngrade with its open database.
 */
package com.dorlevel.idujing.player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.pojo.AudioInfo;
import com.dorlevel.idujing.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

public class SongStore {


    private static SongStore sInstance = null;
    private MusicDb mMusicDatabase = null;

    public interface SongColumns
    {
        /* Table name */
        public static final String NAME         = "song";
        /* Columns */
        public static final String ID           = "songid";     // ID
	    public static final String PID  		= "pid"; 
	    public static final String TITLE        = "title";  
	    public static final String STATUS       = "status";  
	    public static final String TYPE         = "type";  
	    public static final String DISPLAY      = "display";  
	    public static final String COVER_ID     = "cover_id"; 
	    public static final String COVER_PATH   = "cover_path"; 
	    public static final String DESCRIPTION  = "description";  
	    public static final String VIEW         = "view";
	    public static final String IMGURL       = "imgurl";
	    public static final String AUTHOR       = "author";
	    public static final String AUDIO_TIME   = "audio_time";   
	    /**
	     * Holds the Gson JSON of DocumentInfo.mAudioInfo rather than a plain value.
	     */
	    public static final String EXT          = "ext";
	    public static final String AUDIO_PATH   = "audio_path";
	    public static final String AUDIO_LRC    = "audio_lrc";

    }
  
    /**
     * Uses the shared MusicDb singleton.
     */
    public SongStore(final Context context)
    {
        mMusicDatabase = MusicDb.getInstance(context);
    }

    /**
     * Any int selects this constructor, which opens a new MusicDb through getInstanceByService
     * instead of the singleton.
     */
    public SongStore(final Context context, int type)
    {
        mMusicDatabase = MusicDb.getInstanceByService(context);
    }

    /**
     * Creates the shared store on first use; synchronized so concurrent first calls create only
     * one.
     */
    public static final synchronized SongStore getInstance(final Context context)
    {
        if (sInstance == null)
        {
            sInstance = new SongStore(context.getApplicationContext());
        }
        return sInstance;
    }
    /**
     * Returns a new store with its own MusicDb on every call.
     */
    public static final synchronized SongStore getInstanceByService(final Context context)
    {
        return new SongStore(context.getApplicationContext(),1);
    }
	
	public void onCreate(final SQLiteDatabase db) {
		final StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(SongColumns.NAME);
		builder.append(" (");
		builder.append(SongColumns.ID);
		// CHAR gives every column text affinity in SQLite; songid is the primary key, so there is
		// one row per id.
		builder.append(" CHAR PRIMARY KEY,");
		builder.append(SongColumns.PID);
		builder.append(" CHAR ,");
		builder.append(SongColumns.TITLE);
		builder.append(" CHAR ,");
		builder.append(SongColumns.STATUS);	
		builder.append(" CHAR ,");
		builder.append(SongColumns.TYPE);
		builder.append(" CHAR ,");
		builder.append(SongColumns.DISPLAY);
		builder.append(" CHAR ,");
		builder.append(SongColumns.COVER_ID);
		builder.append(" CHAR ,");
		builder.append(SongColumns.COVER_PATH);
		builder.append(" CHAR ,");
	    builder.append(SongColumns.DESCRIPTION);
	    builder.append(" CHAR ,");
	    builder.append(SongColumns.VIEW);  
	    builder.append(" CHAR ,");
	    builder.append(SongColumns.IMGURL);
	    builder.append(" CHAR ,");
	    builder.append(SongColumns.AUTHOR);
	    builder.append(" CHAR ,");
	    builder.append(SongColumns.AUDIO_TIME);
	    builder.append(" CHAR ,");
	    builder.append(SongColumns.EXT);
	    builder.append(" CHAR ,");
	    builder.append(SongColumns.AUDIO_PATH);
	    builder.append(" CHAR ,");
	    builder.append(SongColumns.AUDIO_LRC);
	    builder.append(" CHAR ");
	    builder.append(" );");
	    db.execSQL(builder.toString());
	}


	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Drops and recreates the song table, discarding all stored songs.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + SongColumns.NAME);
		onCreate(db);
	}
    
	
	/**
	 * 批量添加
	 * @param arrayList
	 */
	public synchronized void insertLists(List<DocumentInfo> arrayList){
		// All rows go in one transaction: if any step throws, the exception is printed, not
		// rethrown, and endTransaction rolls back every row of the batch.
		SQLiteDatabase db = mMusicDatabase.getWritableDatabase();
		db.beginTransaction();
		int length = arrayList.size();
		try {
			for (int i = 0; i < length; i++) {
				DocumentInfo info = arrayList.get(i);
				// 11 is only an initial capacity; sixteen values are put, and ContentValues grows
				// as needed.
				final ContentValues values = new ContentValues(11);
				values.put(SongColumns.ID, info.id);
				values.put(SongColumns.PID, info.pid);
				values.put(SongColumns.TITLE, info.title);
				values.put(SongColumns.STATUS, info.status);
				values.put(SongColumns.TYPE, info.type);
				values.put(SongColumns.DISPLAY, info.display);
				values.put(SongColumns.COVER_ID, info.cover_id);
				values.put(SongColumns.COVER_PATH, info.cover_path);
				values.put(SongColumns.DESCRIPTION, info.description);
				values.put(SongColumns.VIEW, info.view);
				values.put(SongColumns.IMGURL, info.imgurl);
				values.put(SongColumns.AUTHOR, info.author);
				values.put(SongColumns.AUDIO_TIME, info.audio_time);
				//扩展字段保存json
				values.put(SongColumns.EXT, CommonTools.gson.toJson(info.mAudioInfo));
				values.put(SongColumns.AUDIO_PATH, info.audio_path);
				values.put(SongColumns.AUDIO_LRC, info.audio_lrc);
				// CONFLICT_REPLACE removes the old row with the same songid before inserting, so
				// re-adding a song overwrites all of its columns.
				db.insertWithOnConflict(SongColumns.NAME, null, values,SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Reached only when no item threw; without it, endTransaction would roll back the
			// whole batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db!=null) {
				db.endTransaction();
				db = null;
			}
		}
	}
	
	
    /**
     * True when a row with this songid exists; songId + "" turns null into the text "null".
     */
    public synchronized  boolean isExist(String songId)
    {
        Cursor cursor = null;
        try
        {
            final SQLiteDatabase database = mMusicDatabase.getReadableDatabase();

            cursor = database.query(SongColumns.NAME, null, SongColumns.ID + " = ?", new String[] {
                                    songId + "" }, null, null, null, null);

            if (cursor == null)
            {
                return false;
            }

            if (!cursor.moveToFirst())
            {
                return false;
            }
            return true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
    
    /**
     * 删除指定音乐
     *  
     */
    public synchronized  void deleteMusic(final long id)
    {
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();

        {
            Cursor cursor = null;
            try
            {
                final SQLiteDatabase databases = mMusicDatabase.getReadableDatabase();

                cursor = databases.query(SongColumns.NAME, null, SongColumns.ID + " = " + String.valueOf(id), null, null, null, null, null);

                if (cursor != null && cursor.getCount() > 0)
                {
                    final long[] ids = new long[cursor.getCount()];
                    for (int i = 0; cursor.moveToNext(); i++)
                    {
                        ids[i] = cursor.getLong(0);
                    }
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
            }
            
        }

        // Removes the row whose songid equals the id's decimal text, so id 42 matches "42"; no
        // match deletes nothing.
        database.delete(SongColumns.NAME, SongColumns.ID + " = ?", new String[] {String.valueOf(id)});
    }
    
    public void deleteAll(){
    	SQLiteDatabase db = mMusicDatabase.getWritableDatabase();
    	db.delete(SongColumns.NAME, null, null);
    }
    //获取全部音乐
	public ArrayList<DocumentInfo> getMusics() {
    	// Returns every stored song that has both a title and an audio path, in no set order.
    	SQLiteDatabase database = mMusicDatabase.getReadableDatabase();
    	Cursor cursor = database.query(SongColumns.NAME, null, null, null, null, null, null, null);
    	return getData(cursor);
    }
    
	//按id获取音乐
    public ArrayList<DocumentInfo> getMusics(String songid) {
			// Splits a comma-separated id string, trims each part and strips one pair of
			// surrounding single quotes, so " '12', 34 ,'' " gives "12" and "34", while the
			// stripped '' is empty and dropped.
			List<String> ids = new ArrayList<String>();
			if (songid != null) {
				for (String part : songid.split(",")) {
					String value = part.trim();
					if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
						value = value.substring(1, value.length() - 1);
					}
					if (!TextUtils.isEmpty(value)) {
						ids.add(value);
					}
				}
			}
			// Null, empty or all-blank input returns an empty list without querying the database.
			if (ids.isEmpty()) {
				return new ArrayList<DocumentInfo>();
			}
			// One ? per id, so three ids give "?,?,?" and the ids are bound as arguments instead
			// of written into the SQL.
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < ids.size(); i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			String sql = "SELECT * FROM  "+SongColumns.NAME+" where "+SongColumns.ID + " in ( " + placeholders + " )";
			// Rows come back in SQLite's order, not the order of the given ids, and a repeated id
			// still matches its single row once.
			Cursor cursor = mMusicDatabase.getReadableDatabase().rawQuery(sql, ids.toArray(new String[ids.size()]));
			return getData(cursor);
	}
    /**
     * Converts each row to a DocumentInfo and closes the cursor in finally, even when a read
     * throws; a null or empty cursor gives an empty list.
     */
    private ArrayList<DocumentInfo> getData(Cursor cursor) {
    	ArrayList<DocumentInfo> arrayList = new ArrayList<DocumentInfo>();
		try {
			if (cursor != null && cursor.getCount() > 0) {
				//告诉ArrayList实际装的数据是多少,提升效率,加快程序速度,节省内存
				arrayList.ensureCapacity(cursor.getCount());
				while (cursor.moveToNext()) {
					DocumentInfo info = new DocumentInfo();
					info.id = cursor.getString(cursor.getColumnIndex(SongColumns.ID));
					info.pid = cursor.getString(cursor.getColumnIndex(SongColumns.PID));
					info.title = cursor.getString(cursor.getColumnIndex(SongColumns.TITLE));
					info.status = cursor.getString(cursor.getColumnIndex(SongColumns.STATUS));
					info.type = cursor.getString(cursor.getColumnIndex(SongColumns.TYPE));
					info.display = cursor.getString(cursor.getColumnIndex(SongColumns.DISPLAY));
					info.cover_id = cursor.getString(cursor.getColumnIndex(SongColumns.COVER_ID));
					info.cover_path = cursor.getString(cursor.getColumnIndex(SongColumns.COVER_PATH));
					info.description = cursor.getString(cursor.getColumnIndex(SongColumns.DESCRIPTION));
					info.view = cursor.getString(cursor.getColumnIndex(SongColumns.VIEW));
					info.imgurl = cursor.getString(cursor.getColumnIndex(SongColumns.IMGURL));
					info.author = cursor.getString(cursor.getColumnIndex(SongColumns.AUTHOR));
					info.audio_time = cursor.getString(cursor.getColumnIndex(SongColumns.AUDIO_TIME));

					String ext = cursor.getString(cursor.getColumnIndex(SongColumns.EXT));
					try {
						// Malformed JSON throws and is ignored, leaving mAudioInfo as the new
						// DocumentInfo had it; a null ext makes Gson return null.
						info.mAudioInfo = CommonTools.gson.fromJson(ext, AudioInfo.class);
					}catch (Exception e){

					}

					info.audio_path = cursor.getString(cursor.getColumnIndex(SongColumns.AUDIO_PATH));
					info.audio_lrc = cursor.getString(cursor.getColumnIndex(SongColumns.AUDIO_LRC));
					// Rows missing a title or an audio path are left out of the result but stay in
					// the table, so fewer items can come back than rows matched.
					if(!TextUtils.isEmpty(info.title) && !TextUtils.isEmpty(info.audio_path)) {
						arrayList.add(info);
					}

				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return arrayList;
	}

    	    
}
