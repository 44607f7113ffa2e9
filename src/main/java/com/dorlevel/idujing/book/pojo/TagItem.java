/*
 * Gson response describing one tagged item: id, count, cover, status, title and view type. ptags
 * is kept as a raw JsonElement, so any JSON shape is accepted there.
 */
package com.dorlevel.idujing.book.pojo;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

public class TagItem extends ResponseBody {

    @Expose
    public String id;
    @Expose
    public String alistcount;
    @Expose
    public String cover_id;
    @Expose
    public String cover_path;
    @Expose
    public JsonElement ptags;//标签list
    @Expose
    public String status;
    @Expose
    public String title;
    @Expose
    public String view_type;
}
