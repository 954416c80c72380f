/*
 * Exposes two methods to page scripts, and both end the hosting activity. realNameSuccess first
 * sends the re-authentication request, using the auth code captured at construction.
 */
package com.galbevel.gamesdk.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galbevel.gamesdk.api.GiantRequestApi;

/**
 * 网页中的 forgetpwJsObject：页面通过它关闭自己，实名认证页认证成功后通知 SDK 重新认证
 */
public class GiantJsObject {
    private final Activity activity;
    private final String authcode;

    public GiantJsObject(Activity activity, WebView webView, String authcode) {
        this.activity = activity;
        this.authcode = authcode;
    }

    @JavascriptInterface
    public void closePage() {
        activity.finish();
    }

    @JavascriptInterface
    public void realNameSuccess() {
        // The request is started before finish, with the auth code held since construction.
        new GiantRequestApi(activity).realNameAuth(authcode);
        activity.finish();
    }
}
