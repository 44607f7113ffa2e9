/*
 * Shows a tabbed pager with one NewListFragment per category. Categories come from the local cache
 * or, when the cache is empty, from a server request. The reply comes back through MyHandler,
 * which holds the activity only weakly, and is then cached and turned into tabs. The handler is
 * closed in onDestroy, so replies that arrive after the screen is gone are not delivered.
 */
package com.dorlevel.idujing.sort;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.base.BasePagerAdapter;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.sort.pojo.Category;
import com.dorlevel.idujing.sort.pojo.Sort;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.dorlevel.idujing.util.ShareData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewListActivity extends BaseActivity {
  @BindView(R.id.view_pager)
  ViewPager viewPager;
  @BindView(R.id.tab_layout)
  TabLayout tabLayout;
  @BindView(R.id.back)
  ImageView back;
  private BasePagerAdapter adapter;
  /**
   * Holds one fragment per category, in the same order as the tab titles; initView appends to it
   * and nothing clears it.
   */
  private List<Fragment> fragmentList = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sort_list);
    ButterKnife.bind(this);
    init();
    // The bottom player is made visible only after the pager and tabs are set up.
    findViewById(R.id.bottom_player).setVisibility(View.VISIBLE);
    showBottomPlayer();
  }

  /**
   * Only the back id is handled here, which ends the activity; every other id gets only the base
   * class's handling.
   */
  @Override
  public void btnOnClick(View v) {
    super.btnOnClick(v);
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
    }
  }

  private void init() {
    back.setOnClickListener(oc);
    setTitleValue(R.string.weinituijian);
    List<Category> list = LocalData.getCategory();
    // Linking the tabs before any adapter exists lets TabLayout pick up the page titles later,
    // when initView sets the adapter.
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    // The cached list must be non-null because its size is read; an empty cache sends a network
    // request instead.
    if (list.size() > 0) {
      initView(list);
    } else {
      load();
    }
  }

  private void initView(final List<Category> list) {
    // The limit equals the category count, so with 5 categories all 5 fragments stay alive and
    // switching tabs does not rebuild a page.
    viewPager.setOffscreenPageLimit(list.size());
    int index = 0;
    // titles[i] is the title for fragmentList element i, so the adapter pairs each tab with its
    // own category.
    String[] titles = new String[list.size()];
    for (Category info : list) {
      titles[index] = info.title;
      fragmentList.add(NewListFragment.newInstance(info.id));
      index++;
    }
    adapter = new BasePagerAdapter(getSupportFragmentManager(), fragmentList, titles);
    viewPager.setAdapter(adapter);
  }

  /**
   * Hides the progress dialog first so it closes on success and on failure alike. A "200" reply
   * with no category list changes nothing on screen.
   */
  private void handleMessage(Message msg) {
    ProgressUtil.hide();
    ResponseBody body = (ResponseBody) msg.obj;
    if ("200".equals(body.base.code)) {
      Sort data = (Sort) body;
      if (data.category != null) {
        LocalData.saveCategory(data.category);
        initView(data.category);
      }
    } else {
      CommonTools.showToast(this, body.base.message);
    }
  }

  private void load() {
    if (CommonTools.isNetWorkConnected(this)) {
      ClientParams params = new ClientParams();
      params.domain = "https://api.example/";
      String[] arrayToSort = {ShareData.getOnline()};
      params.params = CommonTools.sortStringArray(arrayToSort);
      params.url = "Api/Assortment/index";
      CommonTools.log(params.toString());
      ProgressUtil.show(this, "");
      // The reply is delivered as message what 0, and MyHandler routes it to handleMessage.
      new NetTask(handler.obtainMessage(0), params, Sort.class).execution();
    } else {
      CommonTools.showToast(this, Constant.NETWORK_IS_NOT_OK);
    }
  }

  private static class MyHandler extends Handler {
    private final WeakReference<NewListActivity> activity;

    MyHandler(NewListActivity activity) {
      this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      NewListActivity activity = this.activity.get();
      if (activity != null) {
        activity.handleMessage(msg);
      }
    }
  }

  /**
   * Created with the activity and passed to each NetTask through obtainMessage, so replies run on
   * the main thread.
   */
  private MyHandler handler = new MyHandler(this);

  @Override
  protected void onDestroy() {
    CommonTools.closeHandler(handler);
    super.onDestroy();
  }
}
