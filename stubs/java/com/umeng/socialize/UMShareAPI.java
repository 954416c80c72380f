// Stand-in for the Umeng share SDK's UMShareAPI: keeps the app key it is started with.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
    }
}
