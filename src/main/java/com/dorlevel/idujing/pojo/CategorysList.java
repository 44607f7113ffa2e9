/*
 * Response body carrying the category list, which is empty rather than null when the key is
 * missing.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class CategorysList extends ResponseBody {
    @Expose public List<CategorysInfo> categorys = new ArrayList<>();
}
