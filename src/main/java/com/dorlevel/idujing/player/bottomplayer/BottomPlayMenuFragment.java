/*
 * Shows a bottom-anchored dialog for one document: its title and album from a server lookup, its
 * audio type, a slider for the music-stream volume, and a time text fed by "nowtime" broadcasts.
 * Network requests post their ResponseBody to a weakly referenced handler as message 1 (file info)
 * or 2 (album list). handleMessage acts on a reply only when its code is "200" and otherwise shows
 * the server message. The add-to-album button needs a login and fetches the album list on first
 * use before opening the album picker. The close_time button reports to the MenuListener and
 * dismisses.
 */
package com.dorlevel.idujing.player.bottomplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.cloud.pojo.AlbumInfo;
import com.dorlevel.idujing.mine.SleepReciver;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;
import com.dorlevel.idujing.player.pojo.FileInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;

import java.lang.ref.WeakReference;
import java.util.List;

public class BottomPlayMenuFragment extends AttachDialogFragment implements View.OnClickListener {
    /**
     * Replaced in onCreateView by the parcelable passed to newIntance; keeps this default only
     * when the fragment has no arguments.
     */
    private DocumentInfo info = new DocumentInfo();
    private MenuListener listener;
    /**
     * Null until a successful myalbum reply arrives; onClick uses null to decide whether to fetch
     * the list or show it directly.
     */
    private List<AlbumInfo> albumList;
    /**
     * Holds the fragment only weakly, so a network reply that is still pending does not keep a
     * closed dialog alive.
     */
    private MyHandler handler = new MyHandler(this);
    private AudioManager am;
    @BindView(R.id.name) TextView name;
    @BindView(R.id.album_name) TextView albumName;
    @BindView(R.id.song_type) TextView songType;
    @BindView(R.id.time) TextView time;
    @BindView(R.id.voice_seekbar) SeekBar voiceSeekbar;//调节声音
    /**
     * Besides the base SleepReciver handling, copies the "nowtime" string extra into the time
     * view; it is registered in onCreateView for that single action.
     */
    private SleepReciver myReciver = new SleepReciver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent != null) {
                String action = intent.getAction();
                if ("nowtime".equals(action)) {
                    time.setText(intent.getStringExtra("nowtime"));
                }
            }
        }
    };

    /**
     * Optional; onClick checks for null before calling del.
     */
    public void setMenuListener(MenuListener l) {
        this.listener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
    }

    /**
     * Puts the document in the arguments bundle under "data", so onCreateView can read it back
     * even when the fragment is re-created from its arguments.
     */
    public static BottomPlayMenuFragment newIntance(DocumentInfo data) {
        BottomPlayMenuFragment intance = new BottomPlayMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intance.setArguments(bundle);
        return intance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is set up before the layout is inflated and returned, because title removal
        // must be requested before content is added.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置fragment控件位置
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;// 显示在底部
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
        if (this.getArguments() != null) {
            info = this.getArguments().getParcelable("data");
        }
        View view = inflater.inflate(R.layout.fragment_bottom_paly_menu, container);
        ButterKnife.bind(this, view);
        // The slider range is the music stream's 0..max volume steps, and it starts at the current
        // step.
        am = (AudioManager) mContext.getSystemService(Service.AUDIO_SERVICE);
        //获得最大音量
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        voiceSeekbar.setMax(maxVolume);

        //获得当前音量
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        voiceSeekbar.setProgress(currentVolume);
        voiceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls made in code, including the one below, re-enter this method
                // with fromUser false, so they do not set the volume a second time.
                if (fromUser) {
                    // Flags 0 changes the volume without showing the system volume panel.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    //更新SeekBar进度
                    int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekBar.setProgress(currentVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        view.findViewById(R.id.add_to_album).setOnClickListener(this);
        view.findViewById(R.id.close_time).setOnClickListener(this);
        // The server lookup starts here; name and albumName are filled only later, when message 1
        // comes back.
        songType.setText("音质：" + info.getAudioType());
        getFileInfo();
        IntentFilter intentf = new IntentFilter();
        intentf.addAction("nowtime");
        //注册Receiver
        mContext.registerReceiver(myReciver, intentf);
        return view;
    }

    @Override
    public void onDestroy() {
        CommonTools.unRegisterBroadcastReceiver(mContext, myReciver);
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width with height wrapping the content; a tap outside the dialog cancels it.
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_to_album:
                // Without a login the dialog simply closes.
                if (!LocalData.isLogin(mContext, true)) {
                    dismissDialog();
                    return;
                }
                // The first tap only starts the fetch, and showAlbum then runs from handleMessage
                // case 2; later taps reuse the cached list.
                if (albumList == null) {
                    myalbum();
                    return;
                }
                showAlbum();
                break;
            case R.id.close_time:
                if (listener != null) {
                    listener.del(v);
                }
                dismissDialog();
                break;
        }
    }

    /**
     * msg.obj is the ResponseBody from NetTask; what 1 and 2 match the obtainMessage codes used in
     * getFileInfo and myalbum. A code other than "200" shows base.message for either request.
     */
    private void handleMessage(Message msg) {
        ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                case 1:
                    // For what 1 the body is a FileInfo, because getFileInfo asks NetTask to parse
                    // FileInfo.class.
                    showInfo((FileInfo) body);
                    break;
                case 2:
                    // The list is cached before showAlbum reads it, so the picker receives this
                    // reply's albums.
                    albumList = body.list;
                    showAlbum();
                    break;
            }
        } else {
            CommonTools.showToast(mContext, body.base.message);
        }
    }

    /**
     * Sends one parameter, docu_id set to the current document id; without a network it shows a
     * toast and the title fields keep their layout text.
     */
    private void getFileInfo() {
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            params.domain = "https://app.audiobook.example/";
            String[] arrayToSort = new String[1];
            arrayToSort[0] = "docu_id=" + info.id;
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Ads/getFileInfo";
            new NetTask(handler.obtainMessage(1), params, FileInfo.class).execution();
        } else {
            CommonTools.showToast(mContext, "请检查您的网络");
        }
    }

    private void myalbum() {
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            params.domain = "https://app.audiobook.example/";
            // This request takes no parameters, so an empty array is passed through the same sort
            // step.
            String[] arrayToSort = new String[0];
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Recommend/myalbum";
            // The Gson TypeToken carries the generic List<AlbumInfo> type, so the reply list is
            // parsed as albums rather than raw maps.
            new NetTask(handler.obtainMessage(2), params,
                    new TypeToken<List<AlbumInfo>>() {
                    }.getType()).execution();
        } else {
            CommonTools.showToast(mContext, "请检查您的网络");
        }
    }

    /**
     * Passes the cached list and the document id; mContext is cast to BaseActivity, so the host
     * must be one.
     */
    private void showAlbum() {
        BottomAlbumFragment albumFragment = BottomAlbumFragment.newIntance(albumList);
        albumFragment.setData(info.id);
        albumFragment.showDialog((BaseActivity) mContext, "albumframent");
    }

    /**
     * Reads fileInfo.album.title, so it relies on the reply including an album.
     */
    private void showInfo(FileInfo fileInfo) {
        name.setText(fileInfo.title);
        albumName.setText("专辑：" + fileInfo.album.title);
    }

    /**
     * Forwards messages only while the fragment is still reachable; after it is collected, replies
     * are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BottomPlayMenuFragment> fragmentRef;

        MyHandler(BottomPlayMenuFragment v) {
            fragmentRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            BottomPlayMenuFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }
}
