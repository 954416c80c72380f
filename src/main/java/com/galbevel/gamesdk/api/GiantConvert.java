/*
 * Converts a login account into a game login. convertAccountLogin sends a GET to the v4 login URL
 * carrying device, channel, ad and promoter fields plus the caller's extras, and convertSuccess
 * then reads the reply's code. On code 0, the reply is mapped by Gson to a ConvertAccountBean,
 * copied into the shared IZTLibBase user info by setUserInfo and packed into a ZTMessage by
 * setMsgInfo. That message is sent through ZTLibGiant and GiantSdkApi is told. Then a toast is
 * shown, and an activity that is a LoginConvertView gets loginConvertSuccess. Any other code, or a
 * request failure, sends message 1 with errcode -1 and calls loginConvertFailure on such an
 * activity; getZTMessage runs the same parse, store and pack steps without sending, for
 * GiantRequestApi.
 */
package com.galbevel.gamesdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.gamesdk.widget.GiantToast;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.valrovo.plugin.ZTLibGiant;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiantConvert {

    /**
     * The result arrives only through the callback below. accountBean is used only on success, for
     * the toast's text and type.
     */
    public static void convertAccountLogin(final Activity activity, final AccountBean accountBean,
                                           HashMap<String, Object> extraMap) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        map.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        map.put("verify_type", "offline_sign,http_token");
        map.put("os_type", "android");
        map.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        map.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            map.put("adapter", IZTLibBase.getInstance().getAdapter());
        }
        // Optional fields (adapter, ad_id, promoter_id) are added only when non-empty, so the
        // server never receives them as empty strings.
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adId)) {
            map.put("ad_id", adId);
        }

        // init is called on every request before the static promoter id is read.
        ZTPromoterUtils.getInstance().init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (!TextUtils.isEmpty(promoterId)) {
            map.put("promoter_id", promoterId);
        }

        // Extras are copied last, so a key such as channel_id in extraMap replaces the value set
        // above. Each value is sent as a string. A null value becomes the text "null", which is
        // not empty and so is sent.
        if (extraMap != null && extraMap.size() > 0) {
            for (String key : extraMap.keySet()) {
                if (!TextUtils.isEmpty("" + extraMap.get(key))) {
                    map.put(key, "" + extraMap.get(key));
                }
            }
        }

        // Unlike the copy in GiantRequestApi, this onSuccess does not check statusCode;
        // convertSuccess decides only from the body's code field.
        RetrofitManager.get(RetrofitManager.CONFIG_V4_LOGIN_URL, "", map, GiantRequest.requestHeader(null),
                new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                        convertSuccess(activity, jsonObject, accountBean);
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // The HTTP status is passed as the code, so a LoginConvertView receives it
                        // through loginConvertFailure unless it is 0.
                        sendFailedMessage(activity, statusCode);
                        ZTGiantCommonUtils.ZTLog.e("convertAccountLogin_onFailure",
                                "statusCode = " + statusCode + ",  content = " + content);
                    }
                });

    }

    /**
     * code defaults to -1 when the field is absent. For example, {"msg":"x"} gives -1, which sends
     * message 1 with errcode -1 and calls loginConvertFailure(-1). A non-integer code makes getInt
     * throw a JSONException, which is only printed, so neither message is sent.
     */
    public static void convertSuccess(Activity activity, JSONObject jsonObject, AccountBean accountBean) {
        try {
            int code = -1;
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }
            if (code == 0) {
                // The user info is stored and the message sent before the toast and the view
                // callback run. If sendSuccessMessage swallows an exception, those later steps
                // still run.
                sendSuccessMessage(activity, jsonObject);
                GiantToast giantToast = new GiantToast(activity.getApplicationContext());
                giantToast.showText(accountBean.getView_name(), accountBean.getType());

                if (activity instanceof LoginConvertView) {
                    setLoginConvertCallback((LoginConvertView) activity, code);
                }
            } else {
                sendFailedMessage(activity, code);
                ZTGiantCommonUtils.ZTLog.e("convertAccountLogin_onSuccess",
                        "code = " + code + ",  jsonObject = " + jsonObject.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is printed and swallowed. A reply that Gson cannot map therefore sends
     * nothing, and the caller still goes on to the toast.
     */
    private static void sendSuccessMessage(Activity activity, JSONObject jsonObject) {
        try {
            Gson gson = new Gson();
            ConvertAccountBean bean = gson.fromJson(jsonObject.toString(), ConvertAccountBean.class);
            setUserInfo(activity, bean, jsonObject);
            ZTMessage msg = setMsgInfo(activity, bean, jsonObject);

            // The stored login-ways value picks the message id: 25 when it equals 25, otherwise 1,
            // which is also the id used for failures.
            int giant_user_login_ways = ZTSharedPrefs.getInt(activity, "giant_user_login_ways");
            if (giant_user_login_ways == 25) {
                ZTLibGiant.getInstance().sendMessage(25, msg);
            } else {
                ZTLibGiant.getInstance().sendMessage(1, msg);
            }

            // GiantSdkApi is told only after the message has been sent, and it receives the parsed
            // bean with LOGIN_SUCCESS.
            GiantSdkApi.getInstance().onLoginConvertComplete(activity, GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when Gson throws, or when setUserInfo throws something other than
     * JSONException. For example, a reply without entity leaves bean.entity null and causes a
     * NullPointerException. setMsgInfo itself never returns null, and both callers in
     * GiantRequestApi treat null as failure.
     */
    public static ZTMessage getZTMessage(Activity activity, JSONObject jsonObject) {
        ZTMessage msg = null;
        try {
            Gson gson = new Gson();
            ConvertAccountBean bean = gson.fromJson(jsonObject.toString(), ConvertAccountBean.class);
            setUserInfo(activity, bean, jsonObject);
            msg = setMsgInfo(activity, bean, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * errcode is preset to 0. Any exception stops the filling, but the message is still returned,
     * so callers always get a non-null object.
     */
    private static ZTMessage setMsgInfo(Activity activity, ConvertAccountBean bean, JSONObject jsonObject) {
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        try {
            msg.put("account", bean.entity.account);
            msg.put("token", bean.token);
            msg.put("accid", bean.entity.openid);
            msg.put("channel", IZTLibBase.getInstance().getPlatform());
            msg.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
            msg.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
            msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
            msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            msg.put("type", ZTSharedPrefs.getInt(activity, GiantConsts.UserInfo.GIANT_USER_LEVEL));

            // entity and extra_data go in as JSONObjects here, while setUserInfo stores their
            // string form. A value that is not an object makes getJSONObject throw, which ends the
            // filling early.
            if (jsonObject.has("entity")) {
                JSONObject entity = jsonObject.getJSONObject("entity");
                msg.put("entity", entity);
            }
            if (jsonObject.has("extra_data")) {
                JSONObject extra_data = jsonObject.getJSONObject("extra_data");
                msg.put("extra_data", extra_data);
            }
            if (!TextUtils.isEmpty(bean.sign)) {
                msg.put("sign", bean.sign);
            }

            {
                String gaplay = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
                // The isEmpty check stops equals from running on a null switch value. The sign is
                // added only when the switch is "1" and the reply has gaplaySign; viewName comes
                // from the prefs, not from the reply.
                if ((!TextUtils.isEmpty(gaplay)) && gaplay.equals("1") && jsonObject.has("gaplaySign")) {
                    String gaplaySign = jsonObject.optString("gaplaySign");
                    msg.put("gaplaySign", gaplaySign);
                    msg.put("viewName", ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }


    /**
     * Writes into the shared user info that is read elsewhere through IZTLibBase.getUserInfo().
     * Only JSONException is caught here, so a NullPointerException from a missing entity reaches
     * the caller.
     */
    private static void setUserInfo(Activity activity, ConvertAccountBean bean, JSONObject jsonObject) {
        try {
            IZTLibBase.getUserInfo().set("accid", bean.entity.openid);
            IZTLibBase.getUserInfo().set("token", bean.token);
            IZTLibBase.getUserInfo().set("account", bean.entity.account);

            if (jsonObject.has("entity")) {
                JSONObject entity = jsonObject.getJSONObject("entity");
                IZTLibBase.getUserInfo().set("entity", entity.toString());
            }
            if (jsonObject.has("extra_data")) {
                JSONObject extra_data = jsonObject.getJSONObject("extra_data");
                IZTLibBase.getUserInfo().set("extra_data", extra_data.toString());
            }
            if (!TextUtils.isEmpty(bean.sign)) {
                IZTLibBase.getUserInfo().set("sign", bean.sign);
            }
            {
                String gaplay = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
                if ((!TextUtils.isEmpty(gaplay)) && gaplay.equals("1") && jsonObject.has("gaplaySign")) {
                    String gaplaySign = jsonObject.optString("gaplaySign");
                    IZTLibBase.getUserInfo().set("gaplaySign", gaplaySign);
                    IZTLibBase.getUserInfo().set("viewName", ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends message 1 whatever the login-ways preference holds. code is used only for the
     * view callback.
     */
    private static void sendFailedMessage(Activity activity, int code) {
        ZTMessage msg = new ZTMessage();
        msg.errcode = -1;
        ZTLibGiant.getInstance().sendMessage(1, msg);

        if (activity instanceof LoginConvertView) {
            setLoginConvertCallback((LoginConvertView) activity, code);
        }
    }

    /**
     * Code 0 maps to loginConvertSuccess; any other value, including -1 or an HTTP status, goes to
     * loginConvertFailure with that value.
     */
    private static void setLoginConvertCallback(LoginConvertView loginConvertView, int code) {
        if (code == 0) {
            loginConvertView.loginConvertSuccess();
        } else {
            loginConvertView.loginConvertFailure(code);
        }
    }
}
