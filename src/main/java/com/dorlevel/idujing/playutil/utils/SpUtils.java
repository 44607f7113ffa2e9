/*
 * Typed wrapper around one private SharedPreferences file. put picks the editor method from the
 * runtime type of the value, and get picks the getter from the type of the default.
 */
package com.dorlevel.idujing.playutil.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放相关的设置，保存在Constants.SP_NAME文件中；按默认值（或存入值）的类型读写
 */
public class SpUtils {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    /**
     * 返回与defaultObject相同类型的值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            // The default must have the same type as the stored value; an int read with a Long
            // default throws ClassCastException.
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Returned for a null default or any unsupported type.
        return null;
    }
}
