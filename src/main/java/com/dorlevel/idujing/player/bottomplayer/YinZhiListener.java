/*
 * A single callback that reports a type change with its checked state.
 */
package com.dorlevel.idujing.player.bottomplayer;

public interface YinZhiListener {
    void changeType(boolean ischeck);
}
