/*
 * One row of the listen list: type selects which field is meaningful. str holds the text of the
 * TOP and COLLECTALBUMFLAG headers, albumInfo is set for ALBUM, documentInfo for COLLECTALBUM, and
 * the unused fields stay null.
 */
package com.dorlevel.idujing.ilisten.pojo;

import com.dorlevel.idujing.cloud.pojo.AlbumInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

/**
 * 我的听专辑item
 */

public class IlistenItem {
    public static final int TOP = 0;
    public static final int COLLECTALBUMFLAG = 1;
    public static final int ALBUM = 2;
    public static final int COLLECTALBUM = 3;
    public String str;
    public AlbumInfo albumInfo;
    public DocumentInfo documentInfo;
    /**
     * The default is TOP, so an item built with the no-arg constructor reads as a header whose
     * text is null.
     */
    public int type = TOP;

    public IlistenItem() {

    }

    public IlistenItem(String str, int type) {
        this.str = str;
        this.type = type;
    }

    public IlistenItem(AlbumInfo albumInfo, int type) {
        this.albumInfo = albumInfo;
        this.type = type;
    }

    public IlistenItem(DocumentInfo documentInfo, int type) {
        this.documentInfo = documentInfo;
        this.type = type;
    }
}
