// Stand-in for the Umeng share SDK's Log: writes to the Android log.
package com.umeng.socialize.utils;

public class Log {
    public static void e(String msg) {
        android.util.Log.e("umeng_socialize", msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
