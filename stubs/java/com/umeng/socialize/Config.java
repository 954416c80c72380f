// Stand-in for the Umeng share SDK's Config: the settings AndroidUMShareWrapper assigns.
package com.umeng.socialize;

public class Config {
    public static String shareType;
    public static boolean DEBUG;
}
