/*
 * String constants for one preferences store: its file name plus the keys under which a flow set,
 * the playing id, position and type, and a flag are saved.
 */
package com.dorlevel.idujing.playutil.utils;

public class Constants {

    /**SharedPreferences的文件名*/
    public static final String SP_NAME = "liteplayer";
    public static final String ISLANYAOPEN = "isLanYaOpen";

    /** 播放流的SET集合*/
    public static final String FLOW_SET="flow_set";

    /**播放的ID*/
    public static final String PLAY_ID = "playing_id";

    /**播放的位置*/
    public static final String PLAY_POS = "playing_position";

    /**播放的类型*/
    public static final String PLAY_TYPE = "play_type";

}
