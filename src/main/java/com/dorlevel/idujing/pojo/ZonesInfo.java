/*
 * Gson model of one zone with an id, a title, a view_type string, a cover_id and a cover preset to
 * empty.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;

/**
 * 描述：专区的信息
 */
public class ZonesInfo {
    @Expose public String id;
    @Expose public String title;
    @Expose public String view_type;
    @Expose public String cover_id;
    @Expose public CoverInfo cover = new CoverInfo();
}
