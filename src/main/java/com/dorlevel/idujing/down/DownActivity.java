/*
 * Screen with two tabbed pages, DownFragment then DowningFragment, plus a label showing how much
 * space the download folder uses. It implements both fragments' callback interfaces. Each fragment
 * casts its host to its own interface in onAttach, so this activity must keep implementing both.
 * sendMessageValue recomputes the size label whenever a fragment calls it.
 */
package com.dorlevel.idujing.down;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.base.BasePagerAdapter;
import com.dorlevel.idujing.down.fragment.DownFragment;
import com.dorlevel.idujing.down.fragment.DowningFragment;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.DataCleanManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 */
public class DownActivity extends BaseActivity implements DowningFragment.DownIngCallBackValue, DownFragment.DownCallBackValue {

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv)
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down);
        ButterKnife.bind(this);
        initView();
        findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
        showBottomPlayer();
    }

    private void initView() {
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Titles pair with pages by index, so the array's order must follow the fragment order
        // added below.
        String[] titleNames = IDuJingApplication.getInstance().getResources().getStringArray(R.array.down);
        // Keeps both pages alive, so neither reloads just because the user switched tabs.
        viewPager.setOffscreenPageLimit(titleNames.length);

        findViewById(R.id.back).setOnClickListener(oc);
        // The size is computed synchronously here, on the main thread, while the view is created.
        tv.setText(getResources().getString(R.string.occupied, getSize()));
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new DownFragment());
        fragmentList.add(new DowningFragment());
        BasePagerAdapter adapter = new BasePagerAdapter(getSupportFragmentManager(), fragmentList, titleNames);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void btnOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Measures the download folder; any exception is logged and the label shows "0B" instead, so
     * the text is still set.
     */
    private String getSize() {
        File f = new File(Constant.LOCAL_DOWN_URL);
        String size;
        try {
            size = DataCleanManager.getCacheSize(f);
        } catch (Exception e) {
            CommonTools.log("", e);
            size = "0B";
        }
        return size;
    }

    @Override
    public void sendMessageValue() {
        tv.setText(getResources().getString(R.string.occupied, getSize()));
    }
}
