/*
 * Gson response for one album: the album's own DocumentInfo, plus the child items listed under it,
 * which may themselves nest.
 */
package com.dorlevel.idujing.book.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

/**
  * 专辑下面的所有子文档
 */
public class AlbumDocuInfo extends ResponseBody {
    @Expose
    public DocumentInfo docuinfo;//当前专辑信息
    @Expose
    public List<AlbumDocuItem> list=new ArrayList<>();
}
