/*
 * Shows a centered, untitled rename dialog with a text field and two buttons, and reports back
 * through a ControlListener. The listener is set with setMenuListener. It receives the entered
 * name through rename, and onDismiss whenever the dialog closes, whether by a button or by a touch
 * outside.
 */
package com.dorlevel.idujing.control.util;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;
import com.dorlevel.idujing.util.CommonTools;

public class BottomRenameFragment extends AttachDialogFragment implements  View.OnClickListener {

  @BindView(R.id.et)
  EditText et;
  private ControlListener listener;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style is set in onCreate because it must be in place before the dialog is created.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDatePickerDialog);  //进行样式设置
  }

  public static BottomRenameFragment newIntance() {
    return new BottomRenameFragment();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();

    layoutParams.gravity = Gravity.CENTER;
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setAttributes(layoutParams);

    View view = inflater.inflate(R.layout.dialog_bluetooth_rename, container);
     ButterKnife.bind(this,view);
    view.findViewById(R.id.btn1).setOnClickListener(this);
    view.findViewById(R.id.btn2).setOnClickListener(this);



    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // The null check lets the dialog close without a listener having been set.
    if (listener!=null)
    {
      listener.onDismiss();
    }
  }

  @Override
  public void onStart() {
    super.onStart();


    // The width is 89% of the screen width, so 1080 px gives 961 px. The height of -2 is
    // WRAP_CONTENT.
    int dialogWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.89);
    getDialog().getWindow().setLayout(dialogWidth, -2/*height*/);
    getDialog().setCanceledOnTouchOutside(true);
  }



  public void setMenuListener(ControlListener listener){
    this.listener = listener;
  }

  @Override public void onClick(View v) {
    // btn1 only closes the dialog; btn2 checks the name before using it.
    switch (v.getId()){
      case R.id.btn1:
        dismissDialog();
        break;
      case R.id.btn2:
        String str = CommonTools.getEdtString(et);
        // An empty entry shows a toast and returns, leaving the dialog open for another try.
        if (TextUtils.isEmpty(str))
        {
          CommonTools.showToast(mContext,"请输入名称");
          return;
        }

        // rename is called without a null check, so setMenuListener must be called before this
        // button can be pressed.
        listener.rename(str);
        dismissDialog();
        break;
    }

  }
}
