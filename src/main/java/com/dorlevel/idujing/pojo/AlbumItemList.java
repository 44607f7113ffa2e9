/*
 * Response body for one album's detail: the album, its documents as RecommendSinglesInfo entries
 * and a collections count, with the album and list preset to empty.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：专辑点击后的详细专辑的信息 和收藏数
 */
public class AlbumItemList extends ResponseBody {
    @Expose
    public AlbumInfo album = new AlbumInfo();
    @Expose
    public List<RecommendSinglesInfo> documents = new ArrayList<>();
    @Expose
    public int collections;
}
