/*
 * Holds one ranking section parsed by Gson: a title, an image URL and its list of documents.
 */
package com.dorlevel.idujing.Range;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.List;

 public class OutName {
    @Expose
    public String title;
    @Expose
    public String imgurl;
    @Expose
    public List<DocumentInfo> list;
}
