/*
 * Gson-mapped response envelope with a code, a message and untyped info JSON; the field defaults
 * remain when the JSON lacks them.
 */
package com.dorlevel.idujing.wifi.util;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

public class BaseInfo {

    @Expose
    public String code = "999";

    @Expose
    public String message = "网络异常";

    @Expose
    public JsonElement info;

}
