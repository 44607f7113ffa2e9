/*
 * Response body for one zone and its contents: the zone itself, its documents, pagination, and
 * tags whose TagInfo type comes from book.pojo. Each field is preset to an empty object or list,
 * so it is not null when the key is missing.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.book.pojo.TagInfo;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class ZonesDocList extends ResponseBody {
    @Expose public ZonesInfo zones = new ZonesInfo();
    @Expose public List<RecommendSinglesInfo> documents = new ArrayList<>();
    @Expose public PaginationInfo pagination = new PaginationInfo();
    @Expose public List<TagInfo> tags = new ArrayList<>();
}
