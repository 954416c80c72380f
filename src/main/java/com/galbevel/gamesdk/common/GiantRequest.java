package com.galbevel.gamesdk.common;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.galbevel.gamesdk.net.RetrofitManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头：登录后服务端在 Set-Authentication 中给出 auth code，之后的请求放在 Authentication 中带回
 */
public class GiantRequest {

    public static final String AUTHENTICATION = "Authentication";
    /**
     * auth 请求同时做渠道登录，应答带回 channel_info
     */
    public static final String CHANNEL_LOGIN = "1";

    /**
     * auth 为空时不带 Authentication（Retrofit 的 HeaderMap 不接受 null）
     */
    public static Map<String, Object> requestHeader(String auth) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(auth)) {
            map.put(AUTHENTICATION, auth);
        }
        return map;
    }

    /**
     * 网页请求以 cookie 带上 auth code
     */
    public static Map<String, Object> getWebRequestHeader(CookieManager cookieManager, String authcode) {
        cookieManager.setAcceptCookie(true);
        // The cookie is set for the base host only, so pages on other hosts do not receive it.
        cookieManager.setCookie(RetrofitManager.BASE_HOST_URL, AUTHENTICATION + "=" + authcode);
        // The same code also goes in the header of the first page load.
        return requestHeader(authcode);
    }
}
