/*
 * Callbacks for a bottom menu's delete, collect and dismiss events.
 */
package com.dorlevel.idujing.player.bottomplayer;

import android.view.View;

public interface MenuListener {

    void del(View view);

    void collected(int type, int num);

    void onDismiss();
}
