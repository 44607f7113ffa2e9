/*
 * Shows a titleless dialog-style screen asking the user to enable Wi-Fi and join the same network
 * segment as the reading device. Its single button opens the system Wi-Fi settings and closes the
 * dialog.
 */
package com.dorlevel.idujing.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseCommonActivity;
import com.dorlevel.idujing.util.AbstractNoFastClickListener;

/**
 * wifi弹框
 */
public class WifiDialogActivity extends BaseCommonActivity {

    /**
     * Click handler for the dialog button; it is public so it can be reached from outside the
     * class.
     */
    public Onclick oc = new Onclick();
    @BindView(R.id.dialog_content)
    TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; calling it later
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);
        ButterKnife.bind(this);
        // Registers this activity with IDuJingApplication; the matching remove is in onDestroy.
        IDuJingApplication.add(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        IDuJingApplication.remove(this);
        super.onDestroy();
    }

    private void initView() {

        content.setText("请开启wifi，并确保与爱读经智能读经机连接同一个网段");
        findViewById(R.id.dialog_btn).setOnClickListener(oc);

    }

    class Onclick extends AbstractNoFastClickListener {

        @Override
        public void click(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn:
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // The new-task flag starts Settings as its own task. finish() then closes this
                    // dialog so it is not left under the settings screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }
}
