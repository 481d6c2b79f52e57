/*
 * Hosts a web page in a WebView for a pay screen, leaves URL interception to subclasses through
 * handleUri, and connects the page's file inputs to a native image picker. A file chooser request
 * stores the WebView's callback and checks storage permission through PicPermissionHelper before
 * opening Matisse. The picked paths are then compressed, and the resulting Uris go back to
 * whichever stored callback is set, which is cleared so it fires once. Subclasses can call
 * checkChatPermission to run the permission chain and then ChatHelper's IM login and chat
 * navigation for mOrderInfo. Permission results are forwarded to both helpers, and onDestroy
 * destroys the WebView, clears cookies and cancels ChatHelper's requests.
 */
package com.dallavan.chat.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.chat.R;
import com.dallavan.chat.helper.ChatHelper;
import com.dallavan.chat.helper.ChatPermissionHelper;
import com.dallavan.chat.helper.PicPermissionHelper;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.common.UserSession;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.util.ImageCompressor;
import com.dallavan.common.image.glide.GlideImageEngine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.List;

public abstract class BasePayWebActivity extends BasePayActivity {

    /**
     * Request code passed to Matisse.forResult and matched in onActivityResult to recognise the
     * picker's result.
     */
    private static final int PIC_CODE = 123;

    /**
     * Page address read from the "url" intent extra in onCreate; when it is null or empty,
     * initWebView loads nothing.
     */
    protected String mUrl;

    private WebView mWebView;
    private TextView mTitleTv;

    /**
     * Read only when all chat permissions have been granted, so it must be set by then; this class
     * never assigns it.
     */
    protected OrderInfoVo mOrderInfo;

    /**
     * 图片回调
     */
    private ValueCallback<Uri[]> mValueCallback;
    /**
     * Single-Uri callback of the legacy openFileChooser path; compressPic hands it only the first
     * compressed image.
     */
    private ValueCallback<Uri> mValueCallbackLess5;

    private PicPermissionHelper mPicPermissionHelper;
    private ChatPermissionHelper mChatPermissionHelper;
    private ChatHelper mChatHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_web);

        // Must be read before initView, because initWebView loads mUrl.
        mUrl = getIntent().getStringExtra("url");
        initView();
        setClick();
    }

    private void initView() {
        initToolbar("");
        // Title view inside the toolbar, refreshed with the page title in onPageFinished.
        mTitleTv = mToolbar.findViewById(R.id.title_tv);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = findViewById(R.id.webView);
        mWebView.requestFocus(View.FOCUS_DOWN);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Every load ignores the cache and fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads delegate to handleUri: true keeps the WebView from loading the
                // URL itself, false lets it load. The String overload serves devices below API 24,
                // and the request overload serves API 24 and up.
                return handleUri(Uri.parse(url));
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return handleUri(uri);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // A page with no title keeps the previously shown one.
                if (!TextUtils.isEmpty(title)) {
                    mTitleTv.setText(title);
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            //Android 5.0以下
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mValueCallbackLess5 = valueCallback;
                choosePicture();
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored before the asynchronous permission check so compressPic or
                // onActivityResult can answer it later.
                mValueCallback = filePathCallback;
                // The helper and its listener are created once and reused; each chooser request
                // re-runs the check, which calls choosePicture once permission is granted.
                if (mPicPermissionHelper == null) {
                    mPicPermissionHelper = new PicPermissionHelper(BasePayWebActivity.this);
                    mPicPermissionHelper.setOnPicPermissionsGrantedListener(() -> {
                        choosePicture();
                    });
                }
                mPicPermissionHelper.checkWritePermissions();
                // Returning true tells the WebView that the callback will be answered later.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading overlay stays visible for every progress value below 100.
                if (newProgress == 100) {
                    findViewById(R.id.layout_loading).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    protected abstract boolean handleUri(Uri uri);

    private void choosePicture() {
        String token = ARouter.getInstance().navigation(IAppService.class).getToken();
        // Captured photos go through a FileProvider whose authority is the IAppService token plus
        // ".provider", the same authority getProviderUri builds, so the two must match. Above API
        // 21 up to six images can be picked; at 21 or below, only one.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, token + ".provider"))
                .maxSelectable(Build.VERSION.SDK_INT > 21 ? 6 : 1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.MatisseTheme)
                .imageEngine(new GlideImageEngine())
                .forResult(PIC_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent answers each pending callback with null and clears it, so the page is not
        // left waiting on a callback.
        if (data == null) {
            if (mValueCallback != null) {
                mValueCallback.onReceiveValue(null);
                mValueCallback = null;
            }
            if (mValueCallbackLess5 != null) {
                mValueCallbackLess5.onReceiveValue(null);
                mValueCallbackLess5 = null;
            }
            return;
        }
        if (requestCode == PIC_CODE) {
            if (resultCode == RESULT_OK) {
                //选择的图片资源，会回调
                List<String> strings = Matisse.obtainPathResult(data);
                // The picked paths go to compressPic, which answers the stored callback
                // asynchronously.
                if (strings != null) {
                    compressPic(strings);
                } else {
                    ToastUtils.showLongToast("");
                }

            }
        }
    }

    /**
     * List<String>     原图路径集合
     */
    private void compressPic(List<String> pics) {
        // The dialog is dismissed in the compress listener, before the empty-result check.
        showLoadingDialog("");
        new ImageCompressor(mContext)
                .setImagePaths(pics)
                .setIgnoreSize(1024)
                .setTargetDir2(UserSession.getCompressDir())
                .setCompressListener2((files, time) -> {
                    dismissLoadingDialog();
                    // An empty result returns without answering the stored callback.
                    if (files == null || files.size() == 0) {
                        return;
                    }
                    Uri[] uris = new Uri[files.size()];
                    for (int i = 0; i < files.size(); i++) {
                        File file = files.get(i);
                        if (Build.VERSION.SDK_INT >= 24) {
                            uris[i] = getProviderUri(file.getAbsolutePath());
                        } else {
                            uris[i] = Uri.fromFile(file);
                        }
                    }
                    // The array callback takes priority and receives all Uris; the legacy callback
                    // receives only uris[0]. Each is cleared after use.
                    if (mValueCallback != null) {
                        mValueCallback.onReceiveValue(uris);
                        mValueCallback = null;
                    } else if (mValueCallbackLess5 != null) {
                        mValueCallbackLess5.onReceiveValue(uris[0]);
                        mValueCallbackLess5 = null;
                    }

                }).compress();
    }

    /**
     * Builds a content Uri with the same token-based authority as the Matisse capture strategy.
     */
    private Uri getProviderUri(String path) {
        String token = ARouter.getInstance().navigation(IAppService.class).getToken();
        return FileProvider.getUriForFile(mContext, token + ".provider", new File(path));
    }

    private void setClick() {
        // Toolbar back steps back through the WebView history first and closes the screen only
        // when there is no history, the same as onKeyDown does.
        mToolbar.setNavigationOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        });
    }

    /**
     * The permission helper is reused, but the listener is set again on each call. Once storage,
     * camera and microphone are granted, ChatHelper is created on first use, given mOrderInfo and
     * starts the IM account check.
     */
    protected void checkChatPermission() {
        if (mChatPermissionHelper == null) {
            mChatPermissionHelper = new ChatPermissionHelper(this);
        }
        mChatPermissionHelper.setOnAllPermissionsGrantedListener(() -> {
            if (mChatHelper == null) {
                mChatHelper = new ChatHelper(this);
            }
            mChatHelper.setOrderInfoVo(mOrderInfo);
            mChatHelper.checkLocalIMUserInfo();
        }).checkChatPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each non-null helper receives every result; ChatPermissionHelper acts only on its own
        // three request codes.
        if (mChatPermissionHelper != null) {
            mChatPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (mPicPermissionHelper != null) {
            mPicPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves back through the page history while any exists; otherwise the activity
        // handles it as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy. CookieSyncManager is initialised before
        // all cookies are removed, then any pending chat requests are cancelled.
        mWebView.destroy();
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        if (mChatHelper != null) {
            mChatHelper.cancel();
        }

    }
}
