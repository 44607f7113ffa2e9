/*
 * Album record with a name, an id and a cover that is sent through Gson via its @Expose fields and
 * is Serializable. All three fields default to empty strings, and the two-argument constructor
 * leaves cover empty.
 */
package com.dorlevel.idujing.cloud.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.io.Serializable;

@SuppressWarnings("serial")
public class AlbumInfo extends ResponseBody implements Serializable {

    @Expose
    public String album_name = "";

    @Expose
    public String id = "";
    @Expose
    public String cover = "";

    public AlbumInfo() {
    }

    public AlbumInfo(String album_name, String id) {
        this.album_name = album_name;
        this.id = id;
    }

    public AlbumInfo(String album_name, String id, String cover) {
        this.album_name = album_name;
        this.id = id;
        this.cover = cover;
    }


}
