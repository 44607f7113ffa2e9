/*
 * Gson model of one category: an id, a title and a cover preset to empty.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;

public class CategorysInfo {

    @Expose
    public CoverInfo cover = new CoverInfo();
    @Expose
    public String id;
    @Expose
    public String title;
}
