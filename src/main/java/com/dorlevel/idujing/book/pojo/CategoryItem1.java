/*
 * Gson response for a category listing like CategoryItem, but its entries are plain DocumentInfo
 * objects and it has no selected tag path.
 */
package com.dorlevel.idujing.book.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem1 extends ResponseBody {

    @Expose
    public String categorycount;
    @Expose
    public List<DocumentInfo> categoryinfo=new ArrayList<>();
}
