/*
 * Builds the "mine" tab: the header shows the login name and avatar, the listening time and the
 * collection count, all refreshed in resumeData each time the tab is shown. Row taps go through oc
 * to btnOnClick, which opens the personal info or device screens only after
 * LocalData.isLogin(mContext, true) returns true, and opens downloads, suggestions and settings
 * without any login check.
 */
package com.dorlevel.idujing.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.down.DownActivity;
import com.dorlevel.idujing.mine.personnal.PersonnalNewActivity;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {

    @BindView(R.id.head)
    ImageView head;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.listen_time)
    TextView listenTime;
    @BindView(R.id.col_count)
    TextView colCount;

    /**
     * Returns a new fragment on every call; nothing is cached.
     */
    public static MineFragment getInstance() {
        return new MineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        ButterKnife.bind(this, view);
        // The user header row and the personal row both open the same personal info screen in
        // btnOnClick.
        view.findViewById(R.id.user_ll).setOnClickListener(oc);
        view.findViewById(R.id.personnal_ll).setOnClickListener(oc);
        view.findViewById(R.id.device_ll).setOnClickListener(oc);
        view.findViewById(R.id.down_ll).setOnClickListener(oc);
        view.findViewById(R.id.suggest_ll).setOnClickListener(oc);
        view.findViewById(R.id.set_ll).setOnClickListener(oc);
        return view;
    }

    /**
     * 每次显示时刷新：登录、退出、修改资料后都会回到这里
     */
    @Override
    public void resumeData() {
        super.resumeData();
        if (LocalData.isLogin()) {
            name.setText(LocalData.getUserNickName());
            // R.drawable.empty_photo is passed along with the avatar path so a default picture is
            // available.
            CommonTools.loadImageTwo(mContext, LocalData.getUserHead(), head, R.drawable.empty_photo);
        } else {
            name.setText("点击登录");
            // After logout the placeholder is set back explicitly, so the previous user's avatar
            // does not stay on screen.
            head.setImageResource(R.drawable.empty_photo);
        }
        // clearTime runs before getTime, so the text shows the value as it stands after that call.
        LocalData.clearTime(mContext);
        listenTime.setText(LocalData.getTime(mContext));
        // The collection count is stored as a number and turned into text for display.
        colCount.setText(String.valueOf(LocalData.getColCount()));
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            // Both header and personal rows fall through to the same login-gated branch.
            case R.id.user_ll:
            case R.id.personnal_ll:
                // The activity starts only when isLogin(mContext, true) returns true; otherwise
                // nothing opens from here.
                if (LocalData.isLogin(mContext, true)) {
                    startActivity(new Intent(mContext, PersonnalNewActivity.class));
                }
                break;
            case R.id.device_ll:
                if (LocalData.isLogin(mContext, true)) {
                    startActivity(new Intent(mContext, DeviceActivity.class));
                }
                break;
            case R.id.down_ll:
                startActivity(new Intent(mContext, DownActivity.class));
                break;
            case R.id.suggest_ll:
                startActivity(new Intent(mContext, SuggestActivity.class));
                break;
            case R.id.set_ll:
                startActivity(new Intent(mContext, SetActivity.class));
                break;
        }
    }
}
