/*
 * Shows the license web page in a dialog sized to a fraction of the screen. onCreate builds the
 * views and adds a WebView created in code to a layout container. It then sizes the window,
 * configures the WebView and loads URL_LICENSE. Links in the page load inside the same WebView.
 * Page script can call browser_open_url through the "loginJsObject" bridge to open http or https
 * links in an outside browser. dismiss detaches and destroys the WebView before closing the
 * dialog.
 */
package com.galbevel.gamesdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantConsts;
import com.quadania.mobileappsdk.common.ResourceUtil;

public class TermsWebviewDialog extends Dialog implements View.OnClickListener {


    private Context context;
    /**
     * These factors are applied to the screen's width and height by orientation in initDialogData.
     */
    private static double SCALE_MAX = 0.9;
    private static double SCALE_MIN = 0.6;
    private String title;
    private TextView webview_back;
    private WebView webview_content;
    private TextView webview_title;
    private ImageView iv_back;
    private LinearLayout webview_root;
    private LinearLayout webview_loading_dialog_lay;

    public TermsWebviewDialog(Context context,String title) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.title = title;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "com_galbevel_webview"));
        initView();
        initDialogData();
        initWebviewData();
    }

    private void initView() {
        //获取控件对象
        webview_loading_dialog_lay = (LinearLayout) findViewById(ResourceUtil.getId(context,"webview_loading_dialog_lay"));
        webview_title = (TextView) findViewById(ResourceUtil.getId(context,"webview_title"));
        webview_back = (TextView) findViewById(ResourceUtil.getId(context,"webview_back"));
        // The id "webview_content" names the layout container that holds the WebView, not the
        // WebView field of the same name.
        webview_root = (LinearLayout) findViewById(ResourceUtil.getId(context, "webview_content"));
        iv_back = (ImageView) findViewById(ResourceUtil.getId(context, "iv_back"));
        // The WebView is built from the application context, so it does not hold a reference to
        // the dialog's context.
        webview_content = new WebView(context.getApplicationContext());
        webview_content.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webview_content.setVerticalScrollBarEnabled(false); //垂直不显示小方块

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webview_content.setLayoutParams(layoutParams);
        // The view must be added here because the layout has no WebView of its own.
        webview_root.addView(webview_content);
        iv_back.setOnClickListener(this);
        webview_back.setOnClickListener(this);
        // 给这个控件设置显示意
        if (!TextUtils.isEmpty(title)){
            webview_title.setText(title);
        }
    }

    /**
     * 设置对话框的大小
     */
    private void initDialogData() {
        //点击空白部分关闭对话框
        setCanceledOnTouchOutside(true);
        // Changes to lp take effect only when they are written back with setAttributes below.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        //动态设置dialog宽高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);//获取屏幕宽高

        //判断横竖屏
        if (dm.widthPixels > dm.heightPixels) {
            lp.width = (int) (dm.widthPixels * SCALE_MIN);
            lp.height = (int) (dm.heightPixels * SCALE_MAX);
        } else {
            lp.width = (int) (dm.widthPixels * SCALE_MAX);
            lp.height = (int) (dm.heightPixels * SCALE_MIN);
        }
        window.setAttributes(lp);
    }


    //初始化web页面
    @SuppressLint("AddJavascriptInterface")
    private void initWebviewData() {

        WebSettings webSettings = webview_content.getSettings();
        webview_content.setBackgroundColor(Color.parseColor("#CCCCCC"));
        // Script must be enabled for the page to reach the loginJsObject bridge.
        webSettings.setJavaScriptEnabled(true);//设置JS可用
        webSettings.setUseWideViewPort(true);  // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // A cached copy is used whenever one exists, even if it is stale, and the network is used
        // only on a miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 加载缓存否则网络
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //适应内容大小
        webSettings.setDefaultTextEncodingName("utf-8");
        // The dialog itself is the bridge object. Only its @JavascriptInterface methods, here
        // browser_open_url, can be called from page script.
        webview_content.addJavascriptInterface(this, "loginJsObject");
        // 加载用户协议
        webview_content.loadUrl(GiantConsts.WebViewUrl.URL_LICENSE);
        //接口回调
        webview_content.setWebViewClient(new WebViewClient() {
            //所有跳转的链接都在此方法中回调
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading in this WebView keeps every followed link inside
                // the dialog instead of handing it to another app.
                webview_content.loadUrl(url);
                return true;
            }

            //开始加载网页时要做的工作
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //显示加载中
                webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                // The loading layout is shown on every page start, including links followed inside
                // the page.
                super.onPageStarted(view, url, favicon);
            }

            //加载完成网页时要做的工作
            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完成
                webview_loading_dialog_lay.setVisibility(View.GONE);
                // Hides the loading layout once any page finishes.
                super.onPageFinished(view, url);
            }

        });
    }

    // 供页面JS通过 "loginJsObject" 调用，用外部浏览器打开链接
    @JavascriptInterface
    public void browser_open_url(String url) {
        // Bridge calls arrive on the WebView's script thread, not the UI thread. Null or empty
        // URLs are ignored.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Schemes other than http and https, such as file or custom schemes, return without
            // starting anything.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            //如果是从Activity以外启动就需要加上Intent.FLAG_ACTIVITY_NEW_TASK标签
            context.startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        //返回按钮
        if(v.getId() == ResourceUtil.getId(context,"webview_back")){
            // The text back button and the back icon both just close the dialog.
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(context,"iv_back")){
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // 当dialog 关闭是的时候 页面的webView也要执行销毁方法
        if (webview_content!=null){
            // The WebView is removed from its container before destroy, because a WebView should
            // be detached from the view system before it is destroyed.
            ViewGroup parent = (ViewGroup) webview_content.getParent();
            if (parent!=null){
                parent.removeView(webview_content);
            }
            webview_content.removeAllViews();
            // After destroy the WebView cannot be used again.
            webview_content.destroy();
        }
        // 先销毁webView 再关闭对话框
        super.dismiss();
    }

}
