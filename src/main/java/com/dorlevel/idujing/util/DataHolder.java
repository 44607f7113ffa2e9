/*
 * One shared instance holds the last string that was set, until it is replaced; a reader gets that
 * string, or null if none was ever set.
 */
package com.dorlevel.idujing.util;

/**
 * 在界面之间传递较大的数据（json），不放进Intent
 */
public class DataHolder {

    private static final DataHolder holder = new DataHolder();

    private String data;

    public static DataHolder getInstance() {
        return holder;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
