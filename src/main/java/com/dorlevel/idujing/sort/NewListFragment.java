/*
 * Shows one category's paged list of recommended documents, with pull-to-refresh and load-more.
 * load builds a REST GET for the current page, ten items at a time, and NetTask replies through
 * MyHandler tagged with that page. handleMessage turns the reply into DocumentInfo items, and
 * fillListData either replaces the list for page 1 or appends later pages. pageNumber and
 * isloading are shared by refresh, load-more and the reply handler, and pageNumber is stepped back
 * when a later page cannot be fetched.
 */
package com.dorlevel.idujing.sort;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.player.recent.SongLoader;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.pojo.JingPinList;
import com.dorlevel.idujing.pojo.RecommendSinglesInfo;
import com.dorlevel.idujing.sort.adapter.NewsListNewAdapter;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;
import com.dorlevel.idujing.widget.loadmore.LoadMoreScrollListener;
import com.dorlevel.idujing.widget.loadmore.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
  /**
   * Bundle key that newInstance writes and onCreateView reads the category id back from.
   */
  private static String BUNDLE_CATEGORY_ID = "categoryid";
  @BindView(R.id.recycler_view)
  RecyclerView rv;
  @BindView(R.id.refresh_layout)
  SwipeRefreshLayout swipe;
  private NewsListNewAdapter adapter;
  private String categoryid = "";
  /**
   * Page being shown or requested, counting from 1; page 1 means the list is replaced rather than
   * extended.
   */
  private int pageNumber = 1;
  /**
   * True while a request is in flight; it blocks onLoadMore until a reply for the current page
   * clears it.
   */
  private boolean isloading = false;
  private MyHandler handler = new MyHandler(this);

  private static class MyHandler extends Handler {
    private final WeakReference<NewListFragment> fragment;

    MyHandler(NewListFragment fragment) {
      this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      NewListFragment fragment = this.fragment.get();
      if (fragment != null) {
        fragment.handleMessage(msg);
      }
    }
  }

  /**
   * Passing the id in the arguments bundle lets it survive the framework recreating the fragment.
   */
  public static NewListFragment newInstance(String categoryid) {
    Bundle bundle = new Bundle();
    bundle.putString(BUNDLE_CATEGORY_ID, categoryid);
    NewListFragment fragment = new NewListFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_list, container, false);
    ButterKnife.bind(this, view);
    Bundle arguments = getArguments();
    if (arguments != null) {
      categoryid = arguments.getString(BUNDLE_CATEGORY_ID);
    }
    init();
    return view;
  }

  private void init() {
    // The layout manager is set before the adapter attaches, then the spinner is turned on and
    // page 1 is requested.
    swipe.setOnRefreshListener(this);
    CommonTools.setSwipe(swipe);
    adapter = new NewsListNewAdapter(mContext);
    rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    adapter.attachRecyclerView(rv);
    rv.addOnScrollListener(new LoadMoreScrollListener(rv));
    adapter.setLoadMoreListener(this);
    CommonTools.changeSwipeRefreshLayout(swipe, true);
    load();
  }

  @Override
  public void onRefresh() {
    // Resetting to page 1 makes the reply replace the list. A load-more reply still in flight is
    // then dropped because its page tag no longer matches.
    pageNumber = 1;
    load();
  }

  @Override
  public void onResume() {
    super.onResume();
    // When the inherited flag is set, clears it and reloads from page 1 with the spinner showing.
    if (flag) {
      flag = false;
      CommonTools.changeSwipeRefreshLayout(swipe, true);
      this.onRefresh();
    }
  }

  @Override
  public void onLoadMore() {
    // Moves to the next page only when nothing is loading, so two quick load-more calls during a
    // page-2 request do not skip to page 3.
    if (!isloading) {
      pageNumber++;
      load();
    }
  }

  private void fillListData(String totalNumber, List<DocumentInfo> list) {
    // Page 1 replaces the list and sets the total from the count string parsed by getCount; every
    // other page only appends.
    switch (pageNumber) {
      case 1:
        int count = CommonTools.getCount(totalNumber);
        adapter.setList(list);
        adapter.setTotalCount(count);
        break;
      default:
        adapter.appendList(list);
        break;
    }
  }

  /**
   * Clears the loading state and spinner before parsing so a failed reply still allows retry. A
   * reply carries its page in arg1: a page asked for before a refresh is dropped, and a later page
   * that failed is asked for again by the next load-more.
   */
  private void handleMessage(Message msg) {
    if (msg.arg1 > 0 && msg.arg1 != pageNumber) {
      return;
    }
    isloading = false;
    CommonTools.changeSwipeRefreshLayout(swipe, false);
    ResponseBody body = (ResponseBody) msg.obj;
    if ("200".equals(body.base.code)) {
      // load always tags its requests with what 2, so case 0 only applies to replies whose list
      // and count sit on the base body.
      switch (msg.what) {
        case 0:
          fillListData(body.base.count, body.list);
          break;
        case 2:
          JingPinList data = (JingPinList) body;
          List<DocumentInfo> ls = new ArrayList<>();
          // Each recommended single is wrapped in a DocumentInfo so both reply kinds feed the same
          // fillListData.
          for (RecommendSinglesInfo info : data.documents) {
            ls.add(new DocumentInfo(info));
          }
          fillListData(data.pagination.total, ls);
          break;
      }
    } else {
      // Page 1 is never stepped back, so a failed first page leaves pageNumber at 1.
      if (msg.arg1 > 1) {
        pageNumber--;
      }
      CommonTools.showToast(mContext, body.base.message);
    }
  }

  private void load() {
    if (CommonTools.isNetWorkConnected(mContext)) {
      isloading = true;
      ClientParams params = new ClientParams();
      params.http_method = "GET";
      params.isRestFul = true;
      // The recent song ids are sent as a sorted query string alongside the page request.
      String[] arrayToSort = {"ids=" + SongLoader.getRecentIds(mContext)};
      // For category "7" on page 2 the path becomes Rbapi/Documents/Recommends/7/2/10?ids=…, with
      // 10 as the page size.
      params.url = "Rbapi/Documents/Recommends/" + categoryid + "/" + pageNumber + "/10?" + CommonTools.sortStringArray(arrayToSort);
      CommonTools.log(params.toString());
      // what 2 selects the JingPinList branch, and arg1 carries the requested page so
      // handleMessage can drop stale replies.
      new NetTask(handler.obtainMessage(2, pageNumber, 0), params, JingPinList.class).execution();
    } else {
      // No request is sent without a connection, so isloading stays false, the spinner is
      // stopped here and the next load-more asks for this page again.
      if (pageNumber > 1) {
        pageNumber--;
      }
      CommonTools.changeSwipeRefreshLayout(swipe, false);
      CommonTools.showToast(mContext, Constant.NETWORK_IS_NOT_OK);
    }
  }

  @Override
  public void onDestroyView() {
    // The handler is closed when the view goes away, before the views it updates are released.
    CommonTools.closeHandler(handler);
    super.onDestroyView();
  }
}
