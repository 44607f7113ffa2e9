/*
 * Gson model of one album with its documents; cover is a plain string here, not a CoverInfo.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：自建专辑的item
 */
public class ZhuanjiItem {
    @Expose public String id;
    @Expose public String album_name;
    @Expose public String cover;
    @Expose public List<RecommendSinglesInfo> documents = new ArrayList<>();
}
