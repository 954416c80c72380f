/*
 * Holds shared helpers for the login screens, mainly the step that turns a successful login
 * response into a stored account and one callback to GiantSdkApi. reportLogin parses the account,
 * then saves it to SharedPreferences, the database and the backup file through
 * saveLoginAccountInfo. It then picks a status code and calls either onLoginComplete or
 * onSwitchComplete. The giant_user_is_logout flag decides between switch and login, and each
 * successful save clears it. The other methods cover click debouncing, phone-format checks,
 * opening the web view and toasts.
 */
package com.galbevel.gamesdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.ui.GiantWebviewActivity;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录数据的保存与回调、点击防抖、手机号校验等公共方法
 */
public class GiantUtil {
    /**
     * One timestamp is shared by every caller, so a click on one button followed within 500 ms by
     * a click on another also counts as fast.
     */
    private static long lastClickTime;

    /**
     * 500 毫秒内的第二次点击算作连击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: clicks at 1000 ms and 1400 ms differ by 400, which is under 500, so the second
        // returns true. The timestamp updates even on a fast click, so taps every 400 ms keep
        // returning true.
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

    public static boolean checkPhoneNum(String phone) {
        // Accepts exactly eleven digits beginning with 1. Spaces, a country prefix or null fail
        // the check.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * 打开网页：1 忘记密码，2、3 实名认证
     */
    public static void gotoWebviewAc(Activity activity, String account, int type) {
        Intent intent = new Intent(activity, GiantWebviewActivity.class);
        intent.putExtra(GiantConsts.WebViewUrl.WEB_TYPE, type);
        intent.putExtra(GiantConsts.WebViewUrl.WEB_ACCOUNT, account);
        activity.startActivity(intent);
    }

    /**
     * 登录界面登录成功：保存账号，通知登录结果
     */
    public static void loginSuccessData(Activity activity, JSONObject response, String auth, DBManager db) {
        reportLogin(activity, response, auth, db, false);
    }

    /**
     * 自动登录或切换账号界面登录成功：切换账号（已注销）时按切换结果通知，否则按登录结果通知
     */
    public static void loginAutoOrSwitchData(Activity activity, JSONObject response, String auth, DBManager db) {
        // The flag is read before reportLogin saves the account, and saving clears it, so only the
        // first successful login after a logout reports as a switch.
        reportLogin(activity, response, auth, db, ZTSharedPrefs.getBoolean(activity, "giant_user_is_logout"));
    }

    private static void reportLogin(Activity activity, JSONObject response, String auth, DBManager db, boolean isSwitch) {
        // Starts as an empty bean, so the callback still gets an object when the "account" key is
        // missing.
        AccountBean bean = new AccountBean();
        int code;
        try {
            // A missing "account" key throws JSONException before anything is saved, and the catch
            // below picks the failure code.
            bean = new Gson().fromJson(response.get("account").toString(), AccountBean.class);
            bean.setToken(response.optString("token"));
            bean.setAuthCode(auth);
            // The account is stored before channel_info is checked, so a channel login is saved
            // the same way as a normal one.
            saveLoginAccountInfo(activity, bean, db);
            if (response.has("channel_info")) {
                bean.setChannel_info(response.getJSONObject("channel_info"));
                // channel_info takes priority over the login-or-switch choice.
                code = GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO;
            } else {
                code = isSwitch ? GiantSdkApi.GiantApiStatus.SWITCH_LOGIN_SUCCESS : GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A getJSONObject failure on channel_info also reaches this branch, after the account
            // has already been saved.
            code = isSwitch ? GiantSdkApi.GiantApiStatus.SWITCH_LOGIN_FAILE : GiantSdkApi.GiantApiStatus.LOGIN_FAILE;
        }
        if (isSwitch) {
            GiantSdkApi.getInstance().onSwitchComplete(activity, code, bean);
        } else {
            GiantSdkApi.getInstance().onLoginComplete(activity, code, bean);
        }
    }

    /**
     * 保存登录成功的账号：当前账号写入 SharedPreferences，账号列表写入数据库和文件，清除注销标记
     */
    public static void saveLoginAccountInfo(Context context, AccountBean bean, DBManager db) {
        // The file dump reads the database, so it must follow saveAccount to include this account.
        saveAccountIntoSP(context, bean);
        db.saveAccount(bean);
        GiantAccountUtil.readDBDataToFile(context, db);
        ZTSharedPrefs.putPair(context, "giant_user_is_logout", false);
    }

    public static void saveAccountIntoSP(Context context, AccountBean bean) {
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, bean.getUid());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, bean.getView_name());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, bean.getType());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_MOBILE, bean.getMobile() == null ? "" : bean.getMobile());
    }

    public static void saveAccountIntoSPNull(Context context) {
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, "");
        // Level -1 marks no current user, outside the 0–2 account types.
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, -1);
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_MOBILE, "");
    }

    public static int getAccountCount(Context context) {
        // Opens and closes its own DBManager, separate from any instance a screen holds.
        DBManager db = new DBManager(context);
        int count = db.queryAll().size();
        db.close();
        return count;
    }

    public static String getVerificationInfo(String account) {
        return "账号 " + account + " 的登录已失效，请重新验证";
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
