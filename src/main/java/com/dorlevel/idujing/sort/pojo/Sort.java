/*
 * Reply of the category request; NewListActivity caches and shows its category list.
 */
package com.dorlevel.idujing.sort.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.List;

public class Sort extends ResponseBody {
    @Expose
    public List<Audioset> audioset;
    @Expose
    public List<Category> category;
}
