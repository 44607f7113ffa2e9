/*
 * Activity that shows the page given by the "link_url" intent extra, titled from the "title"
 * extra, in a JavaScript-enabled WebView with a progress bar. Links are loaded inside the same
 * WebView, and tel: and mailto: links are dropped. SSL errors cancel the load. Both the on-screen
 * back button and the hardware back key step back through the WebView history and finish the
 * activity once there is none.
 */
package com.dorlevel.idujing.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.idujing.R;
import com.dorlevel.idujing.util.CommonTools;

public class BaseWebActivity extends BaseActivity {
    @BindView(R.id.webview)
    WebView wv;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.myProgressBar)
    ProgressBar myProgressBar;
    final Context activity = this;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        ButterKnife.bind(this);
        wv.loadUrl(getIntent().getStringExtra("link_url"));
        // WebChromeClient reports progress from 0 to 100, so this max makes the values map
        // directly.
        myProgressBar.setMax(100);
        wv.getSettings().setJavaScriptEnabled(true);// 设置该引擎支持JavaScript
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only available from API 21 on; it allows some insecure content on secure pages.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wv.requestFocus();
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        wv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebViewClient(new HelloWebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {
            // JS alerts are dismissed without showing a dialog
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                CommonTools.log("url:" + view.getUrl());
                myProgressBar.setProgress(newProgress);
                // The bar is hidden when a load reaches 100, and this class never makes it visible
                // again for later pages.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The back view uses the shared listener, so its clicks reach btnOnClick and then
        // goBackWeb.
        findViewById(R.id.back).setOnClickListener(oc);
        setTitleValue(getIntent().getStringExtra("title"));
    }

    @Override
    public void btnOnClick(View v) {
        super.btnOnClick(v);
        switch (v.getId()) {
            case R.id.back:
                goBackWeb();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, which unregisters the base receiver; any exception from
        // tearing down the WebView is caught so destruction completes.
        super.onDestroy();
        try {
            wv.removeAllViews();
            wv.destroy();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it navigates web history instead of closing the activity
        // straight away.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBackWeb();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goBackWeb() {
        // For example, after following two links canGoBack is true twice, so the third back press
        // calls finish().
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CommonTools.log("url:" + url);
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("tel:") || url.contains("mailto:")) {
                    // phone and mail links are not loaded
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler aborts the load on any certificate error.
            handler.cancel();
            super.onReceivedSslError(view, handler, error);
        }
    }
}
