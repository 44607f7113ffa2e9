/*
 * Describes a downloadable file as Gson-exposed strings and can be filled from a DownloadDbEntity
 * row. size holds a number as text, which getSize formats for display and getSizeValue returns as
 * a double.
 */
package com.dorlevel.idujing.player.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.player.downmusic.DownloadDbEntity;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.DataCleanManager;

import java.io.Serializable;

public class DownFileInfo implements Serializable{
    @Expose
    public String type = "";
    @Expose
    public String id = "";
    @Expose
    public String size = "";
    @Expose
    public String ext = "";
    @Expose
    public String url = "";

    public String docu_id = "";

    public DownFileInfo() {
    }

    public DownFileInfo(DownloadDbEntity info) {
        id = info.getDownloadId();
        size = info.getTotalSize() + "";
        // Removes every dot from the extension string returned by CommonTools.getExStr.
        ext = CommonTools.getExStr(info.getFileName()).replace(".","");
        url = info.getUrl();
        docu_id = info.getSongId();
    }

    /**
     * An empty size counts as 0; non-numeric text makes Double.valueOf throw
     * NumberFormatException.
     */
    public String getSize(){
        double value = 0;
        if(!TextUtils.isEmpty(size)){
            value = Double.valueOf(size);
        }
        return DataCleanManager.getFormatSize(value);
    }
    public double getSizeValue(){
        double value = 0;
        if(!TextUtils.isEmpty(size)){
            value = Double.valueOf(size);
        }
        return value;
    }
}
