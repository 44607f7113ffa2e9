/*
 * Describes one request: NetTask posts to domain plus url, POST by default, sending params. domain
 * defaults to Constant.WEB_DOMAIN, isRestFul and isJsonType flag the Rbapi style and a JSON body,
 * and toString lists every field for logging.
 */
package com.dorlevel.idujing.net;

import com.dorlevel.idujing.util.Constant;

import java.io.Serializable;

/**
 * 一次请求的描述：地址为domain + url，POST/PUT时发送params
 */
public class ClientParams implements Serializable {

    private static final long serialVersionUID = 1L;

    public String domain = Constant.WEB_DOMAIN;

    public String url = "";

    /**
     * In DeviceActivity this string comes from CommonTools.sortStringArray of "key=value" entries.
     */
    public String params = "";

    public String http_method = "POST";

    // Rbapi接口
    public boolean isRestFul;

    // params为json
    public boolean isJsonType;

    @Override
    public String toString() {
        return "ClientParams{domain=" + domain + ", url=" + url + ", params=" + params
                + ", http_method=" + http_method + ", isRestFul=" + isRestFul
                + ", isJsonType=" + isJsonType + "}";
    }
}
