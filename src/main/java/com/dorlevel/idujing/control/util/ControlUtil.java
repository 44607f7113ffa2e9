/*
 * Static, stateless helpers. They map LoopMode constants to an icon resource and a display label,
 * test the playback mode integer against the A2DP (0), card (1) and USB (2) values, and pick a
 * device icon from a name or type number.
 */
package com.dorlevel.idujing.control.util;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.control.pojo.LoopMode;
import com.dorlevel.idujing.util.CommonTools;

public class ControlUtil {

    /**
     * The switch has no default, so an unknown playType keeps the initial value: the same icon as
     * LoopMode.ALL.
     */
    public static int getMusicTypeImage(int playType){
        int controlImage = R.drawable.icon_repeat_all_control;
        switch (playType) {
            case LoopMode.ALL:
                controlImage =  R.drawable.icon_repeat_all_control;
                break;
            case LoopMode.MULUBOFANG:
                controlImage =  R.drawable.icon_mulubofang_control;
                break;
            case LoopMode.MULUXUNHUAN://目录循环
                controlImage =  R.drawable.icon_muluxunhuan_control;
                break;
            case LoopMode.PUTONG:
                controlImage =  R.drawable.icon_putongbofang_control;
                break;
            case LoopMode.SINGLE:
                controlImage =  R.drawable.icon_single_circulation_control;
                break;
        }
        return controlImage;
    }

    /**
     * Unknown playType values fall to the default branch and get the same label as LoopMode.ALL.
     */
    public static String getMusicTypeName(int playType){

        String playName;
        switch (playType) {
            case LoopMode.ALL:
                playName = "\u5168\u90e8\u5faa\u73af";
                break;
            case LoopMode.MULUBOFANG:
                playName = "\u76ee\u5f55\u64ad\u653e";
                break;
            case LoopMode.MULUXUNHUAN://目录循环
                playName = "\u76ee\u5f55\u5faa\u73af";
                break;
            case LoopMode.PUTONG:
                playName = "\u666e\u901a\u6a21\u5f0f";
                break;
            case LoopMode.SINGLE:
                playName = "\u5355\u66f2\u5faa\u73af";
                break;
            default:
                playName = "\u5168\u90e8\u5faa\u73af";
        }
        return playName;
    }

    /**
     * 判断是否为目录循环类型
     */
    public static boolean isMuluType(int mode){
        // True for exactly the two directory-based loop modes and false for all others.
        return mode == LoopMode.MULUBOFANG || mode == LoopMode.MULUXUNHUAN;
    }

    /**
     * 判断是否为卡模式
     */
    public static boolean isCard(int mode){
        // Mode 1 is the value ControlPlayListMoreFragment uses to build its pages from the folder
        // tree.
        return 1==mode;
    }

    /**
     * 判断是否为USB模式
     */
    public static boolean isUsb(int mode){
        // Mode 2 makes ControlPlayListMoreFragment build its pages from the presenter's folder
        // list.
        return 2==mode;
    }

    /**
     * 判断是否为A2DP模式
     */
    public static boolean isA2DP(int mode){
        return mode==0;
    }

    /**
     * 获取独径机图标
     */
    public static int getDujingjiImage(String duJingJiName){

        // Converts the name to a type number through CommonTools, then uses the int overload.
        return getDujingjiImage(CommonTools.duJingJiType(duJingJiName));
    }

    /**
     * 获取独径机图标
     */
    public static int getDujingjiImage(int duJingJiType){
        // Any type other than 3, 4 or 5 keeps this default icon.
        int imageResId=R.drawable.icon_dujingji;
        switch (duJingJiType){
            case 3:
                imageResId=R.drawable.icon_wangzhe;
                break;
            case 4:
                imageResId=R.drawable.icon_rugby;
                break;
            case 5:
                imageResId=R.drawable.icon_mini;
                break;
            default:
                break;
        }

        return imageResId;
    }
}
