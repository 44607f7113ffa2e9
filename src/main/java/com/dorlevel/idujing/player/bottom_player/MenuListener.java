/*
 * Callbacks for a menu: delete with a view, collect by type, dismiss.
 */
package com.dorlevel.idujing.player.bottom_player;

import android.view.View;

public interface MenuListener {
    void del(View popup);
    void collected(int type);
    void onDismiss();
}
