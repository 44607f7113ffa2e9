/*
 * Bottom dialog that lists the user's own albums and adds one track to the album the user taps.
 * newIntance stores the album list in the arguments, and setData adds the track id to the same
 * bundle. onCreateView reads the list back and shows one row per album name. A tap records the
 * album and sends the add request from operationBook. The reply comes back through MyHandler to
 * handleMessage, which shows the server message. On code "200" it broadcasts the album id and
 * closes the dialog.
 */
package com.dorlevel.idujing.player.bottomplayer;

import android.content.Intent;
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
import com.dorlevel.idujing.cloud.pojo.AlbumInfo;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.ProgressUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择自己的专辑，把曲目添加进去
 */
public class BottomAlbumFragment extends AttachDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<AlbumInfo> albumList = new ArrayList<>();
    /**
     * The album from the last tap, read again in handleMessage to put its id in the broadcast.
     */
    private AlbumInfo album;
    private MyHandler handler = new MyHandler(this);

    public static BottomAlbumFragment newIntance(List<AlbumInfo> list) {
        BottomAlbumFragment intance = new BottomAlbumFragment();
        Bundle bundle = new Bundle();
        // A null list is stored as an empty list. The copy into an ArrayList makes the value
        // Serializable for the bundle.
        bundle.putSerializable("data", list == null ? new ArrayList<AlbumInfo>() : new ArrayList<>(list));
        intance.setArguments(bundle);
        return intance;
    }

    /**
     * 要添加的曲目
     */
    public void setData(String docuId) {
        // This writes into the bundle created by newIntance, so it needs an instance made there.
        // It must be called before the user taps an album, because operationBook reads docu_id
        // back from the arguments.
        getArguments().putString("docu_id", docuId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no frame and uses the CustomDatePickerDialog theme.
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed and the background made transparent, so only the inflated
        // layout shows at the bottom of the screen.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;// 显示在底部
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes(params);
        Serializable data = getArguments() == null ? null : getArguments().getSerializable("data");
        if (data != null) {
            // Unchecked cast; the bundle holds the ArrayList<AlbumInfo> stored by newIntance.
            albumList = (List<AlbumInfo>) data;
        }
        View view = inflater.inflate(R.layout.fragment_bottom_album, container);
        // Names are added in the same order as albumList, so a row position is also the index of
        // its album.
        List<String> names = new ArrayList<>();
        for (AlbumInfo info : albumList) {
            names.add(info.album_name);
        }
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_bottom_album, R.id.name, names));
        listView.setOnItemClickListener(this);
        // The empty view is shown only when there are zero albums.
        view.findViewById(R.id.empty).setVisibility(albumList.isEmpty() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width and content height are set in onStart, once the dialog window exists and is
        // being shown.
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is passed to closeHandler when the fragment is destroyed. MyHandler's weak
        // reference also drops replies once the fragment has been collected.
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
        // Uses the row position directly as the albumList index; this relies on the matching order
        // built in onCreateView.
        album = albumList.get(position);
        operationBook();
    }

    private void handleMessage(Message msg) {
        // The progress indicator is hidden on every reply, whether or not it succeeded.
        ProgressUtil.hide();
        ResponseBody body = (ResponseBody) msg.obj;
        // The server message is shown on both success and failure.
        CommonTools.showToast(mContext, body.base.message);
        if ("200".equals(body.base.code)) {
            // 打开着的该专辑页面返回时刷新
            mContext.sendBroadcast(new Intent("com.dorlevel.idujing.add_to_album").putExtra("listid", album.id));
            dismissDialog();
        }
    }

    /**
     * type=1：把曲目加入专辑base_id
     */
    private void operationBook() {
        // With no network, only a toast is shown: no progress indicator appears and no request is
        // sent.
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            // For example, album id 12 and track id 34 give "type=1", "base_id=12" and
            // "docu_id=34", which are then passed through sortStringArray.
            String[] array = {
                    "type=1",
                    "base_id=" + album.id,
                    "docu_id=" + getArguments().getString("docu_id")
            };
            params.params = CommonTools.sortStringArray(array);
            params.url = "Api/BookList/operation_book";
            ProgressUtil.show(mContext, "");
            // The reply arrives as message what=1 on handler and is dispatched to handleMessage.
            new NetTask(handler.obtainMessage(1), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(mContext, "请检查您的网络");
        }
    }

    /**
     * Holds the fragment only weakly, so a pending request does not keep it alive. A reply that
     * arrives after the fragment has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BottomAlbumFragment> fragmentRef;

        MyHandler(BottomAlbumFragment v) {
            fragmentRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            BottomAlbumFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }
}
