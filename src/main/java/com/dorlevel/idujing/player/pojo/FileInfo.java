/*
 * Response body describing one audio file and its album, whose size text is formatted for display.
 */
package com.dorlevel.idujing.player.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.DataCleanManager;

import java.io.Serializable;

public class FileInfo extends ResponseBody implements Serializable{
    @Expose
    public String title;
    @Expose
    public String author = "";
    @Expose
    public String audio_time = "";
    @Expose
    public String mini_audio = "";
    @Expose
    public String ext = "";
    @Expose
    public String size = "";
    @Expose
    public AlbumItem album = new AlbumItem();

    /**
     * An empty size formats as 0; text that is not a number makes Double.valueOf throw.
     */
    public String getSize(){
        double value = 0;
        if(!TextUtils.isEmpty(size)){
            value = Double.valueOf(size);
        }
        return DataCleanManager.getFormatSize(value);
    }
    /**
     * Ignores the mini_audio field and always returns the fixed quality label.
     */
    public String getMini_audio(){
        return "标准音质";
    }
}
