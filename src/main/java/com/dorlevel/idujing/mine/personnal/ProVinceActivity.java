/*
 * Two-step area picker: it shows provinces, then the cities of the chosen province, and returns
 * the choice to the caller. On start it loads the top-level areas (pid=0) into the first list.
 * Tapping a province records its id and name, hides that list and loads its children into the
 * second list. Tapping a city finishes with RESULT_OK and the names and ids of both levels. The
 * type field records the current step, 0 for provinces and 1 for cities, and decides what back and
 * taps do.
 */
package com.dorlevel.idujing.mine.personnal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.base.BaseActivity;
import com.dorlevel.idujing.mine.personnal.pojo.City;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.SpaceItemDecoration;
import com.dorlevel.idujing.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProVinceActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.recycler_view2)
    RecyclerView recyclerView2;
    @BindView(R.id.back)
    ImageView back;

    /**
     * Province name and id are kept from the first tap until a city is chosen, then sent back
     * together.
     */
    private String proName;
    private String cityName = "";
    private Activity activity = this;
    private ProVinceAdapter adapter;
    private String proId;
    private String cityId;
    /**
     * 0 while provinces are shown, 1 while cities are loading or shown.
     */
    private int type;
    private CityAdapter cityAdapter;

    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity weakly, so replies that arrive after it is gone are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ProVinceActivity> activityRef;

        MyHandler(ProVinceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProVinceActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Provinces come back as what 0 and cities as what 1; a city list that arrives after back to
     * the provinces (type 0) is dropped.
     */
    private void handleMessage(Message msg) {
        // Both requests ask NetTask for a List of City, so both replies are read from body.list.
        // An empty list changes nothing, so the second list stays hidden.
        ResponseBody body = (ResponseBody) msg.obj;
        if (!"200".equals(body.base.code)) {
            CommonTools.showToast(activity, body.base.message);
        } else {
            List<City> list = body.list;
            if (list != null && list.size() > 0) {
                if (msg.what == 0) {
                    adapter.setData(list);
                } else if (type == 1) {
                    cityAdapter.setData(list);
                    recyclerView2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_vince);
        ButterKnife.bind(this);
        type = 0;
        init();
        load();
    }

    private void init() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(CommonTools.formatDipToPx(this, 10)));
        adapter = new ProVinceAdapter(this, oc);
        recyclerView.setAdapter(adapter);
        recyclerView2.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView2.addItemDecoration(new SpaceItemDecoration(CommonTools.formatDipToPx(this, 10)));
        cityAdapter = new CityAdapter(this, oc);
        recyclerView2.setAdapter(cityAdapter);
        back.setOnClickListener(oc);
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                // At the city step, back returns to the province list without reloading it; the
                // cities stay in cityAdapter but are hidden.
                if (type == 0) {
                    finish();
                } else {
                    type = 0;
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView2.setVisibility(View.GONE);
                }
                break;
            case R.id.city:
                // Both adapters handle taps with the same view id, and the tag carries the tapped
                // City; type tells a province tap from a city tap.
                City city = (City) v.getTag();
                if (type == 0) {
                    type = 1;
                    proId = city.id;
                    proName = city.title;
                    // The province list is hidden before the cities load; the city list becomes
                    // visible only when the reply arrives.
                    recyclerView.setVisibility(View.GONE);
                    loadCity(proId);
                } else {
                    type = 0;
                    cityId = city.id;
                    cityName = city.title;
                    // PersonnalNewActivity reads these extra keys in its request-code-1 result.
                    Intent intent = new Intent();
                    intent.putExtra("proName", proName);
                    intent.putExtra("proId", proId);
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("cityId", cityId);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
        }
    }

    private void load() {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.app.example/";
            params.url = "Api/Public/getArea";
            // pid=0 asks for the top-level areas, which are the provinces.
            params.params = "pid=0";
            CommonTools.log(params.toString());
            new NetTask(handler
                    .obtainMessage(0), params, new TypeToken<List<City>>() {
            }.getType()).execution();
        } else {
            CommonTools.showToast(this, "请检查您的网络");
        }
    }

    private void loadCity(String id) {
        if (CommonTools.isNetWorkConnected(this)) {
            ClientParams params = new ClientParams();
            params.domain = "https://api.app.example/";
            params.url = "Api/Public/getArea";
            // Asks for the areas under the chosen province, which are its cities.
            params.params = "pid=" + id;
            CommonTools.log(params.toString());
            new NetTask(handler
                    .obtainMessage(1), params, new TypeToken<List<City>>() {
            }.getType()).execution();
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
