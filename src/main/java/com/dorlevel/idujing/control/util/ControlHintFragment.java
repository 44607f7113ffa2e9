/*
 * Shows a centered confirmation dialog whose title and body come from two string resource ids
 * passed to newIntance. Cancel just closes it. Confirm closes it and then sends the Message given
 * through setMessage, so the caller reacts through that message's Handler.
 */
package com.dorlevel.idujing.control.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;

/**
 * 通用的温馨提示
 */

public class ControlHintFragment extends AttachDialogFragment  implements View.OnClickListener{
    /**
     * Optional; when it is null, confirming only closes the dialog.
     */
    private Message msg;
    public static ControlHintFragment newIntance(int name,int content) {
        ControlHintFragment fragment = new ControlHintFragment();
        Bundle bundle = new Bundle();
        // The ids are stored boxed through putSerializable and read back with getInt, which
        // returns the Integer's value.
        bundle.putSerializable("name",name);
        bundle.putSerializable("content",content);
        fragment.setArguments(bundle);
        return fragment;
    }
    public void setMessage(Message msg){
        this.msg = msg;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDatePickerDialog);  //进行样式设置
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();

        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(layoutParams);



        int nameId = 0;
        int contentId = 0;
        if (getArguments() != null) {
             nameId = getArguments().getInt("name");
            contentId = getArguments().getInt("content");

        }

        View view = inflater.inflate(R.layout.control_quit1, container);
        TextView name = (TextView)view.findViewById(R.id.name);
        TextView content = (TextView)view.findViewById(R.id.content);

        // setText with an int treats it as a string resource id, so the values given to newIntance
        // must be valid resource ids.
        name.setText(nameId);
        content.setText(contentId);
        view.findViewById(R.id.btn1).setOnClickListener(this);
        view.findViewById(R.id.btn2).setOnClickListener(this);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Same sizing as the rename dialog: 89% of the screen width, with height WRAP_CONTENT.
        int dialogWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.89);
        getDialog().getWindow().setLayout(dialogWidth, -2/*height*/);
        getDialog().setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn1:
                dismissDialog();
                break;
            case R.id.btn2:
                // The dialog is dismissed before the message is sent, and the message is delivered
                // to the Handler set as its target.
                dismissDialog();
                if (msg!=null) {
                    msg.sendToTarget();
                }
                break;
        }
    }
}
