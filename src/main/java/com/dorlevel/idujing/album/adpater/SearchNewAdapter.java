/*
 * Binds each search result into a row with cover, title and author, and marks every match of the
 * current keyword in the title. A tap has two paths. In add-songs mode it checks login and posts
 * an operation_book request, whose reply comes back through MyHandler to handleMessage. Otherwise
 * CommonTools.bookIntent is consulted, and only when it returns true is the item played as a
 * one-item queue. Titles stay unmarked until setName supplies a keyword, and each setName call
 * rebinds every row.
 */
package com.dorlevel.idujing.album.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.widget.loadmore.LoadMoreAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Search results of album/SearchActivity with the keyword marked in each title. A result opens its
 * album or folder, or plays the song; when the search was opened to add songs (isOnlySong, with the
 * user album listid), a tap adds the song to that album and tells AlbumActivity through the
 * com.dorlevel.idujing.add_to_album broadcast.
 */
public class SearchNewAdapter extends LoadMoreAdapter<DocumentInfo> {

    /**
     * Fixed at construction; it switches both the add button's visibility and the tap action for
     * every row.
     */
    private boolean isOnlySong;
    private String listid;
    /**
     * Starts empty, so mark returns titles unchanged until setName is called.
     */
    private String name = "";
    /**
     * Resolved once in the constructor and reused for every span that mark creates.
     */
    private int cRed;
    /**
     * Created with the default Handler constructor, so replies are handled on the looper of the
     * thread that built the adapter.
     */
    private MyHandler handler = new MyHandler(this);

    public SearchNewAdapter(Context context, boolean isOnlySong, String listid) {
        super(context);
        this.isOnlySong = isOnlySong;
        this.listid = listid;
        cRed = ContextCompat.getColor(context, R.color.rb_check);
    }

    public void setName(String name) {
        this.name = name;
        // A full rebind is needed because every visible title has to be marked again with the new
        // keyword.
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_new, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        ResultHolder h = (ResultHolder) holder;
        final DocumentInfo info = getItem(index);
        CommonTools.loadImageTag(mContext, info.cover_path, h.image);
        h.tv.setText(mark(info.title));
        h.description.setText(info.author);
        h.add.setVisibility(isOnlySong ? View.VISIBLE : View.GONE);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnlySong) {
                    // The cast requires the adapter to be built with an Activity context; the add
                    // request is sent only when isLogin returns true.
                    if (LocalData.isLogin((Activity) mContext, true)) {
                        operationBook(info.id);
                    }
                } else if (CommonTools.bookIntent(mContext, info)) {
                    List<DocumentInfo> list = new ArrayList<>();
                    list.add(info);
                    // The queue holds only this item, so index 0 and its id select it for
                    // playback.
                    IDuJingApplication.getInstance().setCurDocumentInfos(list, true, 0, info.id);
                    CommonTools.playMusic(mContext, 0);
                }
            }
        });
    }

    /**
     * Colours every occurrence of the searched keyword, ignoring case.
     */
    private CharSequence mark(String title) {
        // An empty keyword must return early: indexOf with an empty key returns the start position
        // again, so the loop below would never end.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(name)) {
            return title;
        }
        SpannableString ss = new SpannableString(title);
        // Both strings are lower-cased so matching ignores case, and the offsets found in the
        // lower-cased copy are used as span positions on the original title.
        String lower = title.toLowerCase();
        String key = name.toLowerCase();
        int start = lower.indexOf(key);
        while (start >= 0) {
            ss.setSpan(new ForegroundColorSpan(cRed), start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after the whole match, so matches never overlap: keyword "aa" in
            // "aaaa" marks 0-2 and 2-4, not 1-3.
            start = lower.indexOf(key, start + key.length());
        }
        return ss;
    }

    /**
     * type=1 on operation_book adds the song to book list listid.
     */
    private void operationBook(String id) {
        // Without a connection only a toast is shown and no request is sent.
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            params.domain = "https://app.reader.example/";
            String[] array = {
                    "type=1",
                    "base_id=" + listid,
                    "docu_id=" + id
            };
            params.params = CommonTools.sortStringArray(array);
            params.url = "Api/BookList/operation_book";
            // The reply arrives as a message with what 1 on handler, which forwards it to
            // handleMessage below.
            new NetTask(handler.obtainMessage(1), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(mContext, "请检查您的网络");
        }
    }

    private void handleMessage(Message msg) {
        // The server's message is toasted whatever the outcome; only code "200" sends the
        // add_to_album broadcast carrying listid.
        ResponseBody body = (ResponseBody) msg.obj;
        CommonTools.showToast(mContext, body.base.message);
        if ("200".equals(body.base.code)) {
            mContext.sendBroadcast(new Intent("com.dorlevel.idujing.add_to_album").putExtra("listid", listid));
        }
    }

    /**
     * Holds the adapter through a WeakReference, so a pending reply does not keep it reachable; if
     * the adapter has been collected, the reply is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SearchNewAdapter> adapterRef;

        MyHandler(SearchNewAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchNewAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.handleMessage(msg);
            }
        }
    }

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById.
     */
    private static class ResultHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView tv, description, add;

        ResultHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            tv = (TextView) itemView.findViewById(R.id.tv);
            description = (TextView) itemView.findViewById(R.id.description);
            add = (TextView) itemView.findViewById(R.id.add);
        }
    }
}
