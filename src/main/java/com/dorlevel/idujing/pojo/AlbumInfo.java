/*
 * Gson model of one album; cover is preset to an empty CoverInfo, so it is not null when the key
 * is missing.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;

/**
 * 描述：某一个专辑的信息
 */
public class AlbumInfo {
    @Expose
    public String id;
    @Expose
    public String title;
    @Expose
    public String description;
    @Expose
    public String cover_id;
    @Expose
    public CoverInfo cover = new CoverInfo();
}
