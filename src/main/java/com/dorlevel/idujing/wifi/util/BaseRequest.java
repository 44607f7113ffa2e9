/*
 * Collects request parameters in a public map and turns them into one JSON object, using a new
 * Gson on each call.
 */
package com.dorlevel.idujing.wifi.util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest {

    public Map<String, Object> req = new HashMap<String, Object>();

    public BaseRequest() {

    }

    public String getJSONString() {
        return new Gson().toJson(req);
    }
}
