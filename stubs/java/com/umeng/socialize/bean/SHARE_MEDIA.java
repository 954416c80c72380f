// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms AndroidUMShareWrapper lists.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, FACEBOOK, TWITTER
}
