/*
 * Shows a full-screen WebView that loads one of several pages, chosen by an int from the launching
 * intent's extras. Type 1 loads URL_FORGET_PASSWORD with the passed account and a game id, types 2
 * and 3 load an authentication page on the SDK host after setting up cookies, and any other value
 * loads a bundled asset page. initView builds the WebView and reads the stored uid and auth code.
 * initWebview then configures the view, registers a JS bridge holding that auth code, starts the
 * first load and attaches a client that keeps navigation inside the view. The back key walks page
 * history, and onDestroy tears the view down.
 */
package com.galbevel.gamesdk.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantJsObject;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

@SuppressLint("SetJavaScriptEnabled")
public class GiantWebviewActivity extends AutoLayoutActivity<MvpView, MvpPresenter<MvpView>> {

    private WebView webview_content_ac;
    private LinearLayout webview_loading_ac_lay;
    private LinearLayout webview_root;

    /**
     * Stays 1 only when the intent has no extras. With extras but no WEB_TYPE key, getInt yields
     * 0, and getLoadURL then falls through to the asset page.
     */
    private int webType = 1; //1、忘记密码，2、实名认证，3、登录时实名认证
    private String webAccount; //忘记密码
    /**
     * Read from shared prefs on every create. It is used only to look up authcode.
     */
    private String uid; //实名认证
    /**
     * Captured by the JS bridge and by syncCookie, so it must be set before initWebview runs.
     */
    private String authcode; //实名认证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"com_galbevel_webview_ac"));
        // Stretches the window to full screen, since this activity's window may not fill the
        // screen by default.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        // Order matters: initView creates the WebView and loads authcode, and initWebview uses
        // both.
        initView();
        initWebview();
    }

    private void initView() {
        // This container is the view whose id is "webview_content_ac". The WebView field of the
        // same name is created below and added into it.
        webview_root = findCastViewById("webview_content_ac");
        webview_loading_ac_lay = findCastViewById("webview_loading_ac_lay");
        // Built with the application context rather than the activity and added in code, so
        // onDestroy must detach and destroy it by hand.
        webview_content_ac = new WebView(getApplicationContext());
        webview_content_ac.setHorizontalScrollBarEnabled(false);//水平不显示
        webview_content_ac.setVerticalScrollBarEnabled(false); //垂直不显示
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webview_content_ac.setLayoutParams(layoutParams);
        webview_root.addView(webview_content_ac);

        if(getIntent().getExtras() != null){
            webType = getIntent().getExtras().getInt(GiantConsts.WebViewUrl.WEB_TYPE);
            webAccount = getIntent().getExtras().getString(GiantConsts.WebViewUrl.WEB_ACCOUNT);
        }
        uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        // Looks up the auth code for this uid through the inherited db helper. It runs whether or
        // not extras were present.
        authcode = db.queryAuthCode(uid);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initWebview() {
        WebSettings webSettings = webview_content_ac.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置WebView属性,运行执行js脚本
        webSettings.setUseWideViewPort(true);//自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        // Registered before any page loads, so scripts on the first page can reach the bridge
        // under the name "forgetpwJsObject".
        webview_content_ac.addJavascriptInterface(new GiantJsObject(this, webview_content_ac, authcode), "forgetpwJsObject");

        // For types 2 and 3, getLoadURL also sets up cookies before this load is issued. The
        // client below is attached only after the first load has been requested.
        loadUrl(getLoadURL(webType));

        webview_content_ac.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link goes back through loadUrl, so the offline check also applies to
                // in-page navigation. Returning true tells the WebView the host has handled the
                // URL.
                loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the loading overlay for every page start, redirects included;
                // onPageFinished or an error hides it.
                webview_loading_ac_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webview_loading_ac_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webview_loading_ac_lay.setVisibility(View.GONE);
                view.stopLoading();
                view.loadUrl("file:///android_asset/webDefault.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                webview_loading_ac_lay.setVisibility(View.GONE);
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is aborted and no fallback page is loaded, so the view stays on
                // whatever it already showed.
                handler.cancel(); //证书校验失败时中止加载
            }
        });
    }


    /**
     * Public entry point that loads into the activity's own WebView through the connectivity
     * check.
     */
    public void loadUrl(String url){
        loadUrl(webview_content_ac, url);
    }

    /**
     * 加载指定url
     */
    private void loadUrl(WebView webView, String url) {
        try {
            // When offline, the bundled asset page is shown instead of the requested URL.
            // Exceptions are printed and swallowed, leaving the current page in place.
            if (!ZTDeviceUtil.netIsAvailable(this)) {
                webView.loadUrl("file:///android_asset/webDefault.html");
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取加载的URL
     */
    private String getLoadURL(int webType) {
        // Default for any webType other than 1, 2 or 3, for example 0 when the extra is missing.
        String loadURL = "file:///android_asset/webDefault.html";
        if (webType == 1) {
            String gameId = IZTLibBase.getUserInfo().get("game_id");
            // The account is URI-encoded before being appended; for example "a b" becomes "a%20b".
            // The game id is appended raw after "&source=".
            loadURL = GiantConsts.WebViewUrl.URL_FORGET_PASSWORD + Uri.encode(webAccount) + "&source=" + gameId;
        } else if (webType == 2) {
            // Appending the current millis after "?_" makes each request URL different. Cookies
            // are synced before the URL is returned and loaded.
            loadURL = RetrofitManager.BASE_HOST_URL + GiantConsts.WebViewUrl.URL_IDCADE_AUTHENTICATION + "?_" + System.currentTimeMillis();
            syncCookie(loadURL);
        } else if (webType == 3) {
            // Builds the same URL as type 2, with the same cookie setup.
            loadURL = RetrofitManager.BASE_HOST_URL + GiantConsts.WebViewUrl.URL_IDCADE_AUTHENTICATION + "?_" + System.currentTimeMillis();
            syncCookie(loadURL);
        }
        ZTGiantCommonUtils.ZTLog.d("加载的url = " + loadURL);
        return loadURL;
    }

    /**
     * 是否能返回上一页
     */
    public boolean canGoBack() {
        // Null-safe, so a back key after teardown falls through to the default handling.
        return (webview_content_ac != null && webview_content_ac.canGoBack());
    }

    /**
     * 返回上一页
     */
    public void goBack() {
        if (webview_content_ac != null)
            webview_content_ac.goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With page history, the back key goes back one page and the event is consumed. Otherwise
        // the activity's default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    @NonNull
    public MvpPresenter<MvpView> createPresenter() {
        // No-op presenter, needed only to satisfy the base class's presenter contract.
        return new MvpPresenter<MvpView>() {
            @Override
            public void attachView(MvpView view) {

            }

            @Override
            public void detachView(boolean retainInstance) {

            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void syncCookie(String url) {
        // Below Lollipop, CookieSyncManager must be created before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Setting the cookies is delegated to GiantRequest, using this activity's auth code.
        GiantRequest.getWebRequestHeader(cookieManager, authcode);
    }

    @Override
    protected void onDestroy() {
        if (webview_content_ac != null) {
            // The view is detached from its parent before destroy(), so the layout no longer holds
            // a destroyed WebView.
            ViewGroup parent = (ViewGroup) webview_content_ac.getParent();
            if (parent != null) {
                parent.removeView(webview_content_ac);
            }
            webview_content_ac.removeAllViews();
            webview_content_ac.destroy();
        }
        super.onDestroy();
    }
}
