package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;

/**
 * 描述：歌曲信息如 歌曲全路径
 */
public class StandardAudioInfo {
    /**
     * Every field is a string, including size, so it must be parsed before any arithmetic.
     */
    @Expose public String id;  //音频id
    @Expose public String savename;  //音频名字
    @Expose public String ext;
    @Expose public String size; //音频大小
    @Expose public String url;  //音频网络路径
    @Expose public String savepath;  //音频路径
    @Expose public String full_url; //音频全路径
}
