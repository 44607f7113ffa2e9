/*
 * Gson response for a category listing: a count string, the tag path that was selected, and the
 * first-level CategoryInfo entries.
 */
package com.dorlevel.idujing.book.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem extends ResponseBody {

    @Expose
    public String categorycount;
    @Expose
    public String catepath;//当前点击的标签
    @Expose
    public List<CategoryInfo> categoryinfo=new ArrayList<>();//一级列表
}
