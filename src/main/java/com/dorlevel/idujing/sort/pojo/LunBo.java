/*
 * Describes one item as a reply body: audio, lyric and cover paths, a link, and strings for
 * display, extension, image id and type.
 */
package com.dorlevel.idujing.sort.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

public class LunBo extends ResponseBody {
    @Expose
    public String audio_lrc;
    @Expose
    public String audio_path;
    @Expose
    public String cover_path;
    @Expose
    public String display;
    @Expose
    public String docu_id;
    @Expose
    public String ext;
    @Expose
    public String img_id;
    @Expose
    public String link_url;
    @Expose
    public String title;
    @Expose
    public String type;
}
