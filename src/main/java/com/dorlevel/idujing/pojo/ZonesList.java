/*
 * Response body listing zones as ZonesInfo entries; the list is empty rather than null when the
 * key is missing.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class ZonesList extends ResponseBody {
    @Expose public List<ZonesInfo> zones = new ArrayList<>();
}
