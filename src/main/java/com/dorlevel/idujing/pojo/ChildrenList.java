/*
 * Response body for a page of albums plus its pagination data; both are preset to empty objects
 * when the keys are missing.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class ChildrenList extends ResponseBody{
    @Expose public List<AlbumInfo> albums = new ArrayList<>();
    @Expose public PaginationInfo pagination = new PaginationInfo();
}
