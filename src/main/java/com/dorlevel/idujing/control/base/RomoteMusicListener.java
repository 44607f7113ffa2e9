/*
 * Callback that receives a music entry to play.
 */
package com.dorlevel.idujing.control.base;

import com.actions.ibluz.manager.BluzManagerData;

public interface RomoteMusicListener {
     void paly(BluzManagerData.MusicEntry info);
}
