/*
 * Keeps one shared SharedPreferences file, "bluz_music", for the whole process. Each content id
 * maps to two Gson JSON strings under key + "_plist" and key + "_folders". saveMusic writes both
 * in one edit, hasMusic tests only the playlist key, and both getters fall back to "[]", giving an
 * empty list when nothing is stored.
 */
package com.dorlevel.idujing.control.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.actions.ibluz.manager.BluzManagerData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 读经机歌曲和文件夹的缓存，按读经机给出的内容标识保存，标识相同时不必重新读取
 */
public class PreferencesHelper {

    private static PreferencesHelper instance;
    private final SharedPreferences sp;
    private final Gson gson = new Gson();

    private PreferencesHelper(Context context) {
        sp = context.getSharedPreferences("bluz_music", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized lazy creation; only the first caller's context is used, and later context
     * arguments are ignored.
     */
    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    /**
     * Checking one key is enough because saveMusic always writes both keys in the same edit.
     */
    public boolean hasMusic(String key) {
        return sp.contains(key + "_plist");
    }

    public List<BluzManagerData.PListEntry> getPList(String key) {
        return gson.fromJson(sp.getString(key + "_plist", "[]"), new TypeToken<List<BluzManagerData.PListEntry>>() {
        }.getType());
    }

    public List<BluzManagerData.RemoteMusicFolder> getFolders(String key) {
        return gson.fromJson(sp.getString(key + "_folders", "[]"), new TypeToken<List<BluzManagerData.RemoteMusicFolder>>() {
        }.getType());
    }

    public void saveMusic(String key, List<BluzManagerData.PListEntry> plist, List<BluzManagerData.RemoteMusicFolder> folders) {
        // apply writes to disk in the background, but later reads through this instance already
        // see the new values.
        sp.edit().putString(key + "_plist", gson.toJson(plist))
                .putString(key + "_folders", gson.toJson(folders))
                .apply();
    }
}
