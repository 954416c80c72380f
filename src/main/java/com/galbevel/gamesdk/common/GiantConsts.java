/*
 * Holds the shared string constants for the login flow: SharedPreferences keys for the current
 * user, the SMS type values sent as the type parameter, request paths resolved against the
 * Retrofit base URL, and Intent extras and page addresses for the web view screen. Nothing here is
 * computed, so changing a value changes what is stored or what is sent to the server.
 */
package com.galbevel.gamesdk.common;

/**
 * 常量：用户信息的键、短信类型、接口地址和网页地址
 */
public class GiantConsts {

    /**
     * 当前登录账号在 SharedPreferences 中的键
     */
    public static class UserInfo {
        /**
         * GiantUtil.saveAccountIntoSP writes this key, and saveAccountIntoSPNull resets it to "".
         */
        public static final String GIANT_USER_UID = "giant_user_uid";
        public static final String GIANT_USER_VIEW_NAME = "giant_user_view_name";
        /**
         * int：0 游客，1 通行证账号，2 手机账号
         */
        public static final String GIANT_USER_LEVEL = "giant_user_level";
        /**
         * Stored as "" rather than null when the account has no mobile.
         */
        public static final String GIANT_USER_MOBILE = "giant_user_mobile";
    }

    /**
     * 发往输入的手机号的短信验证码类型
     */
    public static class SmsType {
        /**
         * Sent as the type field of the sms request, together with the mobile number entered.
         */
        public static final String GIANT_SMS_REGISTER = "register";
        public static final String GIANT_SMS_BIND_MOBILE = "bind_mobile";
    }

    /**
     * 发往账号已绑定手机的短信验证码类型
     */
    public static class SmsTypePhone {
        /**
         * Used with sms/bound, which sends only uid and type, so the number comes from the
         * account.
         */
        public static final String GIANT_SMS_CHANGE_MOBILE = "change_mobile";
    }

    /**
     * 接口地址，相对于 RetrofitManager.BASE_HOST_URL
     */
    public static class Url {
        /**
         * Guest login; the form carries the visitor account, the device id and any captcha answer.
         */
        public static final String REQ_URL_POST_GUEST_LOGIN = "login/guest";
        public static final String REQ_URL_POST_PASSPORT_LOGIN = "login/passport";
        public static final String REQ_URL_POST_MOBILE_LOGIN = "login/mobile";
        /**
         * Auto login, with the stored auth code sent in the Authentication header.
         */
        public static final String REQ_URL_POST_AUTO_LOGIN = "login/auth";
        /**
         * The only GET path here; its reply may be an object or an array of accounts.
         */
        public static final String REQ_URL_GET_MOBILE_ACCOUNTS = "mobile/accounts";
        public static final String REQ_URL_POST_SMS = "sms";
        public static final String REQ_URL_POST_SMS_BOUND_MOBILE = "sms/bound";
        public static final String REQ_URL_POST_BIND_MOBILE = "mobile/bind";
        /**
         * Returns the key that mobile/change expects as change_mobile_key.
         */
        public static final String REQ_URL_POST_MOBILE_KEY = "mobile/key";
        public static final String REQ_URL_POST_CHANGE_MOBILE = "mobile/change";
        public static final String REQ_URL_POST_BIND_PASSPORT = "passport/bind";
        public static final String REQ_URL_POST_AUTH = "auth";
        public static final String REQ_URL_POST_REAUTH = "reauth";
        public static final String REQ_URL_POST_IMAGE_CAPTCHAS = "captchas/image";
    }

    /**
     * 网页界面的参数和地址
     */
    public static class WebViewUrl {
        /**
         * Intent extra key for the int page type given to gotoWebviewAc.
         */
        public static final String WEB_TYPE = "web_type";
        /**
         * Intent extra key for the account given to gotoWebviewAc.
         */
        public static final String WEB_ACCOUNT = "web_account";
        /**
         * 后接账号
         */
        public static final String URL_FORGET_PASSWORD = "https://passport.sdk.mobileztgame.com/password/forget?account=";
        /**
         * 相对于 RetrofitManager.BASE_HOST_URL
         */
        public static final String URL_IDCADE_AUTHENTICATION = "idcard/authentication";
        public static final String URL_LICENSE = "https://passport.sdk.mobileztgame.com/license";
    }
}
