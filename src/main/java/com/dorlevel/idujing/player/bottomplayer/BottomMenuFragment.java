/*
 * Bottom dialog of actions for one track, built from a list of MenuInfo entries: details, collect,
 * add to album, download, delete and cancel collect. Each button carries its MenuInfo as a tag.
 * onClick maps the type to a request numbered by "what". MyHandler passes the reply to
 * handleMessage, which branches on the same number. Depending on the number, it shows details,
 * flips the collect state and reports it to the listener, or closes this dialog and opens
 * BottomAlbumFragment or DownFragment. Delete and cancel-collect send no request: they hand the
 * clicked view to the listener.
 */
package com.dorlevel.idujing.player.bottomplayer;

import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.cloud.pojo.AlbumInfo;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;
import com.dorlevel.idujing.player.pojo.DownFileInfo;
import com.dorlevel.idujing.player.pojo.DownFileItem;
import com.dorlevel.idujing.player.pojo.FileInfo;
import com.dorlevel.idujing.player.pojo.MenuInfo;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.ShareData;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 单首曲目的菜单：详细信息、收藏、添加到专辑、下载（MenuInfo的类型）
 */
public class BottomMenuFragment extends AttachDialogFragment implements View.OnClickListener {
    private List<MenuInfo> menuList = new ArrayList<>();
    /**
     * This empty default is replaced in onCreateView by the DocumentInfo from the arguments.
     */
    private DocumentInfo info = new DocumentInfo();
    /**
     * Stays -1 when no position was given. It is passed back in collected() and in the bottomView
     * tags.
     */
    private int position = -1;
    /**
     * Optional; every call on it is null-checked.
     */
    private MenuListener listener;
    /**
     * Hidden until a details reply fills it.
     */
    private TextView infoText;
    private MyHandler handler = new MyHandler(this);

    /**
     * position是曲目在列表中的位置，收藏状态改变时随collected回传
     */
    public static BottomMenuFragment newIntance(List<MenuInfo> list, DocumentInfo data, int position) {
        BottomMenuFragment intance = new BottomMenuFragment();
        Bundle bundle = new Bundle();
        // The cast requires the caller's list to be Serializable; any other List throws
        // ClassCastException here.
        bundle.putSerializable("list", (Serializable) list);
        bundle.putParcelable("data", data);
        bundle.putInt("position", position);
        intance.setArguments(bundle);
        return intance;
    }

    public void setMenuListener(MenuListener l) {
        this.listener = l;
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
            menuList = (List<MenuInfo>) getArguments().getSerializable("list");
            info = getArguments().getParcelable("data");
            position = getArguments().getInt("position", -1);
        }
        View view = inflater.inflate(R.layout.fragment_bottom_song_menu, container);
        ((TextView) view.findViewById(R.id.name)).setText(info.title);
        infoText = (TextView) view.findViewById(R.id.info_text);
        LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.menu_layout);
        for (MenuInfo menu : menuList) {
            // The collect button's label depends on whether the track is already collected, so the
            // state is copied into the menu before the label is chosen.
            if (MenuInfo.COLLECT == menu.type) {
                menu.setCollect(info.is_collection);
            }
            TextView tv = (TextView) inflater.inflate(R.layout.item_bottom_song_menu, menuLayout, false);
            tv.setText(getMenuName(menu));
            // The plain tag holds the MenuInfo for onClick. The keyed tags below are stored
            // separately and do not replace it.
            tv.setTag(menu);
            if (MenuInfo.DEL == menu.type || MenuInfo.CANCELCOLLECT == menu.type) {
                // 删除、取消收藏由列表界面的onClick处理：id为bottomView，tag_first为位置，tag_second为类型
                tv.setId(R.id.bottomView);
                tv.setTag(R.id.tag_first, position);
                tv.setTag(R.id.tag_second, menu.type);
            }
            tv.setOnClickListener(this);
            menuLayout.addView(tv);
        }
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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reported on every dismiss, including the ones that follow an action.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonTools.closeHandler(handler);
    }

    private String getMenuName(MenuInfo menu) {
        switch (menu.type) {
            case MenuInfo.INFO:
                return "详细信息";
            case MenuInfo.COLLECT:
                // An unknown type gets an empty label.
                return menu.isCollect() ? "取消收藏" : "收藏";
            case MenuInfo.ADDTOALBUM:
                return getString(R.string.add_to_album);
            case MenuInfo.DOWN:
                return "下载";
            case MenuInfo.DEL:
                return "删除";
            case MenuInfo.CANCELCOLLECT:
                return "取消收藏";
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismissDialog();
            return;
        }
        // Every menu button got a MenuInfo tag in onCreateView. The close button has none, which
        // is why it is handled before this point.
        MenuInfo menu = (MenuInfo) v.getTag();
        switch (menu.type) {
            case MenuInfo.INFO:
                // Details need no login. The other requests below check isLogin first and send
                // nothing when it returns false.
                request(1, "Api/Ads/getFileInfo", new String[]{"docu_id=" + info.id});
                break;
            case MenuInfo.COLLECT:
                if (LocalData.isLogin(mContext, true)) {
                    request(2, "Api/Ads/toCollection", new String[]{"docu_id=" + info.id});
                }
                break;
            case MenuInfo.ADDTOALBUM:
                if (LocalData.isLogin(mContext, true)) {
                    request(3, "Api/Recommend/myalbum", new String[0]);
                }
                break;
            case MenuInfo.DOWN:
                if (LocalData.isLogin(mContext, true)) {
                    // 0 未下载，1 已下载，其他为下载中
                    switch (Down.getMusicDownState(mContext, info.id)) {
                        // Only when the track is not downloaded is the server asked which files it
                        // offers. ShareData.getDown() adds one more parameter to the request.
                        case Down.DOWN_NULL:
                            request(4, "Api/GetFile/file_info", new String[]{"id=" + info.id, ShareData.getDown()});
                            break;
                        case Down.DOWN_COMPLETED:
                            CommonTools.showToast(mContext, R.string.downed_hint);
                            break;
                        default:
                            CommonTools.showToast(mContext, R.string.downing_hint);
                            break;
                    }
                }
                break;
            case MenuInfo.DEL:
            case MenuInfo.CANCELCOLLECT:
                // The view carries the position and type tags, so the listener knows which row and
                // action were chosen.
                if (listener != null) {
                    listener.del(v);
                }
                // The dialog closes even when no listener is set.
                dismissDialog();
                break;
        }
    }

    /**
     * what：1 详细信息，2 收藏，3 我的专辑，4 可下载的文件
     */
    private void request(int what, String url, String[] arrayToSort) {
        // Every request checks the network first. With no network, a toast is shown and no
        // progress indicator appears.
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            params.params = CommonTools.sortStringArray(arrayToSort);
            params.url = url;
            ProgressUtil.show(mContext, "");
            // The reply type depends on "what": 1 is FileInfo, 3 is a list of AlbumInfo, 4 is
            // DownFileItem, and 2 (collect) is a plain ResponseBody.
            switch (what) {
                case 1:
                    new NetTask(handler.obtainMessage(what), params, FileInfo.class).execution();
                    break;
                case 3:
                    // The anonymous TypeToken subclass keeps the generic List<AlbumInfo> type,
                    // which a class literal cannot express.
                    new NetTask(handler.obtainMessage(what), params, new TypeToken<List<AlbumInfo>>() {
                    }.getType()).execution();
                    break;
                case 4:
                    new NetTask(handler.obtainMessage(what), params, DownFileItem.class).execution();
                    break;
                default:
                    new NetTask(handler.obtainMessage(what), params, ResponseBody.class).execution();
                    break;
            }
        } else {
            CommonTools.showToast(mContext, "请检查您的网络");
        }
    }

    private void handleMessage(Message msg) {
        ProgressUtil.hide();
        // Every reply is read as a ResponseBody first, so the code check below applies to all four
        // request types.
        ResponseBody body = (ResponseBody) msg.obj;
        // On any code other than "200", the message is shown and nothing changes; the dialog stays
        // open.
        if (!"200".equals(body.base.code)) {
            CommonTools.showToast(mContext, body.base.message);
            return;
        }
        switch (msg.what) {
            case 1:
                // The instanceof check skips the details when the reply is not a FileInfo.
                if (body instanceof FileInfo) {
                    FileInfo fileInfo = (FileInfo) body;
                    infoText.setText("名称：" + fileInfo.title + "\n作者：" + fileInfo.author
                            + "\n专辑：" + fileInfo.album.title + "\n时长：" + fileInfo.audio_time
                            + "\n大小：" + fileInfo.getSize() + "\n音质：" + fileInfo.getMini_audio());
                    infoText.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                CommonTools.showToast(mContext, body.base.message);
                // The collect state flips. For example, if the track is collected, the new value
                // is UNCOLLECTED, the local count is decreased, and the listener gets (position,
                // UNCOLLECTED).
                int collect = info.isCollect() ? MenuInfo.UNCOLLECTED : MenuInfo.COLLECTED;
                info.setCollect(collect);
                if (MenuInfo.COLLECTED == collect) {
                    LocalData.addColCount(mContext);
                } else {
                    LocalData.delColCount();
                }
                if (listener != null) {
                    listener.collected(position, collect);
                }
                dismissDialog();
                break;
            case 3:
                // The album list from the reply goes to the album dialog. A null list becomes an
                // empty one in newIntance.
                List<AlbumInfo> albumList = body.list;
                BottomAlbumFragment albumFragment = BottomAlbumFragment.newIntance(albumList);
                // setData must follow newIntance because it writes into the arguments that
                // newIntance created.
                albumFragment.setData(info.id);
                // This dialog closes first. mContext must be a BaseActivity for the album dialog
                // to be shown.
                dismissDialog();
                albumFragment.showDialog((BaseActivity) mContext, "albumframent");
                break;
            case 4:
                // files is null when the reply is not a DownFileItem; that case is treated the
                // same as an empty list.
                List<DownFileInfo> files = body instanceof DownFileItem
                        ? ((DownFileItem) body).list : null;
                // When there are no files, a toast is shown and the menu stays open.
                if (files == null || files.size() == 0) {
                    CommonTools.showToast(mContext, R.string.song_0);
                } else {
                    // 下载列表从SongStore读取曲目信息
                    SongLoader.addSong(mContext, info);
                    dismissDialog();
                    DownFragment.newIntance(files, info.id).showDialog((BaseActivity) mContext, "downframent");
                }
                break;
        }
    }

    /**
     * Holds the fragment weakly, so a reply that arrives after the fragment has been collected is
     * ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BottomMenuFragment> fragmentRef;

        MyHandler(BottomMenuFragment v) {
            fragmentRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            BottomMenuFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }
}
