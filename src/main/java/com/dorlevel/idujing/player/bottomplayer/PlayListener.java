/*
 * Callbacks from the playlist dialog to play, retype or delete.
 */
package com.dorlevel.idujing.player.bottomplayer;

public interface PlayListener {
    void paly(int postion);

    void changeType();

    void delSong(int position);
}
