/*
 * Shows a centered two-button dialog whose title is a string resource id and whose body is plain
 * text, at 89% of the screen width. The first button only closes the dialog. The second button
 * closes it and then sends the Message given to setMessage to that Message's target handler,
 * letting the caller act on confirmation.
 */
package com.dorlevel.idujing.player.bottomplayer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;

public class HintFragment extends AttachDialogFragment implements View.OnClickListener {

    /**
     * If null, the confirm button only closes the dialog.
     */
    private Message msg;

    /**
     * name must be a string resource id, because it is later passed to setText(int). Both values
     * are stored as Serializable and read back with getInt and getString, which works for a boxed
     * Integer and a String.
     */
    public static HintFragment newIntance(int name, String content) {
        HintFragment intance = new HintFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("name", name);
        bundle.putSerializable("content", content);
        intance.setArguments(bundle);
        return intance;
    }

    public void setMessage(Message msg) {
        this.msg = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置fragment控件位置
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.CENTER;// 居中显示
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
        // These defaults apply only when the fragment has no arguments bundle.
        int name = 0;
        String content = "";
        if (this.getArguments() != null) {
            name = this.getArguments().getInt("name");
            content = this.getArguments().getString("content");
        }
        View view = inflater.inflate(R.layout.quit1, container);
        TextView tvName = (TextView) view.findViewById(R.id.name);
        TextView tvContent = (TextView) view.findViewById(R.id.content);
        tvName.setText(name);
        tvContent.setText(content);
        view.findViewById(R.id.btn1).setOnClickListener(this);
        view.findViewById(R.id.btn2).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();//获得屏幕宽度和高度
        // For example, a 1080-pixel-wide screen gives a 961-pixel dialog.
        int width = (int) (dm.widthPixels * 0.89);
        getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                dismissDialog();
                break;
            case R.id.btn2:
                dismissDialog();
                // The message is sent after the dismiss call, so the caller's handler runs its
                // action on confirmation only.
                if (msg != null) {
                    msg.sendToTarget();
                }
                break;
        }
    }
}
