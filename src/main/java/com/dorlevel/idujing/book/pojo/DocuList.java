/*
 * Gson response carrying a list of DocumentInfo entries and their count as a string, both starting
 * empty rather than null.
 */
package com.dorlevel.idujing.book.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

public class DocuList extends ResponseBody {
    @Expose
    public List<DocumentInfo> docuinfo=new ArrayList<>();
    @Expose
    public String docucount="";
}
