/*
 * Hosts the cloud tab: a pager with a recommend page and a category page under a tab indicator,
 * plus a carousel, a search button and a code scanner. initData sets up the adapter and then
 * requests the carousel items as message 1. On success the items are cached as JSON in
 * HistoryStore and their cover URLs are pushed into both pages; when the request fails or there is
 * no network, the cached copy is used instead. Scanned codes are routed by their content to a book
 * lookup, to device binding (message 2, which opens DeviceActivity on success) or to
 * HuaceActivity. Network replies return through a handler that holds the fragment weakly and is
 * closed in onDestroyView.
 */
package com.dorlevel.idujing.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dorlevel.idujing.ContinuousCaptureActivity;
import com.dorlevel.idujing.IDuJingApplication;
import com.dorlevel.idujing.R;
import com.dorlevel.idujing.album.SearchActivity;
import com.dorlevel.idujing.base.BaseFragment;
import com.dorlevel.idujing.base.BasePagerAdapter;
import com.dorlevel.idujing.base.BaseWebActivity;
import com.dorlevel.idujing.book.AlbumItemActivity;
import com.dorlevel.idujing.mine.DeviceActivity;
import com.dorlevel.idujing.net.ClientParams;
import com.dorlevel.idujing.net.NetTask;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.newview.SaoMaBookActivity;
import com.dorlevel.idujing.player.provider.HistoryStore;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.sort.MyAdGallery;
import com.dorlevel.idujing.sort.pojo.LunBo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ProgressUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class CloudFragment extends BaseFragment {

    /**
     * Key under which the carousel JSON is stored in HistoryStore; handleMessage writes it and
     * historyData reads it back.
     */
    private final int TYPE = 13;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private BasePagerAdapter adapter;

    /**
     * Tab titles read from application resources when the field is set up, before any view exists;
     * their count drives the indicator's tab count and the pager's offscreen limit.
     */
    private String[] categoryName = IDuJingApplication.getInstance().getResources()
            .getStringArray(R.array.cloud);

    private MyHandler handler = new MyHandler(this);
    /**
     * Stays null until a carousel reply or cached copy arrives; isloadLunbo uses null to decide
     * whether to request again, and the click listener maps a gallery index into it.
     */
    private List<LunBo> list;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed with the view because replies update pages that belong to this view.
        CommonTools.closeHandler(handler);
    }

    private void handleMessage(Message msg) {
        ProgressUtil.hide();
        final ResponseBody body = (ResponseBody) msg.obj;
        if ("200".equals(body.base.code)) {
            switch (msg.what) {
                // A successful carousel reply overwrites the cache first, so a later offline start
                // shows these same items.
                case 1:
                    //这里开始加载轮播视图
                    list = body.list;
                    HistoryStore.getInstance(mContext).addData(TYPE, CommonTools.gson.toJson(list));
                    setLunBo();
                    break;
                // Device binding succeeded, so the device screen is opened.
                case 2:
                    startActivity(new Intent(mContext, DeviceActivity.class));
                    break;
            }
        } else {
            // Only a failed carousel request falls back to the cached list; a failed bind just
            // shows the server message.
            if (msg.what == 1) {
                historyData();
            }
            CommonTools.showToast(mContext, body.base.message);
        }
    }

    private void setLunBo() {
        try {
            // With 3 items, urlTop holds their 3 cover paths in list order, and the same array
            // goes to both pages.
            int num = list.size();
            String[] urlTop = new String[num];

            for (int i = 0; i < num; i++) {
                urlTop[i] = list.get(i).cover_path;
            }

            // instantiateItem returns the page already added by the adapter, or adds it when the
            // pager has not yet (the cached carousel of an offline start); finishUpdate commits
            // that, so the pager's own first pass finds the pages instead of adding them twice.
            Fragment recommendPage = (Fragment) adapter.instantiateItem(viewPager, 0);
            // The casts depend on initData adding RecommendNewFragment at index 0 and
            // FenLeiFragment at index 1; any exception here is caught and logged below.
            if (recommendPage != null) {
                ((RecommendNewFragment) recommendPage).setTopData(urlTop);
            }

            Fragment categoryPage = (Fragment) adapter.instantiateItem(viewPager, 1);
            if (categoryPage != null) {
                ((FenLeiFragment) categoryPage).setTopData(urlTop);
            }
            adapter.finishUpdate(viewPager);

        } catch (Exception e) {
            CommonTools.log("setLunBo", e);
        }
    }

    private void historyData() {
        String data = HistoryStore.getInstance(mContext).getData(TYPE);
        // When nothing is cached, nothing is shown and list stays null, so a later isloadLunbo
        // call retries the request.
        if (!TextUtils.isEmpty(data)) {
            list = CommonTools.gson.fromJson(data, new TypeToken<List<LunBo>>() {
            }.getType());
            setLunBo();
        }
    }

    public static CloudFragment getInstance() {
        return new CloudFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        ButterKnife.bind(this, view);
        // ButterKnife.bind must run first because both initView and initData use viewPager;
        // initData then attaches the adapter and starts the carousel request.
        initView(view);
		initData();
        return view;
    }

    /**
     * curIndex indexes the current list. Type "1" opens an album by docu_id, type "2" plays a
     * single track, and type "9" opens link_url in a web page; other types and empty ids do
     * nothing.
     */
    private MyAdGallery.MyOnItemClickListener listener =new MyAdGallery.MyOnItemClickListener() {
        @Override
        public void onItemClick(int curIndex) {
            if(list!=null){
                MobclickAgent.onEvent(mContext, "38");
                LunBo lunBo =list.get(curIndex);
                if("1".equals(lunBo.type)){//专辑
                    if(!TextUtils.isEmpty(lunBo.docu_id)){
                        startActivity(new Intent(mContext, AlbumItemActivity.class)
                                .putExtra("docu_id",lunBo.docu_id));
                    }
                }else if("2".equals(lunBo.type)){//单曲
                    if(!TextUtils.isEmpty(lunBo.docu_id)) {
                        DocumentInfo documentInfo = new DocumentInfo();
                        documentInfo.title = lunBo.title;
                        documentInfo.id = lunBo.docu_id;
                        documentInfo.audio_lrc = lunBo.audio_lrc;
                        documentInfo.audio_path = lunBo.audio_path;
                        documentInfo.display = lunBo.display;
                        documentInfo.ext = lunBo.ext;

                        // Only when bookIntent returns true is a one-item playlist made current
                        // and played from index 0; the local list shadows the carousel field.
                        if(CommonTools.bookIntent(mContext,documentInfo)){
                            List<DocumentInfo> list = new ArrayList<>();
                            list.add(documentInfo);
                            IDuJingApplication.getInstance().setCurDocumentInfos(list, true,0,lunBo.docu_id);
                            CommonTools.playMusic(mContext, 0);
                        }
                    }
                }else if("9".equals(lunBo.type)){
                    if(!TextUtils.isEmpty(lunBo.link_url)){
                        startActivity(new Intent(mContext, BaseWebActivity.class)
                                .putExtra("link_url", lunBo.link_url)
                                .putExtra("title",lunBo.title));
                    }
                }
            }
        }
    };

    /**
     * Inflates a new carousel header on each call, with its gallery wired to the shared click
     * listener.
     */
    public View getTop() {
        View view_top = LayoutInflater.from(mContext).inflate(
                R.layout.fragment_cloud_top, null);
        MyAdGallery adgallery = (MyAdGallery) view_top.findViewById(R.id.adgallery);
        adgallery.setMyOnItemClickListener(listener);
        return view_top;
    }

    private void initView(View view) {
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // Adjust mode makes the titles share the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return categoryName.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(mContext, R.color.back49));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(mContext, R.color.rb_check));
                colorTransitionPagerTitleView.setText(categoryName[index]);
                colorTransitionPagerTitleView.setTextSize(16);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 80 dp width set below, 2 dp tall,
                // whatever the title width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setColors(ContextCompat.getColor(mContext, R.color.rb_check));
                linePagerIndicator.setLineHeight(CommonTools.formatDipToPx(context, 2));
                linePagerIndicator.setLineWidth(CommonTools.formatDipToPx(context, 80));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        ViewPagerHelper.bind(magicIndicator, viewPager);

        // A limit equal to the page count keeps both pages held while off screen, so setLunBo can
        // reach either page.
        viewPager.setOffscreenPageLimit(categoryName.length);

        view.findViewById(R.id.search).setOnClickListener(oc);
        view.findViewById(R.id.saoma).setOnClickListener(oc);
    }

    private void initData(){
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(RecommendNewFragment.newInstance());
        fragmentList.add(new FenLeiFragment());

        adapter = new BasePagerAdapter(getChildFragmentManager(), fragmentList, categoryName);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        lunbo();
    }

    /**
     * Requests the carousel only when neither a reply nor the cache has filled list yet.
     */
    public void isloadLunbo() {
        if (list == null) {
            lunbo();
        }
    }

    private void lunbo() {
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            params.domain = "https://service.example/";
            params.url = "Api/Ads/getAdsInfo";
            String str[] = {"position=0"};
            // The key=value pairs pass through sortStringArray to form the request's parameter
            // string.
            params.params = CommonTools.sortStringArray(str);
            CommonTools.log(params.toString());
            new NetTask(handler.obtainMessage(1), params, new TypeToken<List<LunBo>>() {
            }.getType()).execution();
        } else {
            historyData();
        }
    }

    @Override
    public void btnOnClick(View v) {
        switch (v.getId()) {
            // Back and search fall through to the same case, so both open SearchActivity.
            case R.id.back:
            case R.id.search:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.saoma:
                saoma();
                break;
        }
    }

    public void saoma() {
        scanBarcodeCustomLayout();
        // The slide transition is applied on the host activity right after the scan screen is
        // started.
        mContext.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    // 自定义二维
    public void scanBarcodeCustomLayout() {
        // Scans any code type with a locked orientation and a beep, using
        // ContinuousCaptureActivity as the capture screen; the result returns to onActivityResult.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setCaptureActivity(ContinuousCaptureActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("可扫描爱读经系列产品搜索音频\n支持经典书籍条形码或画作上的二维码");
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries the scanner's request code is handled; cancelled
        // scans are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode,
                    data);
            String contents = result.getContents();
            if (!TextUtils.isEmpty(contents)) {
                // Content without the service domain is taken as a book code and looked up;
                // content with it is a service URL whose file name carries the code.
                if (!contents.contains("https://service.example/")) {
                    startActivity(new Intent(mContext, SaoMaBookActivity.class).putExtra("code",
                            contents));
                } else {
                    // The code is the text between the last "/" and the last "."; for
                    // ".../tax_no/AB12.html" it is "AB12". When there is no dot, or the dot comes
                    // before the last slash, start is not below end and the code is rejected.
                    int start = contents.lastIndexOf("/") + 1;
                    int end = contents.lastIndexOf(".");
                    if(start<end && end <=contents.length()) {
                        String code = contents.substring(start, end);
                        // tax_no is checked before pic_album, and binding a device requires a
                        // logged-in user.
                        if (contents.contains("tax_no")) {
                            if (!LocalData.isLogin(mContext, true)) {
                                CommonTools.showToast(mContext, "绑定设备需要先登录");
                            } else {
                                bind(code);
                            }
                        } else if (contents.contains("pic_album")) {
                            startActivity(new Intent(mContext, HuaceActivity.class).putExtra("str", code));
                        } else {
                            CommonTools.showToast(mContext, "二维码无效");
                        }
                    }else{
                        CommonTools.showToast(mContext, "二维码无效");
                    }
                }
            }
        }
    }

    /**
     * Sends the user id and the scanned code as str; a "200" reply arrives as message 2 and opens
     * DeviceActivity.
     */
    private void bind(String code) {
        if (CommonTools.isNetWorkConnected(mContext)) {
            ClientParams params = new ClientParams();
            params.domain = "https://service.example/";
            params.url = "Api/DeviceBind/index";
            params.params = "uid=" + LocalData.getUserId() + "&str=" + code;
            CommonTools.log(params.toString());
            ProgressUtil.show(mContext, "");
            new NetTask(handler.obtainMessage(2), params, ResponseBody.class).execution();
        } else {
            CommonTools.showToast(mContext, "请检查您的网络");
        }
    }

    private static class MyHandler extends Handler {

        /**
         * A weak reference, so a late reply cannot keep the fragment alive; replies are dropped
         * once it has been collected.
         */
        private final WeakReference<CloudFragment> fragmentRef;

        MyHandler(CloudFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg){
            CloudFragment fragment = fragmentRef.get();
            if (fragment != null){
                fragment.handleMessage(msg);
            }
        }
    }

}
