/*
 * Keeps the signed-in user's profile, VIP level and several small app settings in key-value
 * storage, mostly through ShareData. Login state comes from whether "user_id" is non-empty, and
 * the VIP check builds on that, so clearing the id alone signs the user out for every check here.
 * Search and Wi-Fi histories are single strings of comma-wrapped entries. The daily usage timer
 * lives in SpUtils under a date key that clearTime compares with today.
 */
package com.dorlevel.idujing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.LoginActivity;
import com.dorlevel.idujing.UserInfo;
import com.dorlevel.idujing.playutil.utils.SpUtils;
import com.dorlevel.idujing.pojo.UmengConstant;
import com.dorlevel.idujing.sort.pojo.Category;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LocalData {
    private static String separator = ",";
    /**
     * isHasPower compares the stored level with this exact string, so any other value, including
     * LEVEL_PUTONG, counts as not VIP.
     */
    public static String LEVEL_VIP = "9";//只有9是会员
    public static String LEVEL_PUTONG = "0";

    /**
     * 保存登录用户信息
     */
    public static void saveUserInfo(Context context, UserInfo user) {
        ShareData.setShareStringData("user_id", user.id);
        ShareData.setShareStringData("user_nick", user.nick);
        ShareData.setShareStringData("user_name", user.username);
        ShareData.setShareStringData("user_phone", user.phone);
        ShareData.setShareStringData("user_head", user.headimg);
        // The whole object is also kept as JSON under "user_info", alongside the separate fields
        // read by the getters below.
        ShareData.setShareStringData("user_info", new Gson().toJson(user));
        ShareData.setShareStringData("level", user.level);
        // The broadcast goes out only when the saved user has a non-empty id and level "9"; saving
        // a non-VIP user sends nothing.
        if (isHasPower()) {
            context.sendBroadcast(new Intent("com.dorlevel.idujing.power_change"));
        }
    }

    /**
     * 设置用户头像
     */
    public static void setUserHead(String picturePath) {
        ShareData.setShareStringData("user_head", picturePath);
    }

    public static String getUserHead() {
        return ShareData.getShareStringData("user_head");
    }

    /**
     * 退出登录
     */
    public static void loginOut() {
        // Only the id is cleared; nickname, phone, head image and level stay stored, but isLogin
        // and isHasPower both return false until a new id is saved.
        ShareData.setShareStringData("user_id", "");
    }

    public static boolean isHasPower() {
        return isLogin() && (LEVEL_VIP.equals(ShareData.getShareStringData("level")));
    }

    public static void setPower(String power) {
        ShareData.setShareStringData("level", power);
    }

    public static String getStr() {
        return Constant.KEY;
    }

    /**
     * 是否已登录
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(ShareData.getShareStringData("user_id"));
    }

    /**
     * Returns the same answer as isLogin(). When not signed in and toLogin is true, it also opens
     * LoginActivity with request code 1, so the caller's onActivityResult receives the outcome.
     */
    public static boolean isLogin(Activity context, boolean toLogin) {
        boolean isLogin = true;
        if (!isLogin()) {
            if (toLogin) {
                context.startActivityForResult(new Intent(context, LoginActivity.class), 1);
            }
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * 获取用户Id
     */
    public static String getUserId() {
        // Turns a missing or empty id into "".
        return !TextUtils.isEmpty(ShareData.getShareStringData("user_id")) ?
                ShareData.getShareStringData("user_id") : "";
    }

    /**
     * 设置用户昵称
     */
    public static void setUserNickName(String nickName) {
        ShareData.setShareStringData("user_nick", nickName);
    }

    /**
     * 获取用户昵称
     */
    public static String getUserNickName() {
        return ShareData.getShareStringData("user_nick");
    }

    /**
     * 获取用户手机号
     */
    public static String getUserPhone() {
        return ShareData.getShareStringData("user_phone");
    }

    public static String getToken() {
        return ShareData.getShareStringData("token");
    }

    /**
     * 保存分类到本地
     */
    public static void saveCategory(List<Category> list) {
        ShareData.setShareStringData("category", new Gson().toJson(list));
    }

    /**
     * 获取本地分类
     */
    public static List<Category> getCategory() {
        String category = ShareData.getShareStringData("category");
        List<Category> list = new ArrayList<>();
        if (!TextUtils.isEmpty(category)) {
            // The TypeToken keeps the generic List<Category> type so Gson builds Category objects;
            // nothing stored gives an empty list.
            list = new Gson().fromJson(category, new TypeToken<List<Category>>() {
            }.getType());
        }
        return list;
    }

    /**
     * 获取历史数据
     */
    public static String[] getHistoryData() {
        // Entries are stored as ",a,,b,": stripping the first and last character gives "a,,b", and
        // splitting on ",," gives {"a", "b"}.
        String history = ShareData.getShareStringData("history_data");
        String s[];
        if (TextUtils.isEmpty(history)) {
            s = new String[0];
        } else {
            history = history.substring(1, history.length() - 1);
            s = history.split(separator + separator);
        }
        return s;
    }

    /**
     * 保存历史数据
     */
    public static void saveHistoryData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String history = ShareData.getShareStringData("history_data");
        // Wrapping data in commas matches whole entries only, so saving "a" is not skipped because
        // ",ab," exists; an entry already present is neither duplicated nor moved.
        if (!history.contains(separator + data + separator)) {
            history = history + separator + data + separator;
            ShareData.setShareStringData("history_data", history);
        }
    }

    public static void deleteHistoryData() {
        ShareData.setShareStringData("history_data", "");
    }

    /**
     * 获取历史wifi数据
     */
    public static String[] getWifiHistoryData() {
        // Same ",entry," layout and parsing as getHistoryData, kept under its own key.
        String history = ShareData.getShareStringData("wifi_history_data");
        String s[];
        if (TextUtils.isEmpty(history)) {
            s = new String[0];
        } else {
            history = history.substring(1, history.length() - 1);
            s = history.split(separator + separator);
        }
        return s;
    }

    public static void saveWifiHistoryData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String history = ShareData.getShareStringData("wifi_history_data");
        if (!history.contains(separator + data + separator)) {
            history = history + separator + data + separator;
            ShareData.setShareStringData("wifi_history_data", history);
        }
    }

    public static void deleteWifiHistoryData() {
        ShareData.setShareStringData("wifi_history_data", "");
    }

    /**
     * 保存数量到本地
     */
    public static void saveColCount(String count) {
        // Replaces the stored count with the value CommonTools.getCount derives from the text; the
        // add and del methods below change it by increments instead.
        ShareData.setShareIntData("col_count", CommonTools.getCount(count));
    }

    /**
     * 获取数量
     */
    public static int getColCount() {
        return ShareData.getShareIntData("col_count");
    }

    public static void addColCount(Context context) {
        //单次增加
        ShareData.setShareIntData("col_count", ShareData.getShareIntData("col_count") + 1);
        // Single and batch additions log different Umeng events, so the two can be counted apart.
        MobclickAgent.onEvent(context, UmengConstant.COLLECTSONG);
    }

    public static void addColCount(Context context, int count) {
        //多次增加
        ShareData.setShareIntData("col_count", ShareData.getShareIntData("col_count") + count);
        MobclickAgent.onEvent(context, UmengConstant.BATCHCOLLECTSONG);
    }

    public static void delColCount() {
        // Subtracts one from whatever is stored; at 0 the stored value becomes -1.
        ShareData.setShareIntData("col_count", ShareData.getShareIntData("col_count") - 1);
    }

    /**
     * 别名
     */
    public static void rename(String address, String name) {
        // Names are kept per address in ControlShareData rather than ShareData, under "address_"
        // plus the address.
        ControlShareData.setShareStringData("address_" + address, name);
    }

    public static String getName(String address) {
        return ControlShareData.getShareStringData("address_" + address);
    }

    /**
     * 是否默认展开
     */
    public static boolean isDefaultExpand() {
        return ShareData.getShareBooleanData("is_default_expand");
    }

    public static void setIsDefaultExpand(boolean isexpand) {
        ShareData.setShareBooleanData("is_default_expand", isexpand);
    }

    /**
     * 统计当天使用时间，日期变化时清零
     */
    public static void clearTime(Context context) {
        // Compares today's "yyyy-MM-dd" string with the stored one and zeroes the total when they
        // differ; call it before addTime so the total covers only the current day.
        String date_old = (String) SpUtils.get(context, "date", "");
        String date = DateUtil.dateToYMD(System.currentTimeMillis());
        if (!date.equals(date_old)) {
            SpUtils.put(context, "date_time", 0L);
            SpUtils.put(context, "date", date);
        }
    }

    public static void addTime(Context context, long time) {
        // The cast depends on date_time holding a Long; every write in this class stores one,
        // through 0L or a long.
        long dateTime = (Long) SpUtils.get(context, "date_time", 0L);
        dateTime += time;
        SpUtils.put(context, "date_time", dateTime);
    }

    public static String getTime(Context context) {
        long dateTime = (Long) SpUtils.get(context, "date_time", 0L);
        return CommonTools.getCountTime(dateTime);
    }

    /**
     * 无损开关操作
     */
    public static void setOnline() {
        // Flips the stored flag on each call rather than setting a given value.
        ShareData.setShareBooleanData("online_set", !isOnline());
    }

    public static boolean isOnline() {
        return ShareData.getShareBooleanData("online_set");
    }

    public static String getOnlineStr() {
        // Labels the flag: true reads "无损", false reads "标准".
        return ShareData.getShareBooleanData("online_set") ? "无损" : "标准";
    }

    /**
     * 首次目录标记
     */
    public static boolean isFirstMulu() {
        return ShareData.getShareBooleanData("first_mulu");
    }

    public static void setFirstMulu() {
        ShareData.setShareBooleanData("first_mulu", true);
    }
}
