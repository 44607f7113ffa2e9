/*
 * Integer codes for playback loop modes; UNKNOWN is -1, outside the range of the other codes.
 */
package com.dorlevel.idujing.control.pojo;

public class LoopMode {

    public static final int UNKNOWN = -1;
    //全部播放
    public static final int ALL = 0;
    //单曲播放
    public static final int SINGLE = 1;
    //目录循环
    public static final int MULUXUNHUAN = 2;
    //普通播放
    public static final int PUTONG = 4;
    //目录播放
    public static final int MULUBOFANG = 5;


}
