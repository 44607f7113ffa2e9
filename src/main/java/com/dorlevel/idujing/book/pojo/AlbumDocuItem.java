/*
 * A DocumentInfo that holds nested AlbumDocuItem children, so album contents form a tree of any
 * depth.
 */
package com.dorlevel.idujing.book.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

/**
  * 专辑下面的所有子文档
 */
public class AlbumDocuItem extends DocumentInfo {

    @Expose
    public List<AlbumDocuItem> _child=new ArrayList<>();
}
