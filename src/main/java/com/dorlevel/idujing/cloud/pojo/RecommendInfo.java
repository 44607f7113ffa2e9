/*
 * Response body grouping four RecommendSinglesInfo lists: recommend_singles, latest_albums,
 * popular_albums and children_albums. Each list starts empty, so a reply without a given key
 * leaves an empty list instead of null.
 */
package com.dorlevel.idujing.cloud.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.pojo.RecommendSinglesInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendInfo extends ResponseBody {

    @Expose
    public List<RecommendSinglesInfo> recommend_singles = new ArrayList<RecommendSinglesInfo>();

    @Expose
    public List<RecommendSinglesInfo> latest_albums = new ArrayList<RecommendSinglesInfo>();
    @Expose
    public List<RecommendSinglesInfo> popular_albums = new ArrayList<RecommendSinglesInfo>();
    @Expose
    public List<RecommendSinglesInfo> children_albums = new ArrayList<RecommendSinglesInfo>();


}
