/*
 * Gson model of a cover image whose fields, including the checksums, are all strings.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述：封面的信息
 */
public class CoverInfo {
    @Expose public String id;
    /**
     * Accepts the JSON key full_url or, as an alternate, full_path; it is always written back as
     * full_url.
     */
    @SerializedName(value = "full_url",alternate = "full_path")
    @Expose public String full_url;
    @Expose public String path;
    @Expose public String url;
    @Expose public String sha1;
    @Expose public String md5;
    @Expose public String status;
    @Expose public String create_time;
}
