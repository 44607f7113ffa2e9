/*
 * Groups a remote music folder with the playlist entries inside it. The constructor creates an
 * empty list so entries can be added straight away.
 */
package com.dorlevel.idujing.control.pojo;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

public class FolderChapterInfo {

    public FolderChapterInfo(){
        list = new ArrayList<>();
    }

    public BluzManagerData.RemoteMusicFolder folder;

    public List<BluzManagerData.PListEntry> list;//文件夹里的音频

}
