/*
 * Chooses which row binder a tree view uses, based on the type given at construction; the level
 * argument is ignored.
 */
package com.dorlevel.idujing.control.util;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dorlevel.idujing.control.ControlBottomFolderNodeViewBinder;
import com.dorlevel.idujing.widget.treeview.base.BaseNodeViewBinder;
import com.dorlevel.idujing.widget.treeview.base.BaseNodeViewFactory;

public class ControlNodeViewFactory extends BaseNodeViewFactory {

    private int type = 0;
    private Fragment fragment;

    public ControlNodeViewFactory(){}

    public ControlNodeViewFactory(int type,Fragment fragment){
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public BaseNodeViewBinder getNodeViewBinder(View view, int level) {

        BaseNodeViewBinder nodeViewBinder;

        // Type 1 gives the folder-name binder and type 2 the bottom folder binder. Any other
        // value, including the 0 left by the no-argument constructor, gives the folder-and-entry
        // binder, which needs the fragment to be a ControlFragment.
        switch (type){
            case 1:
                nodeViewBinder = new ControlFolderNodeViewBinder(view,fragment);
                break;
            case 2:
                nodeViewBinder = new ControlBottomFolderNodeViewBinder(view, fragment);

                break;
            default:
                nodeViewBinder = new ControlLevelNodeViewBinder(view, fragment);
                break;
        }
        return nodeViewBinder;
    }
}
