package com.quadania.websdk.payment.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadania.websdk.payment.util.ParseOrderUtils;
import com.quadania.websdk.payment.util.ReflectUtils;

import java.util.Map;

//支付页面：加载页面，把页面给出的支付链接交给 InstallAlipay
public class Web {

	public interface InstallAlipay {
		void install(Map<String, String> map);
	}

	private Activity mActivity;
	private WebView mWebView;
	private InstallAlipay mInstallAlipay;
	private boolean isClose = false;// 页面已打开微信客户端支付，回来时关闭支付

	public Web(Activity activity) {
		mActivity = activity;
		mWebView = (WebView) activity.findViewById(ReflectUtils.getId(activity, "gsdkweb_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 支付链接：?schemename=...&alipaystr=...&wxstr=...&download=...
				if (url.contains("schemename=")) {
					mInstallAlipay.install(ParseOrderUtils.parse(url.substring(url.indexOf('?') + 1)));
					return true;
				}
				if (url.startsWith("weixin://")) {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					isClose = true;
					return true;
				}
				// Returning false lets the WebView load the link itself.
				return false;
			}
		});
	}

	public void setInstallAlipay(InstallAlipay installAlipay) {
		mInstallAlipay = installAlipay;
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public boolean isClose() {
		return isClose;
	}
}
