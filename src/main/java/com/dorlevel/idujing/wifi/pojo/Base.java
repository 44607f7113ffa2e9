/*
 * Models a device API reply: errorCode as text and data as a raw Gson JsonElement that the caller
 * parses into its own type.
 */
package com.dorlevel.idujing.wifi.pojo;

import com.google.gson.JsonElement;

/**
 * 国学机接口的返回：errorCode为"0"时成功，data为数据
 */
public class Base {

    private String errorCode;

    private JsonElement data;

    public String getErrorCode() {
        return errorCode;
    }

    public JsonElement getData() {
        return data;
    }
}
