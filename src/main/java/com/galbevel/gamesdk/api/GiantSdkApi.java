/*
 * A singleton facade between the game and the account and payment services. onCreate stores the
 * game activity and callback, then initializes the payment platform on the UI thread. The login,
 * switch, user-centre, pay and realNameAuth calls use that stored activity to start SDK screens or
 * call the platform. The on*Complete methods pass results back to the game's callback. onCreate
 * must therefore run before the other calls, and onDestroy clears the activity and callback again;
 * a static flag decides whether lifecycle events reach the floating button.
 */
package com.galbevel.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.ui.AccountManagerActivity;
import com.galbevel.gamesdk.ui.AccountSwitchActivity;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.gamesdk.ui.ProgressActivity;
import com.valrovo.plugin.ZTGiantFab;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.common.LibPlatform;
import com.quadania.websdk.payment.common.PayCallbackInfo;
import com.quadania.websdk.payment.common.SDKLibPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 游戏接口api
 */
public class GiantSdkApi {

    //接口回调
    private static IGaintCallback mCallback;
    /**
     * Static, so it is shared across the singleton; only showOrHideFloating writes it.
     */
    private static boolean isShowFloating = false;
    //当前Activity
    private Activity mActivity;

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private GiantSdkApi() {
    }


    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, exactly
     * once and thread-safely, so INSTANCE is created lazily without locking.
     */
    private static class SingletonHolder {
        private static GiantSdkApi INSTANCE = new GiantSdkApi();
    }

    /**
     * 获取实例
     *
     * @return GiantSdkApi
     */
    public static GiantSdkApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * activity onCreate的时候调用
     */
    public void onCreate(Activity activity, IGaintCallback callback) {

        ZTGiantCommonUtils.ZTLog.i("onCreate", "初始化操作");
        try {
            getInstance();
            mActivity = activity;
            mCallback = callback;
            // The try block covers only posting the runnable. For example, a null activity throws
            // here, and because mCallback was already set, onInitFinish(false) is delivered. An
            // exception inside initSDK happens later on the UI thread, outside this try.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKLibPlatform.getInstance().initSDK(mActivity);
                    if (mCallback != null) {
                        mCallback.onInitFinish(true);
                    }
                }
            });
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onInitFinish(false);
            }
        }

    }

    /*
     * 登录操作
     * 无帐号时弹出登录界面，否则自动登录或弹出切换账号界面
     * */
    public void doLogin(boolean isAutoLogin) {
        ZTGiantCommonUtils.ZTLog.i("doLogin", "登录操作  ");

        // A count of zero or below goes straight to the full login screen without touching the
        // database.
        int count = GiantUtil.getAccountCount(mActivity);

        if (count <= 0) {
            //弹出登录界面
            Intent intent = new Intent(mActivity, MainGiantActivity.class);
            mActivity.startActivity(intent);

        } else {
            // Starts as an empty list, so if the database read throws, the size check below fails
            // and the switch-account screen opens.
            List<AccountBean> beanList = new ArrayList<>();
            try {
                String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                DBManager db = new DBManager(mActivity);
                //从数据库中读取到的帐号
                beanList = db.queryAll();
                db.close();
                // With no saved uid, the last row from queryAll is stored in preferences; with
                // three stored accounts, index 2 is saved.
                if (TextUtils.isEmpty(uid) && beanList.size() > 0) {//uid为空时，使用最后一个帐号
                    AccountBean accountBean = beanList.get(beanList.size() - 1);
                    GiantUtil.saveAccountIntoSP(mActivity, accountBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Direct login needs both isAutoLogin and exactly one stored account. With two
            // accounts, the switch screen opens even on auto login. The null check covers a null
            // result from queryAll when uid was non-empty, since the check above then
            // short-circuits before calling size.
            if (isAutoLogin && beanList != null && beanList.size() == 1) {

                //直接登录
                AccountBean bean = beanList.get(0);
                // The single account overwrites the saved preferences and travels to
                // ProgressActivity as the "AccountBean" extra, which requires AccountBean to be
                // Serializable or Parcelable for putExtra to compile.
                GiantUtil.saveAccountIntoSP(mActivity, bean);
                Intent intent = new Intent(mActivity, ProgressActivity.class);
                intent.putExtra("AccountBean", bean);
                mActivity.startActivity(intent);

            } else {
                //弹出登录且切换账号界面
                Intent intent = new Intent(mActivity, AccountSwitchActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    /*
     * 切换账号操作
     * 此操作会退出当前登录账号，并且弹出切换账号界面
     * */
    public void doSwitch() {
        ZTGiantCommonUtils.ZTLog.i("doSwitch", "切换账号操作");
        // Sets the same logout flag that doUserCenter checks, clears accid in the shared user info
        // and sends message 7 with errcode 0 before showing the switch screen.
        ZTSharedPrefs.putPair(mActivity, "giant_user_is_logout", true);
        IZTLibBase.getUserInfo().set("accid", null);
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        IZTLibBase.getInstance().sendMessage(7, msg);
        //弹出登录且切换账号界面
        Intent intent = new Intent(mActivity, AccountSwitchActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 帐号验证
     *
     * @param activity
     * @param bean
     */
    public void doConvertAccount(Activity activity, AccountBean bean) {
        ZTGiantCommonUtils.ZTLog.i("doConvertAccount", "账号验证操作");

        // The uid is sent under the key "openid" and the token under "token", together with the
        // bean itself.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("openid", bean.getUid());
        extra.put("token", bean.getToken());
        GiantConvert.convertAccountLogin(activity, bean, extra);
    }

    public void doPay(final LibPlatform platform) {
        ZTGiantCommonUtils.ZTLog.i("doPay", "支付操作");
        // Payment runs on the UI thread. The platform's result is reduced to its exception message
        // and third-party order, and its state is passed through unchanged to onPayComplete.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SDKLibPlatform.getInstance().pay(platform, new CommonCallback() {
                    @Override
                    public void callback(int state, PayCallbackInfo backInfo) {
                        onPayComplete(state, new UserPayRet(backInfo.getExceptionMsg(), backInfo.getOrder3rd()));
                    }
                });
            }
        });


    }

    /**
     * Only logs; no state changes.
     */
    public void doQuit() {
        ZTGiantCommonUtils.ZTLog.i("doQuit", "退出操作");
    }

    /**
     * 注销操作
     * 标记当前帐号为已注销，不会弹出切换帐号界面
     */
    public void doLogout() {
        ZTGiantCommonUtils.ZTLog.i("doLogout", "注销操作");
        // Unlike doSwitch, this only sets the preference flag; accid stays set and no message is
        // sent.
        ZTSharedPrefs.putPair(mActivity, "giant_user_is_logout", true);
    }

    /**
     * Showing records the flag and puts the ZTGiantFab on the game's window; hiding takes a shown
     * button off the window and clears the flag. The lifecycle methods below forward onResume,
     * onPause and destroy to it only while the flag is true.
     */
    public void showOrHideFloating(boolean isShow) {

        if (isShow) {
            isShowFloating = true;
            ZTGiantFab.getInstance();
        } else {
            // Hiding when nothing was shown makes no ZTGiantFab call at all.
            if (isShowFloating) {
                ZTGiantFab.getInstance().destory();
            }
            isShowFloating = false;
        }
    }

    /**
     * 用户中心
     */
    public void doUserCenter() {
        ZTGiantCommonUtils.ZTLog.i("doUserCenter", "用户中心操作  ");
        // Nothing opens if IZTLibBase reports no login or if doSwitch or doLogout has set the
        // logout flag.
        if (!IZTLibBase.getInstance().isLogined() || ZTSharedPrefs.getBoolean(mActivity, "giant_user_is_logout")) {
            return;
        }
        Intent intent = new Intent(mActivity, AccountManagerActivity.class);
        mActivity.startActivity(intent);
    }



    /*
    离线登录操作
    */
    public void offlineLogin(Activity activity) {

        // Declared outside the try so the finally block can close it even when queryAuthCode or
        // authLogin throws. If the constructor itself throws, it stays null and close is skipped.
        DBManager dbManager = null;
        try {
            dbManager = new DBManager(activity);
            String uid = ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_UID);
            // The auth code is looked up by the uid saved in preferences, and GiantRequestApi then
            // performs the login with it.
            String authcode = dbManager.queryAuthCode(uid);
            GiantRequestApi mGiantRequestApi = new GiantRequestApi(activity);
            mGiantRequestApi.authLogin(authcode);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("giant", "offlineLogin异常 : " + e.toString());
        } finally {
            if (dbManager != null) {
                dbManager.close();
            }
        }
    }

    /**
     * 实名认证
     *
     * @param activity
     */
    public void realNameAuth(Activity activity) {
        // The saved display name is passed to gotoWebviewAc together with mode 3.
        String loginAccount = ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        GiantUtil.gotoWebviewAc(activity, loginAccount, 3);

    }

    /**
     * 登录回调
     *
     * @param flag
     * @param userInfo
     */
    public void onLoginComplete(Activity activity, int flag, AccountBean userInfo) {
        // Each result relay checks mCallback, so results arriving before onCreate or after
        // onDestroy are dropped without error.
        if (mCallback != null) {
            mCallback.onLoginFinish(activity, flag, userInfo);
        }
    }

    /**
     * 切换回调
     *
     * @param flag
     * @param userInfo
     */
    public void onSwitchComplete(Activity activity, int flag, AccountBean userInfo) {
        if (mCallback != null) {
            mCallback.onSwitchFinish(activity, flag, userInfo);
        }
    }

    /**
     * 登录并且帐号验证回调
     *
     * @param loginResult
     */

    public void onLoginConvertComplete(Activity activity, int flag, ConvertAccountBean loginResult) {
        if (mCallback != null) {
            mCallback.onLoginConvertFinish(activity, flag, loginResult);
        }
    }

    /**
     * 充值回调
     *
     * @param flag
     */

    public void onPayComplete(int flag, UserPayRet result) {
        if (mCallback != null) {
            mCallback.onPayFinish(flag, result);
        }
    }

    /**
     * activity onResume的时候调用
     */
    public void onResume() {
        // Lifecycle events reach the floating button only while isShowFloating is true.
        if (isShowFloating) {
            ZTGiantFab.getInstance().onResume();
        }
    }

    /**
     * activity onPause的时候调用
     */
    public void onPause() {
        if (isShowFloating) {
            ZTGiantFab.getInstance().onPause();
        }
    }
    /**
     * activity onDestroy的时候调用
     */
    public void onDestroy() {
        if (isShowFloating) {
            ZTGiantFab.getInstance().destory();
        }
        // After this, any call that uses mActivity, such as doLogin or doPay, needs onCreate
        // again, and pending results are dropped because mCallback is null.
        mActivity = null;
        mCallback = null;
    }

    /**
     * Status codes 0 to 12, each distinct. doPay passes the platform's state straight to
     * onPayFinish, so whether it matches the PAY_* values depends on that platform.
     */
    public static class GiantApiStatus {
        /**
         * 登录回调码--成功
         */
        public static final int LOGIN_SUCCESS = 0;
        /**
         * 登录回调码--失败
         */
        public static final int LOGIN_FAILE = 1;
        /**
         * 登录回调码--取消
         */
        public static final int LOGIN_CANCLE = 2;
        /**
         * 注销回调码--成功
         */
        public static final int LOGOUT_SUCCESS = 3;
        /**
         * 注销回调码--失败
         */
        public static final int LOGOUT_FAILE = 4;
        /**
         * 注销回调码--取消
         */
        public static final int LOGOUT_CANCLE = 5;
        /**
         * 支付回调码--成功
         */
        public static final int PAY_SUCCESS = 6;
        /**
         * 支付回调码--失败
         */
        public static final int PAY_FAILE = 7;
        /**
         * 支付回调码--取消
         */
        public static final int PAY_CANCLE = 8;
        /**
         * 切换回调码--成功
         */
        public static final int SWITCH_LOGIN_SUCCESS = 9;
        /**
         * 切换回调码--失败
         */
        public static final int SWITCH_LOGIN_FAILE = 10;
        /**
         * 切换回调码--取消
         */
        public static final int SWITCH_LOGIN_CANCLE = 11;
        /**
         * 渠道冲突回调
         */
        public static final int LOGIN_SWITCH_CHANNEL_INFO = 12;
    }

    /**
     * Implemented by the game. onInitFinish comes from onCreate, and the other methods from the
     * matching on*Complete relays, only while a callback is registered.
     */
    public interface IGaintCallback {

        /**
         * 初始化结果
         *
         * @param isSuc true 成功回调  false 失败回调
         */
        void onInitFinish(boolean isSuc);

        /**
         * 登录回调结果
         *
         * @param state    状态码
         * @param userInfo 用户信息
         */
        void onLoginFinish(Activity activity, int state, AccountBean userInfo);

        /**
         * 切换回调结果
         *
         * @param state    状态码
         * @param userInfo 用户信息
         */
        void onSwitchFinish(Activity activity, int state, AccountBean userInfo);

        /**
         * 登录加帐号验证回调结果
         *
         * @param state         状态码
         * @param loginResult   用户信息
         */
        void onLoginConvertFinish(Activity activity, int state, ConvertAccountBean loginResult);

        /**
         * 支付回调结果
         *
         * @param state     状态码
         * @param result   支付结果
         */
        void onPayFinish(int state, UserPayRet result);
    }

}
