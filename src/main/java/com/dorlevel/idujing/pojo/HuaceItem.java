/*
 * Response body with two ints and pictures kept as a raw JsonElement, so a pictures value of any
 * JSON shape is accepted.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

public class HuaceItem extends ResponseBody {
    @Expose
    public int type;
    @Expose
    public int index;
    @Expose
    public JsonElement pictures;
}
