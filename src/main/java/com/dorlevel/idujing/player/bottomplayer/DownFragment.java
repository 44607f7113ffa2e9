/*
 * Bottom dialog that lists the files one track can be downloaded as and starts the download the
 * user picks. newIntance stores the file list and track id. onCreateView turns each file into a
 * label of quality, size and extension. A tap stamps the track id on the chosen file. If SongStore
 * already holds the track, the download starts at once. Otherwise the track's details are fetched
 * first; handleMessage saves them through SongLoader and then starts the download. down() closes
 * the dialog after starting.
 */
package com.dorlevel.idujing.player.bottomplayer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.book.pojo.AlbumDocuInfo;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;
import com.dorlevel.idujing.player.pojo.DownFileInfo;
import com.dorlevel.idujing.player.provider.SongStore;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ProgressUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载：列出该曲目可下载的文件（Api/GetFile/file_info），选一个下载
 */
public class DownFragment extends AttachDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<DownFileInfo> list = new ArrayList<>();
    /**
     * Stays "" until onCreateView reads docu_id from the arguments.
     */
    private String docuId = "";
    /**
     * The file picked by the last tap. It is kept across the details request so handleMessage can
     * still download it.
     */
    private DownFileInfo downInfo;
    private MyHandler handler = new MyHandler(this);

    public static DownFragment newIntance(List<DownFileInfo> list, String docuId) {
        DownFragment intance = new DownFragment();
        Bundle bundle = new Bundle();
        // list must not be null, because copying a null list throws NullPointerException. The
        // ArrayList copy makes the value Serializable.
        bundle.putSerializable("data", new ArrayList<>(list));
        bundle.putString("docu_id", docuId);
        intance.setArguments(bundle);
        return intance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;// 显示在底部
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes(params);
        if (getArguments() != null) {
            list = (List<DownFileInfo>) getArguments().getSerializable("data");
            docuId = getArguments().getString("docu_id");
        }
        View view = inflater.inflate(R.layout.fragment_down_file, container);
        List<String> names = new ArrayList<>();
        for (DownFileInfo info : list) {
            // For example, type "1" with ext "flac" gives "无损音质", two spaces, the size, two
            // spaces, then "flac". Any other type is labeled 标准音质.
            names.add(("1".equals(info.type) ? "无损音质" : "标准音质") + "  " + info.getSize() + "  " + info.ext);
        }
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_bottom_album, R.id.name, names));
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismissDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        downInfo = list.get(position);
        // The track id is stamped on the file because Down.downMusic receives only downInfo.
        downInfo.docu_id = docuId;
        // 下载列表从SongStore读取曲目信息，没有时先取来保存
        if (SongStore.getInstance(mContext).isExist(docuId)) {
            down();
        } else {
            getDocumentInfo();
        }
    }

    private void down() {
        // Starts the download, shows the downloading hint and closes the dialog, in that order.
        Down.downMusic(mContext, downInfo);
        CommonTools.showToast(mContext, R.string.downing_hint);
        dismissDialog();
    }

    private void handleMessage(Message msg) {
        ProgressUtil.hide();
        ResponseBody body = (ResponseBody) msg.obj;
        // Success needs an AlbumDocuInfo reply with non-null docuinfo. Otherwise the server
        // message is shown, nothing is downloaded, and the dialog stays open.
        if (body instanceof AlbumDocuInfo && ((AlbumDocuInfo) body).docuinfo != null) {
            SongLoader.addSong(mContext, ((AlbumDocuInfo) body).docuinfo);
            down();
        } else {
            CommonTools.showToast(mContext, body.base.message);
        }
    }

    /**
     * With no network, only a toast is shown and the tap does nothing more.
     */
    private void getDocumentInfo() {
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            String[] arrayToSort = {"docu_id=" + docuId};
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = "Api/Public/getDocumentInfo";
            ProgressUtil.show(mContext, "");
            // handleMessage does not check "what"; only the body type decides the outcome.
            new NetTask(handler.obtainMessage(1), params, AlbumDocuInfo.class).execution();
        } else {
            CommonTools.showToast(mContext, "请检查您的网络");
        }
    }

    /**
     * Holds the fragment weakly, so a reply that arrives after the fragment has been collected is
     * dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DownFragment> fragmentRef;

        MyHandler(DownFragment v) {
            fragmentRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            DownFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }
}
