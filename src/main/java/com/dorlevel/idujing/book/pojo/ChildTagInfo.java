/*
 * A child tag with an id and name, filled by Gson or built directly.
 */
package com.dorlevel.idujing.book.pojo;

import com.google.gson.annotations.Expose;

public class ChildTagInfo {
    @Expose
    public String id;
    @Expose
    public String tag_name;
    public ChildTagInfo(){}
    public ChildTagInfo(String id,String name){
        this.id=id;
        this.tag_name=name;
    }
}
