/*
 * Request body for an album update; the two-argument constructor fills uid by calling
 * LocalData.getUserId() at construction time.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.util.LocalData;

/**
 * 描述：请求服务器更新专辑参数
 */
public class UpdateSubmitInfo {
    @Expose public String uid;
    @Expose public String album_name;
    @Expose public String cover;
    /**
     * The no-argument form leaves all three fields null.
     */
    public UpdateSubmitInfo(){}
    public UpdateSubmitInfo(String album_name, String cover){
        uid = LocalData.getUserId();
        this.album_name=album_name;
        this.cover=cover;
    }
}
