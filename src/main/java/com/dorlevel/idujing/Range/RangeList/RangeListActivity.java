/*
 * Shows one ranking in a horizontal RecyclerView and lets the user download or collect its items.
 * onCreate binds the views and calls init, which picks a ranking index from the name extra, wires
 * the adapter and scroll tracking, then calls load. load, fileInfo and collection each start a
 * NetTask with a message from the shared MyHandler. The message's what value (0, 1 or 2) tells
 * handleMessage how to read the reply. Taps from the adapter arrive in btnOnClick, which reads the
 * item id from the view's tag.
 */
package com.dorlevel.idujing.Range.RangeList;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.bottomplayer.DownFragment;
import com.dorlevel.idujing.player.downmusic.Down;
import com.dorlevel.idujing.player.pojo.DownFileItem;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.AutoPlayView;

import java.lang.ref.WeakReference;
import java.util.List;

public class RangeListActivity extends BaseActivity {
    /**
     * Set to this in init and used as the Context for toasts in handleMessage; init sets it before
     * load sends any request.
     */
    private Context activity;
    /**
     * Running sum of every horizontal dx from the scroll listener, so image always receives the
     * total offset rather than the last step; for example, scrolls of 30 and -10 pass 30 and then
     * 20.
     */
    private int scrollOffset = 0;
    @BindView(R.id.image)
    AutoPlayView image;
    /**
     * Ranking index 0, 1 or 2, set in init from the name extra; it picks the request URL in load,
     * is given to the adapter and limits the reloads in onResume to index 0.
     */
    private int position;
    private RangelistAdapter adapter;
    @BindView(R.id.top_img)
    ImageView top;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private MyHandler handler = new MyHandler(this);
    /**
     * Holds the activity only weakly, so a reply still queued after the activity is gone does not
     * keep it in memory; once the reference is cleared such a reply is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RangeListActivity> activityRef;

        MyHandler(RangeListActivity activity) {
            super();
            this.activityRef = new WeakReference<RangeListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RangeListActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Handles every NetTask reply and hides the progress dialog first, whatever the reply. Only
     * base code "200" reaches the switch; any other code shows the server message instead.
     * Example: a what of 1 with an empty file list gives the song_0 toast rather than the download
     * dialog.
     */
    private void handleMessage(Message msg) {
            ProgressUtil.hide();
            ResponseBody res = (ResponseBody) msg.obj;
            if ("200".equals(res.base.code)) {
                switch (msg.what) {
                    case 0:
                        try {
                            List<DocumentInfo> data = res.list;
                            if (data != null) {
                                adapter.setDate(data);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        // fileInfo asks NetTask to parse what-1 replies as DownFileItem, which is
                        // why this cast holds.
                        DownFileItem downFileItem = (DownFileItem) res;
                        if (downFileItem.list.size() == 0){
                            CommonTools.showToast(this, R.string.song_0);

                        } else {
                            // The id travels with the request, as a later tap changes docuId.
                            DownFragment.newIntance(downFileItem.list, msg.getData().getString("docuId")).showDialog(this, "downframent");
                        }
                        break;
                    case 2:
                        // Reply to a collect request: the server message is shown, then the
                        // adapter updates its collection state.
                        CommonTools.showToast(activity, res.base.message);
                        adapter.changeCollection();
                        break;
                }

            } else {
                CommonTools.showToast(activity, res.base.message);
            }
    }
    /**
     * Id of the item whose download button was tapped last; btnOnClick sets it before fileInfo
     * reads it.
     */
    private String docuId = "";
    @Override
    public void btnOnClick(View v){
        super.btnOnClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.download:
                // Downloading needs a login, and the tapped view's tag holds the document id.
                if (LocalData.isLogin(this, true)){
                    docuId = (String) v.getTag();
                    int downState = Down.getMusicDownState(this, docuId);
                    // Only an item with no download record starts a file-info request; a finished
                    // item or any other state just shows a hint toast.
                    switch (downState) {
                        case Down.DOWN_NULL:
                            fileInfo();
                            break;

                        case Down.DOWN_COMPLETED:
                            CommonTools.showToast(this, R.string.downed_hint);
                            break;

                        default:
                            CommonTools.showToast(this, R.string.downing_hint);

                    }
                }
                break;


            case R.id.like:
                // Collecting also needs a login; the tag carries the id that is sent as docu_id.
                if (LocalData.isLogin(this, true)){
                    collection((String) v.getTag());
                }

                break;
            case R.id.btn:
                CommonTools.playMusic(this, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range_list);
        ButterKnife.bind(this);
        init();

        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();

    }

    /**
     * Builds the screen from the name and imgurl extras, then starts the first load.
     */
    private void init() {
        activity = this;
        String name = getIntent().getStringExtra("name");
        // The name extra is matched against three fixed ranking titles; a name that matches none
        // leaves position at its default of 0.
        if ("单曲排行榜".equals(name)) {
            position = 0;
        } else if ("经典排行榜".equals(name)) {
            position = 1;
        } else if ("专辑排行榜".equals(name)) {
            position = 2;
        }
        CommonTools.loadImageTag(this, getIntent().getStringExtra("imgurl"), top);
        WrapContentLinearLayoutManager llh = new WrapContentLinearLayoutManager(activity);
        llh.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llh);
        findViewById(R.id.back).setOnClickListener(oc);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(name);
        adapter = new RangelistAdapter(this, oc, position);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset = scrollOffset + dx;
                image.scroll(scrollOffset);
            }

        });
        load();
    }


    @Override
    public void onResume() {
        super.onResume();

        // When the inherited flag is set, it is cleared and ranking 0 is fetched again; otherwise
        // ranking 0 is only redrawn from the data the adapter already holds. Rankings 1 and 2 are
        // left alone either way.
        if (flag) {
            flag = false;
            if (position == 0) {
                load();
            }
        } else {
            if (position == 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Fetches the chosen ranking. The only parameter is ShareData.getOnline(), passed through
     * sortStringArray, and the reply is parsed as a list of DocumentInfo and returns as what 0.
     * With no network, only a toast is shown and nothing is requested.
     */
    private void load() {
            if (CommonTools.isNetWorkConnected(this)) {
                ClientParams clientParams = new ClientParams();
                String[] strings = {ShareData.getOnline()};
                clientParams.params = CommonTools.sortStringArray(strings);
                if (position == 0){
                    clientParams.url = "Api/Ranking/single";

                } else if (position == 1){
                    clientParams.url = "Api/Ranking/jingdian";

                } else if (position == 2){
                    clientParams.url = "Api/Ranking/album";

                }
                CommonTools.log(clientParams.toString());
                // Stays up until handleMessage hides it when the reply arrives.
                ProgressUtil.show(this, "");
                new NetTask(handler.obtainMessage(0), clientParams, new TypeToken<List<DocumentInfo>>() {
                }.getType()).execution();
            } else {
                CommonTools.showToast(this, "请检查您的网络");
            }

    }

    /**
     * Requests the downloadable files for docuId; the reply returns as what 1, parsed as
     * DownFileItem.
     */
    private void fileInfo() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.example/";
            String[] strings = {"id=" + docuId};
            params.params = CommonTools.sortStringArray(strings);
            params.url = "Api/GetFile/file_info";
            Message msg = handler.obtainMessage(1);
            msg.getData().putString("docuId", docuId);
            new NetTask(msg, params, DownFileItem.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    /**
     * Sends the id as docu_id to the collection endpoint; the plain ResponseBody reply returns as
     * what 2.
     */
    private void collection(String id) {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.example/";
            String[] strings = {"docu_id=" + id};
            params.params = CommonTools.sortStringArray(strings);
            params.url = "Api/Ads/toCollection";
            CommonTools.log(params.toString());
            new NetTask(handler.obtainMessage(2), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    @Override
    protected void onDestroy() {
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }
}
