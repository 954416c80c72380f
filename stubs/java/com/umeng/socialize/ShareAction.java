// Stand-in for the Umeng share SDK's ShareAction: keeps what is to be shared. No Umeng service is here, so
// open() answers from the phone itself: the platform tried has its app installed (the content is handed to
// it, a success) or is not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    /** The share board last opened. */
    private static ShareAction opened;

    private SHARE_MEDIA[] displayList;
    private String text;
    private Object media;
    private UMShareListener callback;

    private final Activity activity;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /** The first platform on the board is the one tried; a board with none offers nothing to try. */
    public void open(ShareBoardConfig config) {
        opened = this;
        for (SHARE_MEDIA platform : displayList) {
            if (platform != null) {
                callback.onStart(platform);
                try {
                    activity.getPackageManager().getPackageInfo(app(platform), 0);
                    callback.onResult(platform);
                } catch (PackageManager.NameNotFoundException e) {
                    callback.onError(platform, new Throwable(platform + " client not installed"));
                }
                return;
            }
        }
    }

    /** The package of the app that shares to a platform. */
    private static String app(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            case FACEBOOK:
                return "com.facebook.katana";
            default:
                return "com.twitter.android";
        }
    }
}
