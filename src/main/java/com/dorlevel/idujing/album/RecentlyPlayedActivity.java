/*
 * Lists documents so the user can check one and add it to the book list named by the "listid"
 * extra. Rows come from the "data" extra when it is non-empty, otherwise from the type extra: the
 * collection is fetched page by page from the server, and recent plays or downloads are read from
 * the device on a background task. The title's add button sends the checked id through
 * operationBook(). A successful reply sets RESULT_OK and closes the screen. Replies return through
 * MyHandler, which filters stale pages the same way as the list requests.
 */
package com.dorlevel.idujing.album;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.adpater.RecentlyPlayedNewAdapter;
import com.dorlevel.idujing.album.pojo.AlbumItem;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.downmusic.DownloadDbEntity;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentlyPlayedActivity extends BaseActivity implements View.OnClickListener,OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView rv;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipe;

    private RecentlyPlayedNewAdapter adapter;
    private MyHandler handler = new MyHandler(this);
    private int type=0;//2最近听过  3下载  4我的收藏
    private String listid="";
    private int pageNumber=1;
    private boolean isloading=false;

    /**
     * Filled only by reloadAdapter's background task and then handed to the adapter; collection
     * pages go straight to the adapter instead.
     */
    private List<DocumentInfo> list=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_album);
        ButterKnife.bind(this);
        init();
    }
    private void init(){
        type=getIntent().getIntExtra("type",0);
        listid=getIntent().getStringExtra("listid");
        String name=getIntent().getStringExtra("name");
        findViewById(R.id.back).setOnClickListener(this);
        setTitleValue(name);
        // The right-hand title text is the add button; onClick checks login and a selected row
        // before sending anything.
        setTitleRight(R.string.add);
        findViewById(R.id.tvTitle_right).setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        CommonTools.setSwipe(swipe);
        adapter=new RecentlyPlayedNewAdapter(this);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter.attachRecyclerView(rv);
        rv.addOnScrollListener(new LoadMoreScrollListener(rv));
        adapter.setLoadMoreListener(this);
        CommonTools.changeSwipeRefreshLayout(swipe, true);
        // The spinner stays on until sortData, the collection reply or the background task turns
        // it off.
        sortData();
    }
    private void sortData(){
        // A non-empty "data" extra wins over every type, and refresh re-reads the same extra, so
        // such a screen never fetches.
        List<DocumentInfo> data=getIntent().getParcelableArrayListExtra("data");
        if(data!=null && data.size()>0) {
            adapter.setList(data);
            adapter.setTotalCount(data.size());
            CommonTools.changeSwipeRefreshLayout(swipe, false);
            return;
        }
        // Only the collection type goes to the server. Every other type goes to reloadAdapter,
        // which fills only recent plays and downloads.
        switch (type){
            case AlbumItem.COLLECTION:
                pageNumber=1;
                load();
                break;
            default:reloadAdapter();break;
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<RecentlyPlayedActivity> activityRef;
        MyHandler(RecentlyPlayedActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RecentlyPlayedActivity activity= activityRef.get();
            if(activity!=null){
                activity.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg){
        // A list request carries its page in arg1 (the add 0): a page asked for before a refresh
        // is dropped, and a later page that failed is asked for again by the next load-more.
        if(msg.arg1>0 && msg.arg1!=pageNumber){
            return;
        }
        CommonTools.changeSwipeRefreshLayout(swipe,false);
        isloading=false;
        ResponseBody body=((ResponseBody)msg.obj);
        // Code 0 is a collection page. Code 1 is the add reply, which carries arg1 = 0 and is
        // never dropped.
        if("200".equals(body.base.code)){
            switch (msg.what){
                case 0:
                    fillListData(body.base.count, body.list);
                    break;
                case 1:
                    CommonTools.showToast(this,body.base.message);
                    // The original intent is returned with RESULT_OK so the caller can tell the
                    // add succeeded.
                    setResult(RESULT_OK,getIntent());
                    finish();
                    break;
            }
        }else{
            if(msg.arg1>1){
                pageNumber--;
            }
            CommonTools.showToast(this,body.base.message);
        }
    }

    /**
     * Page 1 replaces the rows and sets the total from the count string; later pages append. No
     * page count is kept here.
     */
    private  void fillListData(String count, List<DocumentInfo> data){
        switch(pageNumber){
            case 1:
                int itemCount=CommonTools.getCount(count);
                adapter.setList(data);
                adapter.setTotalCount(itemCount);
                break;
            default:
                adapter.appendList(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tvTitle_right:
                if(LocalData.isLogin(this,true)){
                    // An empty id means no row is checked, so a hint is shown and no request is
                    // sent.
                    String id=adapter.getCheckId();
                    if(TextUtils.isEmpty(id)){
                        CommonTools.showToast(this,R.string.select_empty_hint);
                        return;
                    }
                    operationBook(id);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh repeats the initial choice of source, which resets a collection list to page 1.
        sortData();
    }

    @Override
    public void onLoadMore() {
        if(!isloading ) {
            pageNumber++;
            load();
        }
    }

    /**
     * Sends type=1 with the book list and document ids; its reply comes back under code 1.
     */
    private void operationBook(String id){
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain="https://app.reader.example/";
            String[] array={
                    "type=1",
                    "base_id="+listid,
                    "docu_id="+id
            };
            params.params= CommonTools.sortStringArray(array);
            params.url="Api/BookList/operation_book";
            new NetTask(handler.obtainMessage(1),params,ResponseBody.class).execution();
        }else{
            CommonTools.showToast(this,Constant.NETWORK_IS_NOT_OK);
        }
    }

    /**
     * Requests the given collection page, ten rows at a time, and tags the message with that page
     * so stale replies can be dropped.
     */
    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            isloading=true;
            ClientParams params = new ClientParams();
            String[] array={
                    "pagesize=10",
                    "pagenum="+pageNumber,
                    ShareData.getOnline()
            };
            params.params= CommonTools.sortStringArray(array);
            params.url="Api/Recommend/mycollect";// 我的收藏
            new NetTask(handler.obtainMessage(0,pageNumber,0),params,new TypeToken<List<DocumentInfo>>() {}.getType()).execution();
        }else{
            // No request went out, so the next load-more asks for this page again.
            if(pageNumber>1){
                pageNumber--;
            }
            CommonTools.changeSwipeRefreshLayout(swipe,false);
            CommonTools.showToast(this,Constant.NETWORK_IS_NOT_OK);
        }
    }

    public void reloadAdapter(){
        // The device lists are read off the main thread; onPostExecute then hands the result to
        // the adapter on the main thread.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // For type 3 the list is emptied when no downloads exist. The list field is written
                // here on the background thread and read in onPostExecute on the main thread.
                switch (type){
                    case AlbumItem.RECENTLY_PLAYED:
                        list=SongLoader.getRecentList(RecentlyPlayedActivity.this);
                        break;
                    case AlbumItem.DOWNLOADE_LIST:
                        Map<String,DownloadDbEntity> map=  SongLoader.getDownList(RecentlyPlayedActivity.this,true);
                        // getDownMusicList is only called when the download map has entries.
                        if(map.size()>0){
                            list=SongLoader.getDownMusicList(RecentlyPlayedActivity.this,map);
                        }else{
                            list=new ArrayList<>();
                        }
                        break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The total is the size of the whole list, since these device lists are never
                // paged.
                adapter.setList(list);
                adapter.setTotalCount(list.size());
                CommonTools.changeSwipeRefreshLayout(swipe, false);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // Closing the handler before super.onDestroy() stops late replies from reaching this
        // screen.
        CommonTools.closeHandler(handler);
        super.onDestroy();
    }
}
