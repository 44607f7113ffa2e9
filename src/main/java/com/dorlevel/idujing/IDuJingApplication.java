/*
 * Keeps the single Application instance and some app-wide static state: the screen width and a
 * stack of open activities that screens register with add and remove. The stack answers whether a
 * given activity or class name is on top. It also lets callers finish every screen, or all but
 * MainActivity, and finishProgram additionally stops PlayService. setCurDocumentInfos builds the
 * play queue: it filters songs by power, finds the start index, replaces the saved play list and
 * opens the player.
 */
package com.dorlevel.idujing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayService;
import com.dorlevel.idujing.playutil.service.PlayerUtil;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.ControlShareData;
import com.dorlevel.idujing.util.ShareData;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存实例、初始化偏好设置和推送，记录打开的界面，设置当前播放列表
 */
public class IDuJingApplication extends Application {

    /**
     * Set in onCreate; it is null before the application has been created.
     */
    private static IDuJingApplication instance;
    // 屏幕宽度(px)
    public static int sScreenWidth;
    // 打开的界面，最后一个在最上面
    private static List<Activity> activities = new ArrayList<>();

    public static IDuJingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // CommonTools的静态初始化要用到实例，所以最先设置
        instance = this;
        super.onCreate();
        ShareData.init(this);
        ControlShareData.init(this);
        sScreenWidth = getResources().getDisplayMetrics().widthPixels;
        JPushInterface.init(this);
    }

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static boolean isActivityTop(Activity activity) {
        // "Top" means the last entry, so add must be called in opening order; an empty stack has
        // no top.
        return !activities.isEmpty() && activities.get(activities.size() - 1) == activity;
    }

    /**
     * @param name 包名之后的类名，如"player.PlayActivity"
     */
    public static boolean isActivityTop(String name) {
        // Compares full class names. For example, "player.PlayActivity" is matched against
        // Constant.PACKAGE followed by ".player.PlayActivity".
        return !activities.isEmpty() && (Constant.PACKAGE + "." + name)
                .equals(activities.get(activities.size() - 1).getClass().getName());
    }

    /**
     * 退出程序：关闭所有界面并停止播放服务
     */
    public static void finishProgram() {
        finishAllActivities();
        instance.stopService(new Intent(instance, PlayService.class));
    }

    /**
     * 停止播放器，关闭除首页以外的所有界面
     */
    public static void finishAllButMain() {
        if (PlayerUtil.isPlaying()) {
            PlayerUtil.pause();
        }
        // Walks a copy, so the stack may change while activities finish.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有界面，包括首页
     */
    public static void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * 把list设为播放列表并从id所在的位置(id为空时从position)开始播放
     *
     * @param isCheckPower 为true时去掉没有权限收听的单曲
     */
    public void setCurDocumentInfos(List<DocumentInfo> list, boolean isCheckPower, int position, String id) {
        List<DocumentInfo> playList = new ArrayList<>();
        for (DocumentInfo info : list) {
            if (!isCheckPower || CommonTools.isHasPower(null, info.display, false)) {
                playList.add(info);
            }
        }
        // The id wins over position, and position indexes the filtered list. For example, five
        // songs with the 2nd and 4th dropped leave three, and the id of the 5th gives position 2.
        // If the id isn't found, the passed position is kept.
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < playList.size(); i++) {
                if (id.equals(playList.get(i).id)) {
                    position = i;
                    break;
                }
            }
        }
        // The saved play list is cleared and rewritten with the filtered songs before the player
        // opens them.
        SongLoader.delPlayList(this, "");
        SongLoader.addPlayList(this, playList);
        PlayerUtil.open(playList, position);
    }

    /**
     * 按权限重新设置保存的播放列表
     */
    public void setCurDocumentInfos(int position, String id) {
        // Rebuilds the queue from the saved list with the power check turned on.
        setCurDocumentInfos(SongLoader.getPlayList(this), true, position, id);
    }
}
