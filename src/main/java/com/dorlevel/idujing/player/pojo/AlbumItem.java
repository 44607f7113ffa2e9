/*
 * Gson-exposed, serializable album record whose three string fields default to empty strings.
 */
package com.dorlevel.idujing.player.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AlbumItem implements Serializable{
    @Expose
    public String id = "";
    @Expose
    public String title = "";
    @Expose
    public String display = "";
}
