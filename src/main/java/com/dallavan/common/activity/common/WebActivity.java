/*
 * In-app browser at /common/WebActivity. It reads the "title" and "url" extras, sets up the
 * toolbar through initToolbar, configures the WebView and loads url when it is non-empty. The
 * toolbar's back arrow steps back through WebView history before closing the screen. Both
 * WebViewClient overloads route link navigation into shouldOverrideUrl, which subclasses may
 * override. On destroy the WebView is destroyed and all WebView cookies are removed.
 */
package com.dallavan.common.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.R;
import com.dallavan.common.activity.base.BaseActivity;

@Route(path = "/common/WebActivity")
public class WebActivity extends BaseActivity {
    private String title;
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_web);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        initViews();
        // Must follow initViews, because mToolbar is assigned inside initToolbar.
        bindBackNavigation();
    }

    public void initViews() {
        initToolbar(title);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.requestFocus(View.FOCUS_DOWN);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network, ignoring the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false); //隐藏自带的缩放按钮

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This string overload serves devices below API 24; the request overload below is
                // used from N on, and both reach shouldOverrideUrl.
                return shouldOverrideUrl(Uri.parse(url));
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrl(request.getUrl());
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading layout is visible for any progress below 100 and hidden only at 100.
                if (newProgress == 100) {
                    findViewById(R.id.layout_loading).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    protected boolean shouldOverrideUrl(Uri uri) {
        // false lets the WebView load every link itself.
        return false;
    }

    private void bindBackNavigation() {
        mToolbar.setNavigationOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
        // CookieSyncManager.createInstance prepares cookie handling on older APIs before
        // CookieManager is used.
        CookieSyncManager.createInstance(this);
        // Removes every WebView cookie in the app, not only those of this page.
        CookieManager.getInstance().removeAllCookie();
    }
}
