/*
 * Wraps an id, a docu_id and a DocumentInfo. The getters never return null: they give an empty
 * string, or a new empty DocumentInfo each call, when Gson left a field unset.
 */
package com.dorlevel.idujing.book.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

public class DocumentItem {
    @Expose
    private String id;//""
    @Expose
    private String docu_id;//""
    @Expose
    private DocumentInfo documentinfo;//{}

    public String getId() {
        return id==null?"":id;
    }

    public String getDocu_id() {
        return docu_id==null?"":docu_id;
    }

    public DocumentInfo getDocumentinfo() {
        return documentinfo==null?new DocumentInfo():documentinfo;
    }
}
