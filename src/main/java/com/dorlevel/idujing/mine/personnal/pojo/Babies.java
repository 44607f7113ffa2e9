/*
 * Gson-exposed child record whose fields default to empty strings; getSex turns code "1" or "2"
 * into a label and anything else into a fallback.
 */
package com.dorlevel.idujing.mine.personnal.pojo;

import com.google.gson.annotations.Expose;

public class Babies {
    @Expose
    public String id   = "";
    @Expose
    public String name = "";
    @Expose
    public String sex  = "";
    @Expose
    public String birthday = "";
    
    public String getSex() {
        return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "未设置";
    }
}
