// Stand-in for the Umeng share SDK's ShareAction: keeps what is to be shared. No WeChat, QQ or Weibo
// client and no Umeng service is here, so open() answers as such a device: the platform tried is not installed.
package com.umeng.socialize;

import android.app.Activity;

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

    public ShareAction(Activity activity) {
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
                callback.onError(platform, new Throwable(platform + " client not installed"));
                return;
            }
        }
    }
}
