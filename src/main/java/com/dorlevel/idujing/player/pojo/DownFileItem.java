/*
 * Response body carrying a Gson-exposed list of DownFileInfo entries, empty rather than null by
 * default.
 */
package com.dorlevel.idujing.player.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class DownFileItem extends ResponseBody{
    @Expose
    public List<DownFileInfo> list = new ArrayList<>();
}
