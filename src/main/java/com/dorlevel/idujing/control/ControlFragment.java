/*
 * Drives the Bluetooth side of the device screen: it scans for nearby devices, keeps them as
 * entries with a comma-delimited address index, and pushes a grouped bound/unbound list to the
 * open page. The integer `type` picks one of four child pages (not open, open, folder, chapter),
 * and clicks and back presses step it up or down. When a device connects, it builds a static
 * BluzManager whose ready callback registers listeners; these update static fields such as volume,
 * mode and hotplug flags, then broadcast or post the change. In card or USB mode a music presenter
 * is rebuilt, and it reports loading progress and the playing position back through the
 * RemoteMusicVista callbacks. Connector, manager and presenter are static so other screens reach
 * them through static getters; they are released on disconnect or destroy. A broadcast receiver
 * follows adapter on/off and app actions that disconnect the device and later reconnect it.
 */
package com.dorlevel.idujing.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.MainActivity;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.control.base.AbstractRemoteMusicPresenter;
import com.dorlevel.idujing.control.base.PreferencesHelper;
import com.dorlevel.idujing.control.base.RemoteMusicPresenterImp;
import com.dorlevel.idujing.control.base.RemoteMusicVista;
import com.dorlevel.idujing.control.pojo.BluetoothInfo;
import com.dorlevel.idujing.control.pojo.ChangeInfo;
import com.dorlevel.idujing.control.pojo.DeviceEntry;
import com.dorlevel.idujing.control.util.ControlUtil;
import com.dorlevel.idujing.playutil.utils.SpUtils;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.FragmentUtil;
import com.dorlevel.idujing.util.ProgressUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ControlFragment extends BaseFragment implements RemoteMusicVista {

    /**
     * Set in setData from a bonded entry whose state is SPP_CONNECTED and cleared in
     * onDisconnected; initClick uses it to replay the row click for the connected device.
     */
    public static BluetoothInfo mBluetoothInfo;
    /**
     * True when click receives an empty folderStr; createBluzManager recomputes it from the
     * connected device name. back and showChapter use it to skip or handle the folder level.
     */
    public static boolean isHasfolder = true;
    /**
     * Derived from the connected entry's name in setData; reset to -1 in onDisconnected.
     */
    public static int DUJINGJITYPE = -1;//读经机类型
    /**
     * Both flags are written by the hotplug callbacks and reset to false on disconnect.
     */
    public static boolean isUhostVisibility = false;
    public static boolean isLineinVisibility = false;

    /**
     * Written by onVolumeChanged and reset to 0 on disconnect.
     */
    public static int mVolumeSize = 0;//读经机的音量
    /**
     * True from showLoading until hideLoading, or until a mode other than card/USB arrives; while
     * true, clickFolder shows progress instead of navigating.
     */
    public static boolean isLoadingMusic = false;//是否正在扫描
    /**
     * Written only through setLanYaOpen, which also persists it; isHasCollect returns it once a
     * view has been created.
     */
    public static boolean isLanYaOpen = false;//读经机是否连接
    /**
     * Static, so it stays true for later instances once any view is created; isHasCollect then
     * answers from isLanYaOpen instead of probing the connector.
     */
    private static boolean isCreate = false;
    /**
     * When true, initEntry calls connect() on finding an already connected device; connect()
     * clears it so this happens once.
     */
    private static boolean isFirst = false;

    /**
     * Page indices passed to fragmentUtil.onCheckedChanged; they match the order initView adds the
     * child fragments, and click/back move between them with ++/--, so the order must stay 0..3.
     */
    private final int NOTOPEN = 0;
    private final int OPEN = 1;
    private final int FOLDER = 2;
    private final int CHAPTER = 3;
    private int type = NOTOPEN;
    private AlertDialog mAlertDialog;
    /**
     * One ",address," piece per entry, e.g. two devices give ",A,,B,". findEntry and getEntryState
     * test for the piece before scanning, so it must change only with mDeviceEntries, through
     * addDevice and clearDevice.
     */
    private String addressIndex = "";
    private List<DeviceEntry> mDeviceEntries;
    /**
     * Set by every onFound call; startDiscovery resets it before initEntry, so the list is always
     * cleared on that path.
     */
    private boolean mDiscoveryStarted;
    /**
     * Counts retries for the current failure, capped by MAX_RETRY_TIMES; reset on each discovery
     * and when the cap is hit.
     */
    private int mConnectRetryTimes;
    /**
     * Remembered when a phone or logout broadcast forces a disconnect, and reconnected on the
     * phone_out broadcast.
     */
    private BluetoothDevice phoneDevice;//手机连接的
    private BluetoothOpenFragment bluetoothOpenFragment;
    private BluetoothFolderFragment bluetoothFolderFragment;
    private BluetoothChapterFragment bluetoothChapterFragment;
    private FragmentUtil fragmentUtil;
    /**
     * True between onDiscoveryStarted and onDiscoveryFinished; startDiscovery does nothing while
     * it is set.
     */
    private boolean isRefush = false;
    /**
     * Cleared by the first initClick or by any refresh with the adapter on; while true, refresh
     * with the adapter off does not ask to enable Bluetooth.
     */
    private boolean isFirstCreate = true;
    private String nameStr = "";
    private static final int MAX_RETRY_TIMES = 2;
    private static final String NAME = "idujing";
    private static final int REQUEST_BLUETOOTH_ON = 100;//打开蓝牙
    /**
     * Time of the last refresh that passed the 2-second gate in refresh.
     */
    private long refreshTime = 0;
    /**
     * Latest mode reported by onModeChanged, -1 when nothing is connected; setMode skips sending
     * when the requested mode equals it.
     */
    public static int mMode = -1;
    public static boolean isPlay = false;
    /**
     * One-shot callback fired by the next onModeChanged and then cleared.
     */
    private SelectModeResultListener resultListener;
    /**
     * Index of the playing item from the presenter; -1 means none, and showPlayingFolder then does
     * nothing.
     */
    private int plistPosition = -1;//选中的
    private String folderStr;

    /**
     * These three are static so they outlive a fragment instance and serve the static getters;
     * releaseAll clears them.
     */
    private static BluzManager mBluzManager;
    private static IBluzDevice mBluzConnector;
    private static AbstractRemoteMusicPresenter mRemoteMusicPresenter;
    /**
     * Only used to post connect and disconnect work; its handleMessage forwards through a weak
     * reference.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Returns a fresh fragment on each call; shared state lives in the static fields.
     */
    public static ControlFragment getInstance() {
        return new ControlFragment();
    }

    @Override
    public void onDestroy() {
        CommonTools.unRegisterBroadcastReceiver(mContext, mReceiver);
        if (mBluzConnector != null) {
            mBluzConnector.setOnDiscoveryListener(null);
        }
        releaseAll();
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }

    /**
     * The manager (and its presenter) is released before the device, since both were built on the
     * connector.
     */
    private void releaseAll() {
        releaseManager();
        releaseDevice();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control, container, false);
        isCreate = true;
        isFirst = true;
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * Adds the four child pages in index order 0..3 to match the type constants. It reuses a
     * static connector if one exists, and registers the listeners and receiver only when the
     * factory gives a connector.
     */
    private void initView() {
        fragmentUtil = new FragmentUtil(this, R.id.fragment_base);
        fragmentUtil.addFragment(BluetoothNotOpenFragment.getInstance());
        bluetoothOpenFragment = (BluetoothOpenFragment) fragmentUtil.addFragment(BluetoothOpenFragment.getInstance());
        bluetoothFolderFragment = (BluetoothFolderFragment) fragmentUtil.addFragment(BluetoothFolderFragment.getInstance());
        bluetoothChapterFragment = (BluetoothChapterFragment) fragmentUtil.addFragment(BluetoothChapterFragment.getInstance());
        mDeviceEntries = new ArrayList<>();
        addressIndex = "";
        if (mBluzConnector == null) {
            mBluzConnector = BluzDeviceFactory.getDevice(mContext);
        }
        if (mBluzConnector == null) {
            showNotSupportedDialog();
        } else {
            mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
            mBluzConnector.setOnConnectionListener(mOnConnectionListener);
            mContext.registerReceiver(mReceiver, makeFilter());
            // Starts as not connected; only connect() sets it true.
            setLanYaOpen(false);
            // Passing false skips the settings prompt. With the adapter off, isFirstCreate is
            // still true here, so no enable request is shown.
            refresh(false);
        }
    }

    /**
     * The first call after creation only refreshes and returns false. Later calls replay the row
     * click for the remembered connected device and return true; they return false when there is
     * none.
     */
    public boolean initClick() {
        boolean isClick = false;
        if (isFirstCreate) {
            isFirstCreate = false;
            refresh(false);
        } else {
            if (mBluetoothInfo != null) {
                connectDuJingJi(mBluetoothInfo);
                isClick = true;
            }
        }
        return isClick;
    }

    /**
     * Plays sound 1 and requests mode 1, then acts only on the open page. For a name that
     * isDuJingJi rejects it passes folderStr "1", so click plays instead of navigating; for other
     * names it passes "" plus the reader type, so click moves to the folder page.
     */
    private void connectDuJingJi(BluetoothInfo bluetoothInfo) {
        CommonTools.log("type:" + type);
        CommonTools.playMusic(mContext, 1);
        setMode(1);
        if (type == OPEN) {
            String folderStr = "";
            int readerType = 0;
            if (!CommonTools.isDuJingJi(bluetoothInfo.device.getName())) {
                folderStr = "1";
            } else {
                readerType = CommonTools.duJingJiType(bluetoothInfo.device.getName());
            }

            click(bluetoothInfo.getNameValue(), folderStr, readerType);
        }
    }

    /**
     * Before any view exists, it probes the connector directly. A connected device whose name
     * passes isIDuJing counts, and isFirst is set so initEntry will call connect() once the view
     * is created. After creation it simply returns isLanYaOpen.
     */
    public boolean isHasCollect(Context context) {
        boolean isClick = false;
        if (!isCreate) {
            if (mBluzConnector == null) {
                mBluzConnector = BluzDeviceFactory.getDevice(context);
            }

            if (mBluzConnector != null) {
                BluetoothDevice device = getBluetoothConnectedDevice();
                if (device != null) {
                    if (isIDuJing(device.getName())) {
                        isFirst = true;
                        isClick = true;
                    }

                }
            }

        } else {
            isClick = isLanYaOpen;
        }
        return isClick;
    }


    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            if (device == null) {
                return;
            }
            DeviceEntry entry = findEntry(device);
            if (entry == null) {
                entry = new DeviceEntry(device, state);
                addDevice(entry);
            }
            CommonTools.log("onConnectionStateChanged:" + state + "@" + device.getName());
            // 连接失败或数据通道失败时先重试，状态记为3
            switch (state) {
                case BluzDeviceFactory.ConnectionState.A2DP_FAILURE:
                    state = BluzDeviceFactory.ConnectionState.A2DP_DISCONNECTED;
                    // retry returns false only after MAX_RETRY_TIMES attempts (or never on the
                    // listed models). Only then does the user see a toast, and for an A2DP failure
                    // also the settings dialog.
                    if (!retry(device)) {
                        CommonTools.showToast(mContext, R.string.connection_connect_fail);
                        showSetting();
                    }
                    break;

                case BluzDeviceFactory.ConnectionState.SPP_FAILURE:
                    state = BluzDeviceFactory.ConnectionState.A2DP_DISCONNECTED;
                    if (!retry(device)) {
                        CommonTools.showToast(mContext, R.string.connection_connect_data_fail);
                    }
                    break;

                default:
                    break;
            }
            // The stored state is the mapped one, so a failed device shows as disconnected in the
            // list.
            entry.state = state;

            setData();
        }

        @Override
        public void onDiscoveryStarted() {
            isRefush = true;
            // The open page gets the same flag so it can reflect the scan state.
            bluetoothOpenFragment.isRefush(true);
        }

        @Override
        public void onDiscoveryFinished() {
            isRefush = false;
            bluetoothOpenFragment.isRefush(false);
        }

        @Override
        public void onFound(BluetoothDevice device) {
            if (device != null) {
                if ((findEntry(device) == null) && (device.getName() != null)) {
                    if (isIDuJing(device.getName())) {
                        DeviceEntry entry = new DeviceEntry(device, BluzDeviceFactory.ConnectionState.A2DP_DISCONNECTED);
                        addDevice(entry);
                        setData();
                    }
                }
            }
            mDiscoveryStarted = true;
        }

    };

    /**
     * Persists the flag under the "isLanYaOpen" key as well as in the static field.
     */
    private void setLanYaOpen(boolean flag) {
        isLanYaOpen = flag;
        SpUtils.put(mContext, "isLanYaOpen", flag);
    }

    private void showNotSupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.notice_bluetooth_not_supported);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * type is used directly as the page index. The switch is skipped once the activity is
     * finishing.
     */
    public void changeLayout() {
        if (!mContext.isFinishing()) {
            fragmentUtil.onCheckedChanged(type);
        }
    }

    /**
     * From CHAPTER with no folder level it jumps to OPEN, skipping the folder page. Otherwise it
     * steps down one page, e.g. CHAPTER (3) to FOLDER (2) or OPEN (1) to NOTOPEN (0).
     */
    public void back() {
        if (isHasfolder == false && type == CHAPTER) {
            type = OPEN;
        } else {
            type--;
        }
        changeLayout();
    }

    /**
     * Delegates with reader type 0.
     */
    public void click(String name, String folderStr) {
        CommonTools.log("click:" + name + ":" + folderStr);
        click(name, folderStr, 0);
    }

    /**
     * On the folder page the click opens a chapter. Otherwise an empty folderStr means the item
     * has folders, so it advances one page and, on reaching FOLDER, passes name and readerType; a
     * non-empty folderStr plays sound 1. Example: on OPEN with folderStr "", type becomes 2 and
     * the folder page receives the name.
     */
    public void click(String name, String folderStr, int readerType) {
        nameStr = name;
        CommonTools.log("typetypetypetypetypetypetype:" + name + ":" + folderStr + ":" + type);
        if (type == FOLDER) {
            clickFolder(name, folderStr);
        } else {
            isHasfolder = TextUtils.isEmpty(folderStr);
            CommonTools.log("isHasfolder:" + isHasfolder);
            if (isHasfolder) {
                type++;
                changeLayout();
                if (type == FOLDER) {
                    bluetoothFolderFragment.setName(name, readerType);
                }
            } else {//播放
                CommonTools.playMusic(mContext, 1);
            }

        }
    }

    /**
     * While music is loading it only shows progress. Otherwise it advances to the chapter page
     * only when a presenter exists with at least one folder. The last argument is
     * CommonTools.isTextSame applied to ","+name+"," and folderStr.
     */
    private void clickFolder(String name, String folderStr) {
        if (isLoadingMusic) {
            ProgressUtil.show(mContext, "正在加载...");
        } else {
            if (mRemoteMusicPresenter != null) {
                if (mRemoteMusicPresenter.getAllFolders().size() > 0) {
                    CommonTools.log("folderfolderfolderfolderfolderfolder:" + folderStr);
                    String chapterStr = mRemoteMusicPresenter.getAllFoldersAndSongs(folderStr);
                    type++;
                    changeLayout();
                    bluetoothChapterFragment.setName(name, chapterStr, CommonTools.isTextSame("," + name + ",", folderStr));
                }
            }

        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here also nulls mAlertDialog, so the settings dialog is not left showing
        // while the fragment is paused.
        dismissDialogShowSetting();
    }

    //region connect


    private void startDiscovery() {
        if (!isRefush) {
            mDiscoveryStarted = false;
            mConnectRetryTimes = 0;
            initEntry();
            mBluzConnector.startDiscovery();
        }
    }

    /**
     * With the adapter on, it shows the open page and scans. When visible and nothing is listed,
     * it may prompt for settings first: a refresh more than 2 s after the last accepted one is
     * accepted, and it prompts if that gap was also under 5 s. Example: accepted at 0 s; at 1 s
     * nothing happens; at 3 s the gap is 3 s, so it is accepted and prompts; at 9 s it is accepted
     * without a prompt.
     */
    public void refresh(boolean isVisibility) {
        if (mBluzConnector.isEnabled()) {
            isFirstCreate = false;
            type = OPEN;
            changeLayout();
            if (isVisibility) {
                if (mDeviceEntries.size() == 0) {
                    long interval = System.currentTimeMillis() - refreshTime;
                    if (interval > 2 * 1000) {
                        refreshTime = System.currentTimeMillis();
                        if (interval < 5 * 1000) {
                            showSetting();
                        }
                    }
                }
            }
            startDiscovery();
        } else {
            if (!isFirstCreate) {
                // On this model the adapter is enabled directly and scanning starts, without the
                // system request dialog.
                if (Build.MODEL.contains("SM-N9006")) {
                    mBluzConnector.enable();
                    type = OPEN;
                    changeLayout();
                    startDiscovery();
                } else {
                    // Clears the list and shows the not-open page, then asks the system to enable
                    // Bluetooth; onActivityResult handles the answer.
                    clearDevice();
                    type = NOTOPEN;
                    changeLayout();
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_BLUETOOTH_ON);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted request moves to the open page and scans; a cancel leaves the not-open
        // page showing.
        if (requestCode == REQUEST_BLUETOOTH_ON) {
            if (resultCode == Activity.RESULT_OK) {
                type = OPEN;
                changeLayout();
                startDiscovery();
            }
        }
    }

    /**
     * Returns the stored state of a listed device, matched with equals; for an unlisted device it
     * returns the given default.
     */
    private int getEntryState(BluetoothDevice device, int oldState) {
        int state = oldState;
        if (addressIndex.indexOf("," + device.getAddress() + ",") != -1) {
            for (DeviceEntry info : mDeviceEntries) {
                if (info.device.equals(device)) {
                    state = info.state;
                    break;
                }
            }
        }
        return state;
    }

    /**
     * Adds the connected device with the state getBluetoothConnectedDevice has just put in
     * bluetoothConnectedState. A connected device rejected by isIDuJing returns early, so setData
     * is skipped for that call. When isFirst is set, connect() brings up the manager.
     */
    private void initEntry() {
        if (!mDiscoveryStarted) {
            clearDevice();
        }
        BluetoothDevice deviceConnect = getBluetoothConnectedDevice();

        CommonTools.log("空：" + (deviceConnect == null));
        if (deviceConnect != null) {
            if (findEntry(deviceConnect) == null) {
                if (isIDuJing(deviceConnect.getName())) {
                    DeviceEntry entry = new DeviceEntry(deviceConnect, bluetoothConnectedState);
                    addDevice(entry);
                } else {
                    return;
                }
                if (isFirst) {
                    connect();
                }
            }
        }
        setData();
    }

    public void connect(final BluetoothDevice device) {
        // Runs on the handler's thread; any exception from the connector is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mBluzConnector != null) {
                    try {
                        mBluzConnector.connect(device);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    private void handleMessage(Message msg) {
    }

    /**
     * Holds the fragment weakly, so a pending post does not keep it alive; messages for a
     * collected fragment are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ControlFragment> reference;

        MyHandler(ControlFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ControlFragment fragment = reference.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    public void disconnect() {
        // Posted so the disconnect runs on the handler's thread, like connect(device).
        handler.post(new Runnable() {
            @Override
            public void run() {
                disconnectDevice();
            }
        });
    }

    /**
     * Disconnects only when a device is connected and its name passes isIDuJing; otherwise it
     * returns without action.
     */
    public void disconnectDevice() {
        if (mBluzConnector != null) {
            BluetoothDevice deviceConnect = getBluetoothConnectedDevice();
            if (deviceConnect != null) {
                if (isIDuJing(deviceConnect.getName())) {

                } else {
                    return;
                }
            } else {
                return;
            }
            try {
                mBluzConnector.disconnect(deviceConnect);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * On the two listed models it disconnects at once yet returns true, so the caller shows no
     * toast. Otherwise, with MAX_RETRY_TIMES 2, the first two calls retry and return true; the
     * third resets the count, disconnects and returns false.
     */
    private boolean retry(BluetoothDevice device) {
        boolean isRetry = true;
        if (Build.MODEL.contains("Lenovo S939") || Build.MODEL.contains("Lenovo S898t+")) {//联想S898t+ 联想S939
            mBluzConnector.disconnect(device);
        } else {
            if (mConnectRetryTimes < MAX_RETRY_TIMES) {
                CommonTools.log("retry:" + mConnectRetryTimes);
                mBluzConnector.retry(device);
                mConnectRetryTimes++;
            } else {
                mConnectRetryTimes = 0;
                mBluzConnector.disconnect(device);
                isRetry = false;
            }
        }
        return isRetry;
    }

    private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
        @Override
        public void onConnected(BluetoothDevice device) {
            CommonTools.log("BluetoothDevice----onConnected");

            connect();
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            CommonTools.log("BluetoothDevice---onDisconnected");
            ProgressUtil.hide();
            setLanYaOpen(false);
            mVolumeSize = 0;
            mBluetoothInfo = null;
            DUJINGJITYPE = -1;//读经机类型
            mMode = -1;
            isLineinVisibility = false;
            isUhostVisibility = false;
            setBluzDeviceDisconnected();

            type = OPEN;
            changeLayout();
            mContext.sendBroadcast(new Intent("com.dorlevel.iduing.disconnect"));
            plistPosition=-1;
            folderStr="";
            if (bluetoothFolderFragment != null) {
                bluetoothFolderFragment.resetData();
            }
            if (bluetoothChapterFragment != null) {
                bluetoothChapterFragment.resetData();
            }
        }
    };


    /**
     * Checks the address index first, so a device that is not listed costs no scan. The loop then
     * matches by address string.
     */
    private synchronized DeviceEntry findEntry(BluetoothDevice device) {

        if (addressIndex.indexOf("," + device.getAddress() + ",") != -1) {
            for (DeviceEntry info : mDeviceEntries) {

                if (info.device.getAddress().equals(device.getAddress())) {
                    return info;
                }
            }
        }
        return null;
    }

    private void dismissDialogShowSetting() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * A non-cancelable dialog whose confirm opens the system Bluetooth settings. It is kept in
     * mAlertDialog so onPause and both buttons can dismiss it.
     */
    private void showSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.dialog_show_setting_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialogShowSetting();
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialogShowSetting();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Clears the index and the list together to keep them consistent.
     */
    private void clearDevice() {
        addressIndex = "";
        mDeviceEntries.clear();
    }

    /**
     * Appends to the list and the index together; callers check findEntry first to avoid
     * duplicates.
     */
    private void addDevice(DeviceEntry info) {
        mDeviceEntries.add(info);
        addressIndex += "," + info.device.getAddress() + ",";
    }

    /**
     * Builds [bound header, bonded entries] only if any are bonded, then always [unbound header,
     * other entries]. Example: A bonded and B not give [bound header, A, unbound header, B]. A
     * bonded SPP_CONNECTED entry becomes mBluetoothInfo; if several match, the last one wins.
     */
    private void setData() {
        List<BluetoothInfo> listBind = new ArrayList<>();
        List<BluetoothInfo> listUnBind = new ArrayList<>();
        for (DeviceEntry info : mDeviceEntries) {
            String name = info.device.getName();

            if (isIDuJing(name)) {
                if (info.device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    BluetoothInfo bluetoothInfo = new BluetoothInfo(info.device, BluetoothInfo.BINDITEM, info.state);
                    if (BluzDeviceFactory.ConnectionState.SPP_CONNECTED == info.state) {
                        mBluetoothInfo = bluetoothInfo;
                        DUJINGJITYPE = CommonTools.duJingJiType(mBluetoothInfo.getName());
                    }
                    listBind.add(bluetoothInfo);
                } else {
                    listUnBind.add(new BluetoothInfo(info.device, BluetoothInfo.UNBINDITEM, info.state));
                }
            }
        }

        List<BluetoothInfo> list = new ArrayList<>();
        if (listBind.size() > 0) {
            list.add(new BluetoothInfo(mContext.getString(R.string.bindflag), 0));
            list.addAll(listBind);
        }
        list.add(new BluetoothInfo(mContext.getString(R.string.unbindflag), 0));
        list.addAll(listUnBind);
        bluetoothOpenFragment.setData(list);
    }

    private static boolean isIDuJing(String name) {
        // When CommonTools.isLollipop_MR1() returns false, every name passes, even null. Otherwise
        // the name must start with "idujing", ignoring case, so "IDUJING-01" passes.
        return !CommonTools.isLollipop_MR1() || (!TextUtils.isEmpty(name) && name.toLowerCase().startsWith(NAME));
    }

    /**
     * Adapter state changes plus the three app actions handled by mReceiver.
     */
    private IntentFilter makeFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.dorlevel.idujing.phone");
        filter.addAction("com.dorlevel.idujing.phone_out");
        filter.addAction("com.dorlevel.idujing.loginout");
        return filter;
    }

    /**
     * Side output of getBluetoothConnectedDevice, read by initEntry right after that call.
     */
    private int bluetoothConnectedState = 0;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // A missing extra gives 0, which matches neither STATE_ON nor STATE_OFF,
                        // so it is ignored.
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (state) {
                            case BluetoothAdapter.STATE_ON:
                                // Turning the adapter on only shows the open page; a scan waits
                                // for refresh or initClick.
                                type = OPEN;
                                changeLayout();
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                type = NOTOPEN;
                                changeLayout();
                                // The off state is broadcast as a disconnect, since onDisconnected
                                // may not run.
                                mContext.sendBroadcast(new Intent("com.dorlevel.iduing.disconnect"));
                                break;
                            default:
                                break;
                        }

                        break;
                    case "com.dorlevel.idujing.phone":
                    // Both actions remember the connected device and disconnect it, but only when
                    // Bluetooth is not on the not-open page.
                    case "com.dorlevel.idujing.loginout":
                        if (type != NOTOPEN) {
                            if (mBluzConnector != null) {
                                if (getBluetoothConnectedDevice() != null) {
                                    phoneDevice = getBluetoothConnectedDevice();

                                    disconnect();

                                }
                            }
                        }
                        break;
                    case "com.dorlevel.idujing.phone_out":
                        // Reconnects the remembered device only when nothing is connected now,
                        // then forgets it.
                        if (type != NOTOPEN) {
                            if (mBluzConnector != null) {
                                if (mBluzConnector.getConnectedDevice() == null) {
                                    connect(phoneDevice);
                                    phoneDevice = null;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Clears isFirst so initEntry does not connect again, persists the connected flag, creates the
     * manager and broadcasts the change.
     */
    private void connect() {
        isFirst = false;
        setLanYaOpen(true);
        setBluzDeviceChanged();
        mContext.sendBroadcast(new Intent("com.dorlevel.iduing.connectchange"));
    }
    //endregion

    //region bluzManager

    private void setBluzDeviceChanged() {
        CommonTools.log("setBluzDeviceChanged");
        createBluzManager();

    }

    private void setBluzDeviceDisconnected() {
        CommonTools.log("setBluzDeviceDisconnected");
        releaseManager();
    }

    /**
     * Disconnects the device, detaches the connection listener, releases and nulls the static
     * connector; any exception is ignored.
     */
    private void releaseDevice() {
        CommonTools.log("releaseDevice: ");
        //释放 mConnector
        try {
            if (mBluzConnector != null) {
                disconnectDevice();
                mBluzConnector.setOnConnectionListener(null);
                mBluzConnector.release();
                mBluzConnector = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The presenter is released first because it was built on this manager.
     */
    private void releaseManager() {
        CommonTools.log("releaseManager: ");

        releasePresenter();
        //释放 mBluzManager
        if (mBluzManager != null) {
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
        }

    }

    /**
     * Detaches this view before stopping, so a stopping presenter does not call back here.
     */
    private void releasePresenter() {
        if (mRemoteMusicPresenter != null) {
            mRemoteMusicPresenter.removeVistaListener(this);
            mRemoteMusicPresenter.onStop();
            mRemoteMusicPresenter = null;
        }
    }

    /**
     * Needs a connector, otherwise the manager stays null. isHasfolder is recomputed from the
     * connected name. All listeners are registered in onReady, and only if the manager was not
     * released in between.
     */
    private void createBluzManager() {
        CommonTools.log("createBluzManagercreateBluzManager");
        if (mBluzConnector == null) {
            mBluzManager = null;
            return;
        }

        if (getBluetoothConnectedDevice() != null) {
            isHasfolder = CommonTools.isDuJingJi(getBluetoothConnectedDevice().getName());
            CommonTools.log("isHasfolder:" + isHasfolder);
        } else {
            CommonTools.log("没有连接的蓝牙？？？？？？？？？？");
        }
        CommonTools.log("BluzManagerBluzManagerBluzManager");
        mBluzManager = new BluzManager(mContext, mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                CommonTools.log("BluzManager onReady: ");
                if (mBluzManager != null) {
                    // 设置系统时间
                    mBluzManager.setSystemTime();

                    mBluzManager.setForeground(true);
                    mBluzManager.setOnMessageListener(new BluzManagerData.OnMessageListener() {
                        @Override
                        public void onToast(int id) {
                            // show toast
                            CommonTools.showToast(mContext, id);
                        }

                        @Override
                        public void onDialog(int id, int flags, BluzManagerData.CallbackListener listener) {
                        }


                        @Override
                        public void onCancel() {
                        }
                    });
                    // 设置相关监听
                    mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {

                        @Override
                        public void onEQChanged(int id) {
                        }


                        @Override
                        public void onVolumeChanged(int currentVolume, boolean isMaxVolume) {
                            // Stores the volume statically and broadcasts so screens can read
                            // mVolumeSize.
                            mVolumeSize = currentVolume;
                            //当大小改变的时候更新ui
                            mContext.sendBroadcast(new Intent("com.dorlevel.iduing.change_volume"));

                            CommonTools.log("读经机的音量大小：" + currentVolume + ":" + isMaxVolume);
                        }


                        @Override
                        public void onModeChanged(int modeId) {
                            CommonTools.log("onModeChangedonModeChangedonModeChanged:" + modeId);
                            mMode = modeId;
                            if (ControlUtil.isCard(modeId) || ControlUtil.isUsb(modeId)) {//TF卡或U盘
                                releasePresenter();
                                initInjector();
                                initPresenter();
                                setSong();
                            } else {
                                if (ControlUtil.isA2DP(modeId)) {//蓝牙
                                    mContext.sendBroadcast(new Intent("com.dorlevel.idujing.bluetooth_mode"));
                                }
                                isLoadingMusic = false;
                                ProgressUtil.hide();
                            }
                            mContext.sendBroadcast(new Intent("com.dorlevel.iduing.change_mode"));
                            EventBus.getDefault().post(new ChangeInfo());
                            if (resultListener != null) {
                                resultListener.onResult();
                                resultListener = null;
                            }
                        }


                        @Override
                        public void onBatteryChanged(int batteryLevel, boolean isCharging) {
                        }
                    });

                    // 设置相关监听
                    mBluzManager.setOnDAEChangedListener(new BluzManagerData.OnDAEChangedListener() {

                        @Override
                        public void onDAEModeChanged(int daeId) {
                            CommonTools.log("onDAEModeChanged() called with: " + "daeMode = [" + daeId + "]");
                        }


                        @Override
                        public void onDAEOptionChanged(byte daeOptionId) {
                            CommonTools.log("onDAEOptionChanged() called with: " + "daeOption = [" + daeOptionId + "]");
                        }
                    });
                    // 设置相关监听
                    mBluzManager.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {

                        @Override
                        public void onUhostChanged(boolean isInserted) {
                            CommonTools.log("onUhostChanged:" + isInserted);
                            // The static flag is updated before ChangeInfo is posted, so
                            // subscribers read the new value.
                            isUhostVisibility = isInserted;
                            EventBus.getDefault().post(new ChangeInfo());
                        }


                        @Override
                        public void onLineinChanged(boolean isInserted) {
                            CommonTools.log("onLineinChanged:" + isInserted);
                            isLineinVisibility = isInserted;
                            EventBus.getDefault().post(new ChangeInfo());
                        }


                        @Override
                        public void onCardChanged(boolean isInserted) {
                            CommonTools.log("onCardChanged:" + isInserted);
                        }


                        @Override
                        public void onUSBSoundChanged(boolean isConnected) {
                            CommonTools.log("onUSBSoundChanged:" + isConnected);
                        }
                    });
                }
            }
        });
    }

    private void setSong() {
        if (mRemoteMusicPresenter != null) {
            mRemoteMusicPresenter.getCurrentEntry();
        }
    }

    public static BluzManager getBluzManager() {
        return mBluzManager;
    }

    public static AbstractRemoteMusicPresenter getRemoteMusicPresenter() {
        return mRemoteMusicPresenter;
    }

    /**
     * Builds the presenter from the static manager, so it must run after createBluzManager;
     * initPresenter must follow, since that uses the presenter without a null check.
     */
    public void initInjector() {
        CommonTools.log(":initInjector() called with: ");
        mRemoteMusicPresenter = new RemoteMusicPresenterImp(getContext(), ControlFragment.getBluzManager(), PreferencesHelper.getInstance(IDuJingApplication.getInstance()));
    }

    public void initPresenter() {
        mRemoteMusicPresenter.setVistaListener(this);
        CommonTools.log(":initPresenter() called with: " + "onStart");
        mRemoteMusicPresenter.onStart();
    }
    //endregion bluzManager

    private BluetoothDevice getBluetoothConnectedDevice() {
        BluetoothDevice device;
        if (mBluzConnector == null) {
            device = null;
        } else {
            device = mBluzConnector.getConnectedDevice();
            if (device != null) {
                bluetoothConnectedState = getEntryState(device, BluzDeviceFactory.ConnectionState.SPP_CONNECTED);
            } else {
                device = mBluzConnector.getConnectedA2dpDevice();
                if (device != null) {
                    bluetoothConnectedState = getEntryState(device, BluzDeviceFactory.ConnectionState.A2DP_CONNECTED);
                }
            }
        }
        return device;
    }

    /**
     * Same lookup order as getBluetoothConnectedDevice, but static, returning "" when no connector
     * or device exists.
     */
    public static String getConnectedDeviceAddress() {
        String address;
        if (mBluzConnector == null) {
            address = "";
        } else {
            BluetoothDevice device = mBluzConnector.getConnectedDevice();
            if (device != null) {
                address = device.getAddress();
            } else {
                device = mBluzConnector.getConnectedA2dpDevice();
                if (device != null) {
                    address = device.getAddress();
                } else {
                    address = "";
                }
            }
        }
        return address;
    }


    @Override
    public void showLoading() {
        // Blocks clickFolder navigation until hideLoading or a mode change clears it.
        isLoadingMusic = true;
    }

    @Override
    public void updateLoadingMusic(int current, int max) {
        // Shows e.g. "加载音频：3 / 10" for the third of ten items.
        ProgressUtil.setText(mContext, "加载音频：" + current + " / " + max);
    }

    @Override
    public void updateLoadingFolders(int current, int max) {
        ProgressUtil.setText(mContext, "加载目录：" + current + " / " + max);
    }

    @Override
    public void hideLoading() {
        isLoadingMusic = false;
        ProgressUtil.hide();
    }

    @Override
    public void showCurrentMusicProgress(int position) {
    }

    @Override
    public void showCurrentMusicEntryInfo(BluzManagerData.MusicEntry entry) {
        CommonTools.log("现在播放的音乐:" + entry.toString());
        // The entry's index becomes the selected position used by showPlayingFolder and
        // showChapter.
        plistPosition = entry.index;//当前选中的
    }

    @Override
    public void showCurrentMusicDuration(int duration) {
    }

    @Override
    public void showPlayingFolder(int folderIndex, int fileIndex, String folder, String folderStr) {//这里是文件夹
        CommonTools.log("现在播放的音乐showPlayingFolder:" + folderIndex + ":" + fileIndex + ":" + folderStr);
        plistPosition = fileIndex;//当前选中的
        this.folderStr = folderStr;
        showPlayingFolder();
    }

    /**
     * Forwards only on the FOLDER or CHAPTER page, and only when a position is known.
     */
    public void showPlayingFolder() {//这里是文件夹
        if (plistPosition == -1) {

        } else {
            switch (type) {
                case FOLDER:
                    bluetoothFolderFragment.showPlayingFolder(plistPosition, folderStr);
                    break;
                case CHAPTER:
                    bluetoothChapterFragment.showPlayingFolder(plistPosition, folderStr);
                    break;
            }
        }

    }

    /**
     * Ignored when no presenter exists, i.e. outside card or USB mode.
     */
    public void selectMusic(BluzManagerData.MusicEntry selectEntry, int position) {
        if (mRemoteMusicPresenter != null) {
            mRemoteMusicPresenter.selectMusic(selectEntry,position);
        }
    }


    @Override
    public void showLyric(BluzManagerData.MusicEntry lrcEntry) {
    }

    @Override
    public void updateLyric(int position) {
    }

    @Override
    public void updateLoopChanged(int loopMode) {
    }

    @Override
    public void updateStateChanged(int state)//暂停播放
    {
        CommonTools.log("播放或暂停:" + state);
        isPlay = (state == 1);
        if (ControlUtil.isA2DP(mMode)) {
            isPlay=false;
        }
        ((MainActivity)mContext).changeDujingjiPlayState(isPlay);
        if (bluetoothFolderFragment != null) {
            bluetoothFolderFragment.showImagePlay(isPlay);
        }
        if (bluetoothChapterFragment != null) {
            bluetoothChapterFragment.showImagePlay(isPlay);
        }
    }


    /**
     * Applies only when there is no folder level, a presenter exists and the chapter page is
     * visible. It passes all folders and songs, the last clicked name and the playing position.
     */
    public void showChapter() {
        if (isHasfolder == false) {//章节，进来的
            if (mRemoteMusicPresenter != null) {
                if (bluetoothChapterFragment.isVisible()) {
                    bluetoothChapterFragment.setOnlyChanpterData(mRemoteMusicPresenter.getAllFolders(), mRemoteMusicPresenter.getAllSong(), nameStr, plistPosition);
                }
            }

        }
    }

    @Override
    public void showPList(List<BluzManagerData.PListEntry> entries) {
        CommonTools.log(":showPList() called with: " + "entries = [" + entries + "]");
        showChapter();
    }

    @Override
    public void showRemoteMusicFolders(List<BluzManagerData.RemoteMusicFolder> musicFolderEntries) {
        CommonTools.log(":showRemoteMusicFolders() called with: " + "entries = [" + musicFolderEntries + "]");
    }


    /**
     * Sends the mode only when it differs from mMode and a manager exists; mMode itself changes
     * later, in onModeChanged.
     */
    public void setMode(int mode) {
        if (mode != mMode) {
            if (getBluzManager() != null) {
                getBluzManager().setMode(mode);
            }
        }
    }

    /**
     * The listener is stored even when no command is sent. It then waits for the next
     * onModeChanged, whenever that comes.
     */
    public void setMode(int mode, SelectModeResultListener resultListener) {
        this.resultListener = resultListener;
        setMode(mode);
    }
}
