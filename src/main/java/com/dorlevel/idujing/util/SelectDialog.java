/*
 * A choice dialog anchored at the bottom of the screen and built in steps. builder must be called
 * first, because it inflates the layout and creates the dialog that every setter, addSelectItem,
 * show and dismiss rely on. Items are appended to a container and report the order they were added
 * in when clicked; the cancel row only dismisses the dialog.
 */
package com.dorlevel.idujing.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.idujing.R;

/**
 * 底部弹出的选择框：标题、若干选项和取消
 */
public class SelectDialog {

    /**
     * Colours for item text; each holds a colour resource id that is resolved when the item is
     * added.
     */
    public enum SelectItemColor {
        Gray(R.color.c2);

        private int color;

        SelectItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSelectItemClickListener {
        /**
         * @param which 选项的序号，从0开始
         */
        void onClick(int which);
    }

    private Activity activity;
    private Dialog dialog;
    private TextView title;
    private LinearLayout items;

    public SelectDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run before any other method, or the title, items and dialog fields are still null.
     */
    public SelectDialog builder() {
        View view = LayoutInflater.from(activity).inflate(R.layout.select_dialog, null);
        title = (TextView) view.findViewById(R.id.select_dialog_title);
        items = (LinearLayout) view.findViewById(R.id.select_dialog_items);
        view.findViewById(R.id.select_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, because window features
        // cannot be requested once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Anchors the window at the bottom and stretches it to full width.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public SelectDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public SelectDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SelectDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public SelectDialog addSelectItem(String text, SelectItemColor color, final OnSelectItemClickListener listener) {
        // The index is the child count before adding, so the first item reports 0, the second 1,
        // and so on.
        final int which = items.getChildCount();
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextSize(16);
        item.setTextColor(ContextCompat.getColor(activity, color.color));
        item.setGravity(Gravity.CENTER);
        // Each row is full width, with its height from CommonTools.formatDipToPx for 48.
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonTools.formatDipToPx(activity, 48)));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(which);
            }
        });
        items.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
