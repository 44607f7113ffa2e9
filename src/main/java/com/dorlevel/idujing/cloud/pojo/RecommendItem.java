/*
 * Row model that pairs a label string with a DocumentInfo list and an int type taken from the five
 * constants 0 to 4. The two-argument constructor keeps the empty default list.
 */
package com.dorlevel.idujing.cloud.pojo;

import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendItem {
    public String str;
    /**
     * TOP can be used here before its declaration because it is a static final compile-time
     * constant, so the default type is 0.
     */
    public int type = TOP;
    public List<DocumentInfo> rsList = new ArrayList<DocumentInfo>();


    public static final int TOP = 0;
    public static final int WEININTUIJING = 1;
    public static final int ZUIXINSHANGJIA = 2;
    public static final int REMENZHANJI = 3;
    public static final int MENGXUEJINGDIAN = 4;


    public RecommendItem(String str, int type) {
        this.str = str;
        this.type = type;
    }

    public RecommendItem() {
    }

    public RecommendItem(String str, List<DocumentInfo> rsList, int type) {
        this.str = str;
        this.rsList = rsList;
        this.type = type;
    }
}
