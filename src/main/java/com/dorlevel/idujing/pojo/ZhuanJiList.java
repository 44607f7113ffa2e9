/*
 * Response body for a page of albums typed as RecommendSinglesInfo rather than AlbumInfo, with
 * pagination, both preset to empty.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class ZhuanJiList extends ResponseBody {
    @Expose public List<RecommendSinglesInfo> albums = new ArrayList<>();
    @Expose public PaginationInfo pagination = new PaginationInfo();
}
