// Stand-in for the Umeng share SDK's PlatformConfig: keeps each platform's key and secret.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> configs = new HashMap<>();

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        configs.put(SHARE_MEDIA.SINA, new String[] {key, secret, redirectUrl});
    }

    public static void setWeixin(String key, String secret) {
        configs.put(SHARE_MEDIA.WEIXIN, new String[] {key, secret});
    }

    public static void setQQZone(String key, String secret) {
        configs.put(SHARE_MEDIA.QQ, new String[] {key, secret});
    }
}
