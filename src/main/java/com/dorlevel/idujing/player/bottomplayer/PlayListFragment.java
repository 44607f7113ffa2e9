/*
 * Bottom dialog that lists a play list, highlights the current track, plays a row when it is
 * tapped, and can delete rows. onCreateView loads the rows from getList, records the id of the
 * current track and builds the adapter. Subclasses change the source and the delete option by
 * overriding getList and isCanDel. onClick tells a name tap from a delete tap by view id, and
 * reads the row position from the view's tag. A delete updates the saved list, the listener and
 * the in-memory list, refreshes the title, and closes the dialog once no rows are left.
 */
package com.dorlevel.idujing.player.bottomplayer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.player.fragment.AttachDialogFragment;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.playutil.service.PlayerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表：点击播放该曲目，删除时先从列表中删除再通知播放器（播放器会重新读取列表）
 */
public class PlayListFragment extends AttachDialogFragment implements View.OnClickListener {
    protected PlayListener listener;
    /**
     * The rows shown by the adapter. Tag positions index into this list.
     */
    protected List<DocumentInfo> list = new ArrayList<>();
    /**
     * Id of the highlighted row. It stays "" when PlayerUtil has no current track.
     */
    private String currentId = "";
    private TextView title;
    private RecyclerView.Adapter adapter;

    public void setListener(PlayListener l) {
        this.listener = l;
    }

    /**
     * 列表内容：保存的播放列表
     */
    protected List<DocumentInfo> getList() {
        // By default the rows come from the play list saved by SongLoader.
        return SongLoader.getPlayList(mContext);
    }

    /**
     * Subclasses return false to hide every row's delete button.
     */
    protected boolean isCanDel() {
        return true;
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
        View view = inflater.inflate(R.layout.fragment_play_list, container);
        title = (TextView) view.findViewById(R.id.title);
        view.findViewById(R.id.close).setOnClickListener(this);
        // The list is read once per view creation. After that it changes only through the delete
        // path in onClick.
        list = getList();
        DocumentInfo current = PlayerUtil.getCurrent();
        if (current != null) {
            currentId = current.id;
        }
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new PlayListAdapter();
        rv.setAdapter(adapter);
        setTitle();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 最多占屏幕高度的六成
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.6);
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, height);
        getDialog().setCanceledOnTouchOutside(true);
    }

    private void setTitle() {
        // For example, five rows give the title 播放列表（5）.
        title.setText("播放列表（" + list.size() + "）");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismissDialog();
                break;
            case R.id.name:
                int position = (int) v.getTag();
                // The highlight moves to the tapped row before the listener is told to play it.
                currentId = list.get(position).id;
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.paly(position);
                }
                break;
            case R.id.del:
                int pos = (int) v.getTag();
                // The in-memory row is removed only after the listener call, so during the call
                // pos still points at the deleted item.
                SongLoader.delPlayList(mContext, list.get(pos).id);
                if (listener != null) {
                    listener.delSong(pos);
                }
                list.remove(pos);
                // A full refresh rebinds every row, which renumbers the position tags of the rows
                // after the removed one.
                adapter.notifyDataSetChanged();
                setTitle();
                // The dialog closes itself once the last row is deleted.
                if (list.isEmpty()) {
                    dismissDialog();
                }
                break;
        }
    }

    private class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_play_list, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            DocumentInfo info = list.get(position);
            // 画册的每一页用图片名作标题
            holder.name.setText(DocumentInfo.HUACE == info.getType() ? info.pic_name : info.title);
            // The row whose id equals currentId is drawn in rb_check; all others are drawn in
            // main_black.
            holder.name.setTextColor(ContextCompat.getColor(mContext,
                    TextUtils.equals(currentId, info.id) ? R.color.rb_check : R.color.main_black));
            // The bind position is stored on both the name and delete views for onClick. It stays
            // correct because every change calls notifyDataSetChanged.
            holder.name.setTag(position);
            holder.name.setOnClickListener(PlayListFragment.this);
            holder.del.setTag(position);
            holder.del.setOnClickListener(PlayListFragment.this);
            holder.del.setVisibility(isCanDel() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView name;
            TextView del;

            Holder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                del = (TextView) itemView.findViewById(R.id.del);
            }
        }
    }
}
