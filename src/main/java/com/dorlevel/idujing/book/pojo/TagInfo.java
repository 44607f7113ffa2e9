/*
 * A tag with id and name plus its child tags, which Gson reads from either a childtags or a
 * children key.
 */
package com.dorlevel.idujing.book.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TagInfo {

    @Expose
    public String id;
    @Expose
    public String tag_name;
    @Expose
    @SerializedName(value = "childtags", alternate = {"children"})
    public List<ChildTagInfo> childtags=new ArrayList<>();

}
