/*
 * Keeps app settings in one private SharedPreferences file through static getters and setters.
 * init must run first: until it has run, every getter returns 0, "" or false and every setter does
 * nothing. Each init call, including repeats, resets the socket connection status to false and the
 * socket host to "". getOnline and getDown turn stored flags into query fragments, clear wipes
 * everything except the phone number, and getUserInfo reads back JSON stored under USER_INFO.
 */
package com.dorlevel.idujing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorlevel.idujing.UserInfo;

public class ShareData {
    private static SharedPreferences sp;
    private static Context context;

    public final static String MESSAGE_SET = "message_set";
    public final static String ONLINE_SET = "online_set";
    public final static String DOWNLOAD_SET = "download_set";


    /**
     * Gives "quality=1" only when ONLINE_SET is stored as true; an unset key, or any call before
     * init, gives "quality=0".
     */
    public static String getOnline() {
        return getShareBooleanData(ONLINE_SET) ? "quality=1" : "quality=0";
    }

    /**
     * Same pattern as getOnline, but reads DOWNLOAD_SET and yields "type=1" or "type=0".
     */
    public static String getDown() {
        return getShareBooleanData(DOWNLOAD_SET) ? "type=1" : "type=0";
    }

    /**
     * Only the first call binds the context and opens the file; later calls keep the first
     * context.
     */
    public static void init(Context c) {
        if (sp == null) {
            context = c;
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        // These two resets sit outside the null check, so they run on every init call and not just
        // the first.
        setShareBooleanData(CONNECT_NAME, false);
        setShareStringData(HOST_NAME, "");
    }

    public static final String COL_COUNT = "col_count";
    public static final String FIRST = "first";
    public static final String FIRSTMULU = "first_mulu";


    private static final String SP_NAME = "idujing_sharedata";

    public static int getShareIntData(String key) {
        if (sp != null) {
            return sp.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Before init this returns 0 and ignores def; after init, def is returned only when the key is
     * absent.
     */
    public static int getShareIntData(String key, int def) {
        if (sp == null) {
            return 0;
        } else {
            return sp.getInt(key, def);
        }
    }

    public static void setShareIntData(String key, int data) {
        if (sp != null) {
            // commit writes synchronously and returns whether it succeeded; that result is
            // discarded by every setter here.
            sp.edit().putInt(key, data).commit();
        }
    }

    public static String getShareStringData(String key) {
        if (sp == null) {
            return "";
        } else {
            return sp.getString(key, "");
        }
    }

    /**
     * As with the int variant, before init this returns "" whatever defvalue is.
     */
    public static String getShareStringData(String key, String defvalue) {
        if (sp == null) {
            return "";
        } else {
            return sp.getString(key, defvalue);
        }
    }

    public static void setShareStringData(String key, String data) {
        if (sp != null) {
            sp.edit().putString(key, data).commit();
        }
    }

    public static boolean getShareBooleanData(String key) {
        if (sp != null) {
            return sp.getBoolean(key, false);
        }
        return false;
    }

    public static void setShareBooleanData(String key, boolean data) {
        if (sp != null) {
            sp.edit().putBoolean(key, data).commit();
        }
    }

    public static float getShareFloatData(String key) {
        if (sp != null) {
            return sp.getFloat(key, 0);
        }
        return 0;
    }

    public static void setShareFloatData(String key, float data) {
        if (sp != null) {
            sp.edit().putFloat(key, data).commit();
        }
    }

    public static long getShareLongData(String key) {
        if (sp != null) {
            return sp.getLong(key, 0l);
        }
        return 0l;
    }

    public static void setShareLongData(String key, long data) {
        if (sp != null) {
            sp.edit().putLong(key, data).commit();
        }
    }

    /**
     * 删除某个key
     *
     * @param key
     */
    public static void remove(String key) {
        if (sp != null) {
            sp.edit().remove(key).commit();
        }
    }

    /**
     * The phone is read before clear because clear erases it; it is then written back and FIRST is
     * set to true, so only these two keys remain afterwards.
     */
    public static void clear() {
        String userPhone = getShareStringData(USER_PHONE);
        sp.edit().clear().commit();
        setShareStringData(USER_PHONE, userPhone);
        setShareBooleanData(FIRST, true);
    }

    public static final String TOKEN = "token";
    public static final String USER_ID = "user_id";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_HEAD = "user_head";
    public static final String USER_INFO = "user_info";
    public static final String USER_LEVEL = "level";
    public static final String USER_NAME = "user_name";
    public static final String USER_NICK = "user_nick";
    private static final String CONNECT_NAME = "connection_status";// 推送socket链接状态
    private static final String HOST_NAME = "socket_host";

    /**
     * Parses the JSON text under USER_INFO with Gson into a new UserInfo on each call.
     */
    public static UserInfo getUserInfo() {
        return new Gson().fromJson(getShareStringData(USER_INFO), UserInfo.class);
    }
}
