/*
 * Callbacks from a play list: play or delete at a position, change type.
 */
package com.dorlevel.idujing.player.bottom_player;

public interface PlayListener {
    void paly(int position);
    void delSong(int position);
    void changeType();
}
