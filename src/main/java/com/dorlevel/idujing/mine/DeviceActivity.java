/*
 * Shows the user's bound reading devices and lets each one be unbound after a confirm dialog. load
 * and cancelBind send requests through NetTask with a message of what 0 or 1 from the weakly held
 * handler, and handleMessage turns each reply into either a redrawn list or a toast followed by a
 * reload. The device count decides the member level stored in LocalData: any device means
 * LEVEL_VIP, none means LEVEL_PUTONG, and a power_change broadcast goes out only when that flips
 * the answer of isHasPower.
 */
package com.dorlevel.idujing.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 我的设备：已绑定的读经机，可解除绑定；绑定了设备即为会员
 */
public class DeviceActivity extends BaseActivity {

    @BindView(R.id.list)
    LinearLayout list;
    @BindView(R.id.empty)
    TextView empty;

    /**
     * Every NetTask reply comes back through this handler, which forwards it to handleMessage only
     * while the activity is still reachable.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Kept so a second tap can close the previous confirm dialog and onDestroy can close whichever
     * one is open.
     */
    private AlertDialog alertDialog;

    /**
     * One bound device as parsed from the device list reply; the fields start as empty strings so
     * a missing value shows as blank text.
     */
    public static class Device {
        @Expose
        public String id = "";
        @Expose
        public String name = "";
        @Expose
        public String bind_time = "";
    }

    /**
     * Static, holding the activity through a WeakReference, so a reply that arrives late does not
     * keep a finished activity alive; once it has been collected the message is simply dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DeviceActivity> activityRef;

        MyHandler(DeviceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * what 0 设备列表，1 解除绑定
     */
    private void handleMessage(Message msg) {
        // Hidden first for every reply, success or not, because load and cancelBind both show the
        // progress before sending.
        ProgressUtil.hide();
        ResponseBody body = (ResponseBody) msg.obj;
        // Only code "200" counts as success; any other code shows the server's message whichever
        // request it was.
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                case 0:
                    // body.list is untyped, but the list request is parsed with
                    // TypeToken<List<Device>>, so its elements are Device objects.
                    List<Device> devices = body.list;
                    showDevices(devices);
                    // 会员权限跟随绑定的设备
                    boolean isPower = LocalData.isHasPower();
                    // Example: the last device was unbound, so the reloaded list is empty and the
                    // level drops to LEVEL_PUTONG; if isHasPower now answers differently the
                    // broadcast is sent, and with one device still bound nothing is broadcast.
                    LocalData.setPower(devices.size() > 0 ? LocalData.LEVEL_VIP : LocalData.LEVEL_PUTONG);
                    if (isPower != LocalData.isHasPower()) {
                        sendBroadcast(new Intent("com.dorlevel.idujing.power_change"));
                    }
                    break;
                case 1:
                    CommonTools.showToast(this, body.base.message);
                    // Reloads after an unbind so both the rows and the member level follow the
                    // server's new list.
                    load();
                    break;
            }
        } else {
            CommonTools.showToast(this, body.base.message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        ButterKnife.bind(this);
        setTitleValue("我的设备");
        // The back view and every unbind button share oc; btnOnClick below tells them apart by id.
        findViewById(R.id.back).setOnClickListener(oc);
        load();
    }

    private void showDevices(List<Device> devices) {
        // Old rows are removed first so a reload after an unbind does not append duplicates.
        list.removeAllViews();
        for (Device device : devices) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_device, list, false);
            ((TextView) view.findViewById(R.id.name)).setText(device.name);
            ((TextView) view.findViewById(R.id.time)).setText(device.bind_time);
            View unbind = view.findViewById(R.id.unbind);
            // The Device rides on the button's tag so btnOnClick knows which device to unbind
            // without tracking positions.
            unbind.setTag(device);
            unbind.setOnClickListener(oc);
            list.addView(view);
        }
        // The empty hint is visible only when the list has no devices.
        empty.setVisibility(devices.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.unbind:
                final Device device = (Device) v.getTag();
                // Any dialog still open is closed before a new one is built, so at most one
                // confirm is on screen.
                CommonTools.closeDialog(alertDialog);
                alertDialog = new AlertDialog.Builder(this).setMessage("确定解除绑定“" + device.name + "”吗？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the Device captured when the button was tapped; the
                                // negative button has no listener and only dismisses.
                                cancelBind(device.id);
                            }
                        }).setNegativeButton("取消", null).create();
                alertDialog.show();
                break;
        }
    }

    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            // The device list request carries no parameters, so an empty array is sorted.
            String[] arrayToSort = {};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/DeviceBind/devicelist";
            CommonTools.log(params.toString());
            ProgressUtil.show(this, "");
            // The reply returns as what 0, and the TypeToken makes NetTask fill body.list with
            // Device objects.
            new NetTask(handler.obtainMessage(0), params, new TypeToken<List<Device>>() {
            }.getType()).execution();
        } else {
            // Offline, only a toast is shown: no progress and no request, so handleMessage is
            // never reached.
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void cancelBind(String id) {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            // The only parameter is "id=" followed by the device id from the tapped row.
            String[] arrayToSort = {"id=" + id};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/DeviceBind/cancel_bind";
            CommonTools.log(params.toString());
            ProgressUtil.show(this, "");
            // The reply returns as what 1 and is parsed as a plain ResponseBody, since only its
            // status and message are used.
            new NetTask(handler.obtainMessage(1), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    @Override
    protected void onDestroy() {
        // The handler and the dialog are closed before super.onDestroy so late replies and the
        // dialog window do not outlive the activity.
        CommonTools.closeHandler(handler);
        CommonTools.closeDialog(alertDialog);
        super.onDestroy();
    }
}
