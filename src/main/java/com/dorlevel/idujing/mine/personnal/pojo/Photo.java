/*
 * Serializable photo record where only id and path carry @Expose; filePath and fileName default to
 * empty strings.
 */
package com.dorlevel.idujing.mine.personnal.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Photo implements Serializable {
    
    public String filePath = "";
    
    public String fileName = "";

    @Expose
    public String id;
    
    @Expose
    public String path;
}
