/*
 * Static helpers used across the app's screens: caller-tagged console logging, toasts posted to
 * the UI thread, Glide image loading, input validation and text normalization, request-parameter
 * strings, paging and count formatting, permission checks that can open a dialog, and navigation
 * to playback, album and chapter screens. CommonTools keeps no instance state. The state it shares
 * is static: a main-looper Handler, a Gson that honours @Expose, precompiled patterns, and two
 * device-name tables whose order fixes the numbers duJingJiType returns. log reaches e through
 * generateTag, which only works when called exactly two frames below the code being logged.
 */
package com.dorlevel.idujing.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManagerData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.LoginActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.book.BatchDownloadActivity;
import com.dorlevel.idujing.book.ChapterActivity;
import com.dorlevel.idujing.mine.DeviceActivity;
import com.dorlevel.idujing.player.ControlPlayActivity;
import com.dorlevel.idujing.player.PlayActivity;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonTools {
    public static final boolean DEVELOPER_MODE = true;
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    /**
     * Bound to the main looper, so serviceToast can be called from any thread, including service
     * or callback threads, and the Toast is still created on the UI thread.
     */
    public static Handler toastHandler = new Handler(Looper.getMainLooper());
    /**
     * Last segment of the package name, e.g. "com.dorlevel.idujing" gives "idujing"; it is prefixed
     * to every generated log tag.
     */
    private static final String CUSTOMTAGPREFIX = IDuJingApplication.getInstance().getPackageName().substring(IDuJingApplication.getInstance().getPackageName().lastIndexOf(".") + 1);
    public static Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();
    /**
     * Accepts exactly 11 digits: a 1, then one of 3, 5, 6, 7, 8 or 9, then nine more digits.
     * Spaces, a leading plus sign or a country code make the match fail.
     */
    private static final Pattern PHONE = Pattern.compile(
            "^((17[0-9])|(13[0-9])|(16[0-9])|(15[0-9])|(19[0-9])|(18[0-9]))\\d{8}$"); // 验证手机号
    /**
     * Marker looked for by getTextIndex. When both texts contain it, each is cut off just after
     * its last occurrence before the two are compared.
     */
    private static String KEY = "跟读版";
    /**
     * 过滤特殊字符
     */
    private static final Pattern PATTERNBLANK = Pattern.compile("[^\u4E00-\u9FA5,.0-9a-zA-Z]");

    /**
     * Names accepted by isDuJingJi. The first entry must match a name exactly, and the others
     * match as prefixes.
     */
    private static String[] dujingji = new String[]{Constant.IDUDINGNAME, Constant.IDUDINGS21NAME, Constant.IDUDINGL2NAME};
    /**
     * Order matters: duJingJiType returns the 1-based position in this array. For example, the L2
     * name gives 3 and the rugby name gives 4, which isWangZhe and isRugby test for.
     */
    private static String[] alldujingji = new String[]{Constant.IDUDINGNAME, Constant.IDUDINGS21NAME, Constant.IDUDINGL2NAME, Constant.IDUDINGRUGBY, Constant.IDUDINGMINI};

    private static String generateTag() {
        // Index 4 skips getStackTrace, generateTag, log and reaches the code that called log;
        // calling generateTag from any other depth tags the wrong frame. A JVM's trace has one
        // frame fewer, so a thread's own run() may be its last.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StackTraceElement caller = trace[Math.min(4, trace.length - 1)];
        String tag = "%s.%s(L:%d)";
        String callerClazzName = caller.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(CUSTOMTAGPREFIX)) {
            tag = CUSTOMTAGPREFIX + ":" + tag;
        }
        return tag;
    }

    /**
     * 输出日志，标签为调用者的类名、方法名和行号
     *
     * @param msg 日志内容
     */
    public static void log(String msg) {
        // Must stay a direct call from log to generateTag, because generateTag picks the caller
        // frame by a fixed depth.
        e(generateTag(), msg);
    }

    public static void log(String msg, Exception e) {
        // Prints only the exception's message, not its stack trace, and does not go through e, so
        // nothing is saved to the crash file.
        System.out.println(generateTag() + ":" + msg + ":" + e.getMessage());
    }

    /**
     * 当日志内容大于3072时，按3072分段输出
     *
     * @param tag 输出对象
     * @param msg 内容
     */
    public static void e(String tag, String msg) {
        // A null or empty tag or message is dropped silently.
        if (tag == null || tag.length() == 0
                || msg == null || msg.length() == 0)
            return;

        int segmentSize = 3072;
        long length = msg.length();
        // Only messages of up to 3072 characters are also written to the crash-info file. Longer
        // ones go to the console only.
        if (length <= segmentSize) {
            System.out.println(tag + ":" + msg);
            LogUtil.saveCrashInfoFile(tag + ":" + msg + "\n");
        } else {
            // Prints in chunks, for example 7000 characters as 3072, then 3072, then the remaining
            // 856, each with the tag repeated.
            while (msg.length() > segmentSize) {
                String logContent = msg.substring(0, segmentSize);
                msg = msg.substring(segmentSize);
                System.out.println(tag + ":" + logContent);
            }
            System.out.println(tag + ":" + msg);
        }
    }

    /**
     * Returns the text between the last slash and the last dot, so "dir/sub/song.lrc" gives
     * "song". If there is no dot, or the dot comes before the slash, substring throws and the
     * result is null.
     */
    public static String getLrcName(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                int start = text.lastIndexOf("/");
                start += 1;
                int end = text.lastIndexOf(".");
                text = text.substring(start, end);
            } catch (Exception e) {
                text = null;
            }
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Downloads an image with a 6-second connect timeout and decodes it at a sample size of 4,
     * which is a quarter of the width and height (one sixteenth of the pixels). Any failure
     * returns null.
     */
    public static Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            InputStream is = null;
            try {
                URL iconUrl = new URL(url);
                URLConnection conn = iconUrl.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();
                is = conn.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, options));
                bitmap = softRef.get();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed even when decoding fails. A failure during close is ignored
                // so that it cannot hide the result.
                try {
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }


    /**
     * 当前时间戳
     *
     * @return 时间戳
     */
    public static String time() {
        //毫秒转成秒
        Long tsLong = System.currentTimeMillis() / 1000;
        return tsLong.toString();
    }

    /**
     * The context must be an Activity, because it is cast to reach the window manager. The result
     * is rounded up: 3 dip at density 1.5 gives 4.5, which becomes 5 px.
     */
    public static int formatDipToPx(Context context, int dip) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) Math.ceil((dip * dm.density));
    }

    /**
     * 显示Toast
     */
    public static void showToast(final Activity activity, final String word, final long time) {
        // The Handler is created inside this runnable, on the UI thread, so the delayed cancel
        // runs on the main looper. A LENGTH_LONG toast is cut short after time milliseconds.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(activity, word, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                };
                handler.postDelayed(runnable, time);
            }
        });
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the application context and the main-looper handler, so it works from code with no
     * Activity, such as a background thread.
     */
    public static void serviceToast(final String text) {
        toastHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IDuJingApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static void serviceToast(final int strId) {
        toastHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IDuJingApplication.getInstance(), strId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * toast信息
     */
    public static void showToastLong(Context context, String text) {
        // Exceptions from creating or showing the toast are swallowed, so a failed toast never
        // propagates to the caller.
        try {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * toast信息
     */
    public static void showToast(Context context, int stringId) {
        try {
            Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public static int getWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getWindowHeight() {
        WindowManager wm = (WindowManager) IDuJingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public static String getEdtString(EditText et) {
        return et.getText().toString().trim();
    }

    public static String getTvString(TextView tv) {
        return tv.getText().toString().trim();
    }

    /**
     * 判断字符串是否为空，包括null
     */
    public static boolean isEmpty(final String text) {
        // Also treats whitespace-only text and the literal word "null" as empty, for example "
        // null " returns true.
        return null == text || "".equals(text.trim()) || "null".equals(text.trim());
    }

    public static boolean isPhone(String mobiles) {
        Matcher m = PHONE.matcher(mobiles);
        return m.matches();
    }

    public static boolean isEmail(String strEmail) {
        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        // Tests the local pattern, which is never empty, so the result always comes from the regex
        // match below. A null strEmail throws.
        if (TextUtils.isEmpty(strPattern)) {
            return false;
        } else {
            return strEmail.matches(strPattern);
        }
    }

    static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String getTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single most recent task and returns the class name of its top
        // activity.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            return (runningTaskInfos.get(0).topActivity).getClassName();
        } else {
            return "";
        }
    }

    public static String getPath(Context context, Uri uri) {
        String path = null;
        // For content URIs, reads the "_data" column of the first row. A failed query or a missing
        // column leaves the path null. For file URIs, uses the URI path. Any other scheme returns
        // null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetWorkConnected(Context context) {
        // A null context or no active network gives false. Otherwise the result is whether the
        // active network reports that it is available.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void changeSwipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout,
                                                final boolean status) {
        if (swipeRefreshLayout != null) {
            if (status) {
                // Starting the refresh is posted to the view's queue rather than set directly, so
                // it runs on the UI thread after messages already queued for the view. Stopping
                // waits 100 ms.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            } else {
                swipeRefreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 取消刷新
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 100);
            }
        }
    }

    /**
     * 这里是加载图片的
     *
     * @param path 本地路径还是网络路径
     */
    private static void loadImage(Context context, String path, ImageView imageView) {
        try {
            // Caches the original source on disk, encodes as PNG at quality 100, and shows the
            // empty_image drawable both while loading and on error. Exceptions from Glide are
            // swallowed.
            Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 100))
                    .placeholder(R.drawable.empty_image)
                    .error(R.drawable.empty_image)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .animate(R.anim.alphaanim)
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * 这里是加载图片的，占位图和错误图由参数指定
     *
     * @param path 本地路径还是网络路径
     */
    public static void loadImageTwo(Context context, String path, ImageView imageView, int empty) {
        try {
            Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 100))
                    .placeholder(empty)
                    .error(empty)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .animate(R.anim.alphaanim)
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * Paths that do not start with "http" are treated as server-relative and prefixed with the
     * fixed server base. Empty or null paths are passed to Glide unchanged.
     */
    public static void loadImageTag(Context context, String path, ImageView imageView) {
        if (!TextUtils.isEmpty(path)) {
            if (!path.startsWith("http")) {
                path = "https://app.example/" + path;
            }
        }
        loadImage(context, path, imageView);
    }

    /**
     * 加载圆角的图片
     *
     * @param path   本地路径还是网络路径
     * @param radius 圆角大小
     */
    public static void loadRoundImage(Context context, String path, final int radius, ImageView imageView) {
        // Applies the same prefixing as loadImageTag, then GlideRoundTransform rounds the corners
        // with the given radius.
        if (!TextUtils.isEmpty(path)) {
            if (!path.startsWith("http")) {
                path = "https://app.example/" + path;
            }
        }
        try {
            Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, radius))
                    .placeholder(R.drawable.empty_image)
                    .error(R.drawable.empty_image)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .animate(R.anim.alphaanim)
                    .transform(new GlideRoundTransform(context, radius))
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    public static void setSwipe(SwipeRefreshLayout swipe) {
        swipe.setColorSchemeResources(R.color.yellow, R.color.yellow1);
    }

    /**
     * Type "1" opens the album screen and type "2" opens the chapter list. Both pass the document
     * id, and both return false. Type "3" starts no screen and returns whether the user may access
     * the item, showing the VIP dialog when not. Any other type returns false.
     */
    public static boolean bookIntent(Context context, DocumentInfo info) {
        boolean flag = false;
        if ("1".equals(info.type)) {
            context.startActivity(new Intent(context, AlbumItemActivity.class).putExtra("docu_id", info.id));
        } else if ("2".equals(info.type)) {
            context.startActivity(new Intent(context, ChapterActivity.class)
                    .putExtra("name", info.title)
                    .putExtra("docu_id", info.id));
        } else if ("3".equals(info.type)) {
            flag = isHasPower(context, info.display, true);
        }
        return flag;
    }

    public static boolean isHasPower(Context context, String display, boolean isShowHint) {
        boolean flag = false;
        // Only display "0" is restricted, and only while LocalData reports no access right. Any
        // other value, including null, is allowed. A null context suppresses the dialog even when
        // isShowHint is set.
        if ("0".equals(display) && !LocalData.isHasPower()) {
            if (isShowHint && context != null) {
                showVIPHint(context);
            }
        } else {
            flag = true;
        }
        return flag;
    }

    public static int getPowerTextColor(String display) {
        // Passes a null context and no hint, so checking the colour never opens a dialog.
        return isHasPower(null, display, false) ? R.color.main_black : R.color.main_gray;
    }

    public static int getCount(String totalNumber) {
        int count = 0;
        try {
            if (!TextUtils.isEmpty(totalNumber)) {
                // Non-numeric, empty or out-of-int-range text all give 0, because parse failures
                // are swallowed.
                count = Integer.valueOf(totalNumber);
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Rounds up: 25 items with a page size of 10 gives 3 pages, and 20 gives 2. pageSize must not
     * be zero.
     */
    public static int getPageCount(int totalNumber, int pageSize) {
        int pageCount = totalNumber / pageSize;
        if (totalNumber % pageSize != 0) {
            pageCount += 1;
        }
        return pageCount;
    }

    /**
     * Joins values with "&" in their given order, then passes them on together with a copy that
     * has "uid=<id>" in front. For example, {"a=1","b=2"} gives "a=1&b=2" as params.
     */
    public static String sortStringArray(String[] values) {
        String str = "";
        int num = values.length;
        String[] array = new String[]{"uid=" + LocalData.getUserId()};
        if (num == 0) {
            str = sortStringArray(array, "");
        } else {
            String[] arrayToSort = new String[array.length + num];
            System.arraycopy(array, 0, arrayToSort, 0, array.length);
            System.arraycopy(values, 0, arrayToSort, array.length, num);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < num; i++) {
                sb.append("&" + values[i]);
            }
            str = sortStringArray(arrayToSort, sb.toString().substring(1));
        }
        return str;
    }

    /**
     * The combined array is only written to the log; the returned string follows the params order.
     * When logged in, "uid=<id>" is appended, so "a=1&b=2" becomes "a=1&b=2&uid=<id>", and empty
     * params give "uid=<id>". When logged out, params are returned as is, and empty params give
     * "".
     */
    public static String sortStringArray(String[] arrayToSort, String params) {
        String sign = "";
        if (LocalData.isLogin()) {
            int num = arrayToSort.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < num; i++) {
                sb.append("&" + arrayToSort[i]);
            }
            CommonTools.log("排序--" + sb.toString().substring(1));
            if (!TextUtils.isEmpty(params)) {
                sign = params + "&";
            }
            sign += "uid=" + LocalData.getUserId();
        } else {
            if (!TextUtils.isEmpty(params)) {
                sign = params;
            }
        }
        return sign;
    }

    /**
     * Orders "key=value" strings by key alone, so entries with equal keys compare equal whatever
     * their values. Each string must contain "=", otherwise substring throws.
     */
    static class MyComparator implements Comparator<String> {
        @Override
        public int compare(String first, String second) {
            int index1 = first.indexOf("=");
            int index2 = second.indexOf("=");
            String firstKey = first.substring(0, index1);
            String secondKey = second.substring(0, index2);
            int order = firstKey.compareTo(secondKey);
            if (order > 0)
                return 1;
            else if (order < 0)
                return -1;
            return 0;
        }
    }

    /**
     * Keeps everything from the first space onward, including that space: "01 Title" becomes "
     * Title". Text without a space is returned whole.
     */
    public static String getFolderName(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else {
            int n = text.indexOf(" ");
            if (n != -1)
                text = text.substring(n);
        }
        return text;
    }

    /**
     * Removes only the last extension, so "a.b.mp3" becomes "a.b". Null or empty input gives "".
     */
    public static String getSongName(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else {
            int n = text.lastIndexOf(".");
            if (n != -1)
                text = text.substring(0, n);
        }
        return text;
    }

    /**
     * Returns the versionName of this package, or null if the lookup fails.
     */
    public static String getAppInfo(Context context) {
        String versionName = null;
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Normalizes both texts with replaceBlank and returns where the second starts within the
     * first. The result is -1 when either text is empty after normalizing, or when there is no
     * match.
     */
    public static int getTextIndex(String first, String second) {
        if (!TextUtils.isEmpty(first)) {
            first = replaceBlank(first);
        }
        if (!TextUtils.isEmpty(second)) {
            second = replaceBlank(second);
        }
        int n = -1;
        if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
            if (first.contains(KEY) && second.contains(KEY)) {
                first = setTeShuChuLi(first);
                second = setTeShuChuLi(second);
            }
            n = first.indexOf(second);
        }
        return n;
    }

    /**
     * Cuts text just after the last KEY and keeps one trailing comma if the text ended with one,
     * so "xKEYabc," becomes "xKEY," and "xKEYabc" becomes "xKEY".
     */
    private static String setTeShuChuLi(String text) {
        int index = text.lastIndexOf(KEY);
        if (index != -1) {
            if (text.endsWith(","))
                text = text.substring(0, KEY.length() + index) + ",";
            else
                text = text.substring(0, KEY.length() + index);
        }
        return text;
    }

    public static boolean isTextSame(String first, String second) {
        if (!TextUtils.isEmpty(first)) {
            first = replaceBlank(first);
        }
        if (!TextUtils.isEmpty(second)) {
            second = replaceBlank(second);
        }
        // Both texts are normalized with replaceBlank first, so "a b!" and "ab" count as the same.
        // A null first text throws.
        return first.equals(second);
    }

    public static String replaceBlank(String text) {
        Matcher m = PATTERNBLANK.matcher(text);
        return m.replaceAll("");
    }

    /**
     * 获取文件名（带类型）去掉后缀名
     */
    public static String getFileNameNoEx(String filename) {
        // Removes the last extension and keeps any earlier dots. A null or empty name is returned
        // unchanged.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * 获取文件后缀
     */
    public static String getExStr(String text) {
        // Returns the extension including its dot, for example ".mp3". Text without a dot, null or
        // empty text gives "".
        if ((text != null) && (text.length() > 0)) {
            int dot = text.lastIndexOf('.');
            if ((dot > -1) && (dot < (text.length()))) {
                return text.substring(dot, text.length());
            }
        }
        return "";
    }

    public static void recycleIcon(Bitmap mBitmap) {
        // Recycles only on API level 10 or lower, and only when the bitmap is not already
        // recycled. On newer versions this does nothing.
        if (mBitmap != null && !mBitmap.isRecycled() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mBitmap.recycle();
        }
    }

    public static void showContralGif(Context context, ImageView btn, boolean flag) {
        if (flag) {
            // true shows the animated playing GIF, and false loads the static play icon.
            showGif(context, btn, R.drawable.bofang);
        } else {
            Glide.with(context)
                    .load(R.drawable.icon_bofang)
                    .into(btn);
        }
    }

    public static void showGif(Context context, ImageView btn, int res) {
        // The GIF is not disk-cached, so each call decodes it again from the resource.
        Glide.with(context)
                .load(res)
                .asGif()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(btn);
        btn.invalidate();
    }

    public static void unRegisterBroadcastReceiver(Context activity, BroadcastReceiver br) {
        if (br != null) {
            try {
                // Exceptions are swallowed, so unregistering a receiver that was never registered,
                // or was already removed, has no effect.
                activity.unregisterReceiver(br);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds "a" + "wifi" + the Wi-Fi MAC address. Returns null when the address is empty, the
     * literal "null", or its lookup throws.
     */
    public static String getDeviceMac(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("a");
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String wifiMac = info.getMacAddress();
            if (!CommonTools.isEmpty(wifiMac)) {
                sb.append("wifi");
                sb.append(wifiMac);
                return sb.toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void showVIPHint(final Context c) {
        new AlertDialog.Builder(c).setTitle(R.string.hint).setMessage(R.string.vip_hint)
                .setPositiveButton(R.string.toSee, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The positive button sends logged-in users to their device list. Others
                        // get a toast and the login screen. The negative button only closes the
                        // dialog.
                        if (LocalData.isLogin()) {
                            c.startActivity(new Intent(c, DeviceActivity.class));
                        } else {
                            showToast(c, "需要先登录，然后查看我的设备");
                            c.startActivity(new Intent(c, LoginActivity.class));
                        }
                    }
                }).setNegativeButton(R.string.latetosee, null).show();
    }

    public static boolean isLollipop_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void playMusic(Context c, int type) {
        // Type 1 opens the control-style player. Every other value opens the standard player.
        switch (type) {
            case 1:
                c.startActivity(new Intent(c, ControlPlayActivity.class));
                break;
            default:
                c.startActivity(new Intent(c, PlayActivity.class));
                break;
        }
    }

    public static void playAll(Context c, List<DocumentInfo> songList) {
        // A null list throws here. An empty list only shows a toast. Otherwise the list is handed
        // to the application as the current queue, starting at position 0.
        if (songList.size() == 0) {
            showToast(c, "没有可播放的单曲");
        } else {
            IDuJingApplication.getInstance().setCurDocumentInfos(songList, true, 0, "");
        }
    }


    public static boolean isDuJingJi(String name) {
        boolean flag = false;
        if (!TextUtils.isEmpty(name)) {
            // Lowercases the name and removes spaces, then checks the table in order. The first
            // table entry must match exactly, and the others need only be a prefix.
            name = name.toLowerCase().replace(" ", "");
            for (String dujing : dujingji) {
                if (!dujing.equals(Constant.IDUDINGNAME) && name.startsWith(dujing)) {
                    flag = true;
                    break;
                } else if (dujing.equals(name)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public static int duJingJiType(String name) {
        int index = 0;
        if (!TextUtils.isEmpty(name)) {
            name = name.toLowerCase().replace(" ", "");
            int num = alldujingji.length;
            for (int i = 0; i < num; i++) {
                // Uses the same matching as isDuJingJi, but over all five names. It returns 1 to 5
                // for the first match and 0 when nothing matches or the name is empty.
                if (!alldujingji[i].equals(Constant.IDUDINGNAME) && name.startsWith(alldujingji[i])) {
                    index = (i + 1);
                    break;
                } else if (alldujingji[i].equals(name)) {
                    index = (i + 1);
                    break;
                }
            }
        }
        return index;
    }

    public static boolean isWangZhe(int type) {
        return type == 3;
    }

    public static boolean isRugby(int type) {
        return type == 4;
    }

    public static BluzManagerData.MusicEntry getMusicEntry(BluzManagerData.PListEntry info) {
        // Copies the shared descriptive fields one by one into a new entry.
        BluzManagerData.MusicEntry entry = new BluzManagerData.MusicEntry();
        entry.index = info.index;
        entry.mimeType = info.mimeType;
        entry.name = info.name;
        entry.title = info.title;
        entry.artist = info.artist;
        entry.album = info.album;
        entry.genre = info.genre;
        return entry;
    }

    public static void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // 1.0 leaves the whole window opaque, and lower values dim it.
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    public static int setSongMenuImage(boolean isShow) {
        return R.drawable.icon_more_menu;
    }
    public static void selectMusic(Activity context, List<DocumentInfo> songList, String name) {
        if (songList != null && songList.size() != 0) {
            // Uses a plain Gson rather than the shared one, so fields without @Expose are also
            // serialized. The list travels through DataHolder rather than as an Intent extra.
            DataHolder.getInstance().setData(new Gson().toJson(songList));
            context.startActivity(new Intent(context, BatchDownloadActivity.class)
                            .putExtra("name", "")
            );
        } else {
            showToast(context, R.string.no_select_songs);
        }
    }
    public static String getPlayCount(String view) {
        if (!TextUtils.isEmpty(view)) {
            // Only values longer than four characters are shortened, so "9999" stays as it is and
            // "12345" becomes "1.2w".
            if (view.length() > 4) {
                int count = getCount(view);
                view = division(count, 10000) + "w";
            }
        }
        return view;
    }
    /**
     * Formats with one decimal place, so division(12345, 10000) gives "1.2" and division(15000,
     * 10000) gives "1.5".
     */
    public static String division(int dividend,int divisor) {
        float num=(float)dividend/divisor;
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(num);
    }
    /**
     * Shows at most two units: 90 minutes becomes "1小时零30分", and 26 hours becomes "1天零2小时". Spans
     * under a minute show "0分钟", and remainders that round down to zero are left out.
     */
    public static String getCountTime(long span) {
        String str = "";
        if (span <= 0) {
            str = "0分钟";
        } else if (span < DateUtils.HOUR_IN_MILLIS) {
            str = span / DateUtils.MINUTE_IN_MILLIS + "分钟";
        } else if (span < DateUtils.DAY_IN_MILLIS) {
            str = span / DateUtils.HOUR_IN_MILLIS + "小时";
            if ((span % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS > 0) {
                str += "零" + (span % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS + "分";
            }
        } else {
            str = span / DateUtils.DAY_IN_MILLIS + "天";
            if ((span % DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS > 0) {
                str += "零" + (span % DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS + "小时";
            }
        }
        return str;
    }

    /**
     * The RecyclerView must have an item animator that is a SimpleItemAnimator, such as the
     * default one. Otherwise the cast or the calls fail.
     */
    public static void closeDefaultAnimator(RecyclerView rv) {
        rv.getItemAnimator().setAddDuration(0);
        rv.getItemAnimator().setChangeDuration(0);
        rv.getItemAnimator().setMoveDuration(0);
        rv.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    public static void closeHandler(Handler handler) {
        if (handler != null) {
            // Passing null removes every pending callback and message, not just one kind.
            handler.removeCallbacksAndMessages(null);
        }
    }
    public static void closeDialog(Dialog dialog) {
        try {
            // Only dismisses a dialog that is showing. Exceptions from dismissing, for example
            // after its window is gone, are swallowed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
