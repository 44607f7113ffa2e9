/*
 * Common reply envelope that Gson fills from the server text; the loader then sets the status code
 * and the request params.
 */
package com.dorlevel.idujing.net;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Base implements Serializable {
    
    private static final long serialVersionUID = -3859826962412135268L;
    @Expose
    public String help = "";
    
    public ClientParams params;
    
    @Expose
    public String code = "";
    @Expose
    public String message = "网络异常，请稍后重试";
    @Expose
    public String count = "";
    @Expose
    public String listid = "";
    @Expose
    public String url = "";
    /**
     * Reads the payload from either an "info" or a "data" key and keeps it as a raw tree for later
     * typed parsing.
     */
    @Expose
    @SerializedName(value = "info", alternate={"data"})
    public JsonElement info;
}
