/*
 * Shows a centered, borderless confirmation dialog with a title taken from a string resource and a
 * content string, both passed as arguments. The first button only closes the dialog. The second
 * closes it and then sends an optional Message supplied through setMessage, so the caller decides
 * what confirming does.
 */
package com.dorlevel.idujing.player.bottom_player;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;

public class HintFragment extends AttachDialogFragment implements View.OnClickListener {

    /**
     * Sent to its target only when the second button is pressed; if it is null, confirming just
     * closes the dialog.
     */
    private Message msg;

    public HintFragment() {

    }

    /**
     * name is a string resource id and content is plain text; both are stored as Serializable and
     * read back with getInt and getString.
     */
    public static HintFragment newIntance(int name ,String content) {
        HintFragment intance = new HintFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("name",name);
        bundle.putSerializable("content",content);
        intance.setArguments(bundle);
        return intance;
    }
    public void setMessage(Message msg){
        this.msg = msg;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME,R.style.CustomDatePickerDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title and gives the window a transparent background so only the inflated
        // layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // 设置窗口的背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // 设置窗口无标题
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 赋值属性
        getDialog().getWindow().setAttributes(params);
        // Defaults used when no arguments were set.
        int nameStr = 0;
        String contentStr = "";
        if(getArguments()!=null){
            nameStr =getArguments().getInt("name");
            contentStr = getArguments().getString("content");
        }
        View view = inflater.inflate(R.layout.quit1,container);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView content = (TextView) view.findViewById(R.id.content);
        name.setText(nameStr);
        content.setText(contentStr);
        view.findViewById(R.id.btn1).setOnClickListener(this);
        view.findViewById(R.id.btn2).setOnClickListener(this);
        return view
                ;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The width is set in onStart, once the dialog window exists, to 89 percent of the screen
        // width, so 1080 pixels gives 961.
        int dialogWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels*0.89); // 宽度
        getDialog().getWindow().setLayout(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn1:
                dismiss();
                break;
            case R.id.btn2:
                dismiss();
                // dismiss is called first, so the message is sent while the dialog is already
                // closing.
                if(msg!=null){
                    msg.sendToTarget();
                }
                break;
        }
    }
}
