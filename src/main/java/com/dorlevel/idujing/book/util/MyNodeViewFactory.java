/*
 * Picks the node binder by the type given at construction: 1 gives the wifi binder, 2 the
 * bookshelf binder, 3 the numbered album binder, and anything else, including the default 0, the
 * plain album binder. Each call creates a new binder and stores it, so getBinder returns the most
 * recently created one, or null before the first call.
 */
package com.dorlevel.idujing.book.util;

import android.view.View;

import com.dorlevel.idujing.widget.treeview.base.BaseNodeViewBinder;
import com.dorlevel.idujing.widget.treeview.base.BaseNodeViewFactory;
import com.dorlevel.idujing.wifi.adapter.WifiNodeViewBinder;

public class MyNodeViewFactory extends BaseNodeViewFactory {

    private int type=0;
    private BaseNodeViewBinder binder;

    public MyNodeViewFactory(){
    }
    public MyNodeViewFactory(int type){
        this.type=type;
    }
    @Override
    public BaseNodeViewBinder getNodeViewBinder(View view, int level) {
        switch (type){
            case 1://wifi
                binder=new WifiNodeViewBinder(view);
                break;
            case 2://bookshelf
                binder=new BookNodeViewBinder(view);
                break;
            case 3://专辑详情界面
                binder=new NumLevelNodeViewBinder(view);
                break;
            default://专辑详情界面
                binder=new LevelNodeViewBinder(view);
                break;
        }
        return binder;
    }

    public BaseNodeViewBinder getBinder(){
        return binder;
    }


}
