/*
 * Holds one row of an album list: a type from the constants below plus either an AlbumInfo with a
 * first-row marker or a text label with an optional count. getImage picks an icon from the type,
 * and the album and text getters never return null.
 */
package com.dorlevel.idujing.album.pojo;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.cloud.pojo.AlbumInfo;

public class AlbumItem {
    /**
     * Row types; an item built without one stays TOP.
     */
    public static final int TOP = 0;
    public static final int FLAG = 1;
    public static final int RECENTLY_PLAYED = 2;
    public static final int DOWNLOADE_LIST = 3;
    public static final int COLLECTION = 4;
    public static final int ALBUM = 5;
    public AlbumItem() {
    }

    public AlbumItem(AlbumInfo albumInfo,int type,boolean isfirst) {
        this.albumInfo = albumInfo;
        this.type = type;
        this.isfirst = isfirst;
    }
    public AlbumItem(String str,int type) {
        this.text = str;
        this.type = type;
    }
    public AlbumItem(String str,int type,int num) {
        this.text = str;
        this.type = type;
        this.num=num;
    }
    /**
     * Only recently played, download list and collection rows have icons; any other type returns
     * 0.
     */
    public int getImage(){
        int image = 0;
        switch (type){
            case RECENTLY_PLAYED:
                image = R.drawable.icon_recent_play;
                break;
            case DOWNLOADE_LIST:
                image = R.drawable.icon_download_yun;
                break;
            case COLLECTION:
                image = R.drawable.icon_like_menu;
                break;
        }
        return image;
    }
    private String text;
    private int type =TOP;
    private int num = 0;
    private boolean isfirst = false;
    private AlbumInfo albumInfo;

    public AlbumInfo getAlbumInfo() {
        // A missing album gives a fresh empty AlbumInfo on each call, so changes made to it are
        // not kept.
        return albumInfo==null?new AlbumInfo():albumInfo;
    }

    public int getType() {
        return type;
    }

    public String getStr() {
        return text==null?"":text;
    }

    public int getNum() {
        return num;
    }

    public boolean isfirst() {
        return isfirst;
    }
}
