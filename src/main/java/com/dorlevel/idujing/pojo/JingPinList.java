/*
 * Response body for a page of documents as RecommendSinglesInfo entries, with pagination; both are
 * preset to empty.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class JingPinList extends ResponseBody {
    @Expose public List<RecommendSinglesInfo> documents = new ArrayList<>();
    @Expose public PaginationInfo pagination = new PaginationInfo();
}
