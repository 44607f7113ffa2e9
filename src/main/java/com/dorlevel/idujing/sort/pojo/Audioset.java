/*
 * A titled group of DocumentInfo entries with a view type string; detail starts as an empty list,
 * not null.
 */
package com.dorlevel.idujing.sort.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

public class Audioset {
    @Expose
    public String id;
    @Expose
    public String title;
    @Expose
    public List<DocumentInfo> detail = new ArrayList<>();
    @Expose
    public String view_type;
}
