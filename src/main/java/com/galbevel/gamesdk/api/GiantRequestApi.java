/*
 * Exchanges an auth code for a game login and reports the outcome as a ZTLibGiant message: 32 from
 * authLogin and 34 from realNameAuth. Each public method posts the code to an auth endpoint,
 * REQ_URL_POST_AUTH or REQ_URL_POST_REAUTH, and on HTTP 200 authSuccess parses the account and
 * saves it through DBManager. If the reply has channel_info, that nested object goes straight to
 * the NetCallback. Otherwise a second GET to the v4 login URL is made with the account's uid and
 * token, and its whole reply goes to the NetCallback. The callback turns a code-0 reply into a
 * message with GiantConvert.getZTMessage, which also updates the shared user info, and sends
 * errcode -1 on every other outcome.
 */
package com.galbevel.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.gamesdk.sqlDb.DBManager;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.valrovo.plugin.ZTLibGiant;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiantRequestApi {

    /**
     * onSuccess receives either the channel_info object from the auth reply or the full reply of
     * the v4 login request. onFailure takes no details, so callers cannot tell network, status and
     * parse failures apart.
     */
    public interface NetCallback {
        void onSuccess(JSONObject jsonObject);

        void onFailure();
    }
    /**
     * Used only by authSuccess, to open DBManager and save the account. The message path instead
     * casts IZTLibBase's context to Activity.
     */
    private Context context;



    public GiantRequestApi(Context context) {
        this.context = context;
    }

    /**
     * 实名认证
     */
    public void realNameAuth(String authCode) {
        // As in authLogin, every path sends exactly one message 34: the converted message with
        // errcode 0 on code 0 with a non-null result, and errcode -1 in every other case.
        reAuthLogin(authCode, new GiantRequestApi.NetCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // optInt gives -1 when code is missing or not numeric, so such replies fall
                    // through to the onFailure call below.
                    if (jsonObject.optInt("code", -1) == 0) {
                        ZTMessage msg = GiantConvert.getZTMessage((Activity) IZTLibBase.getInstance().getContext(), jsonObject);
                        if (msg != null) {
                            msg.errcode = 0;
                            ZTLibGiant.getInstance().sendMessage(34, msg);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This calls the anonymous callback's own onFailure, not an outer one, so the
                // fall-through sends the same errcode -1 message 34.
                onFailure();
            }

            @Override
            public void onFailure() {
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                ZTLibGiant.getInstance().sendMessage(34, msg);
            }
        });
    }

    /**
     * Public entry point that reports through message 32. The private overload below does the
     * request.
     */
    public void authLogin(String authCode) {
        authLogin(authCode, new GiantRequestApi.NetCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // code defaults to -1. A non-integer code makes getInt throw, which is caught
                    // and leads to the failure message. When channel_info came back, the code is
                    // read from that nested object.
                    int code = -1;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }

                    if (code == 0) {
                        ZTMessage msg = GiantConvert.getZTMessage((Activity) IZTLibBase.getInstance().getContext(), jsonObject);
                        if (msg != null) {
                            // Sent as setMsgInfo built it, with errcode already 0.
                            ZTLibGiant.getInstance().sendMessage(32, msg);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when code is not 0, when getZTMessage returned null, or after an
                // exception. Each case sends errcode -1.
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                ZTLibGiant.getInstance().sendMessage(32, msg);
            }

            @Override
            public void onFailure() {
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                ZTLibGiant.getInstance().sendMessage(32, msg);
            }
        });
    }

    /**
     * The body is type "auth", the platform as a string channel_id, ad_id only when non-empty, and
     * the fixed CHANNEL_LOGIN value. The auth code travels in the header, not the body.
     */
    private void authLogin(String auth, final NetCallback mNetCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "auth");
        String channel_id = "" + IZTLibBase.getInstance().getPlatform();
        map.put("channel_id", channel_id);
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id", ad_id);
        }

        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);

        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_AUTH, map, GiantRequest.requestHeader(auth),
                new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                        if (200 == statusCode) {
                            authSuccess(context, jsonObject, auth, mNetCallback);
                        } else {
                            if (mNetCallback != null) {
                                mNetCallback.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (mNetCallback != null) {
                            mNetCallback.onFailure();
                        }
                    }

                    // Routes the three-argument failure to the two-argument one, so that every
                    // failure kind ends in mNetCallback.onFailure.
                    @Override
                    public void onFailure(int statusCode, String content, JSONObject extra) {
                        onFailure(statusCode, content);
                    }

                    @Override
                    public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                        if (mNetCallback != null) {
                            mNetCallback.onFailure();
                        }
                    }
                });
    }

    /**
     * Parses and saves the account, then either hands back channel_info or starts the v4 login
     * request. Any exception, such as a missing account field, ends in onFailure.
     */
    private void authSuccess(Context context, JSONObject jsonObject, String auth, final NetCallback mNetCallback) {
        DBManager dbs = null;
        try {
            Gson gson = new Gson();
            // get throws when account is absent, which lands in the catch. optString gives "" for
            // a missing token.
            AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            accountBean.setToken(jsonObject.optString("token"));
            accountBean.setAuthCode(auth);

            dbs = new DBManager(context);
            // The account is saved before the branch, so it is stored on both the channel_info
            // path and the second-request path.
            GiantUtil.saveLoginAccountInfo(context, accountBean, dbs);
            // Only the nested object is passed on, so the NetCallback's code check reads the code
            // inside channel_info.
            if (jsonObject.has("channel_info")) {
                accountBean.setChannel_info(jsonObject.getJSONObject("channel_info"));
                if (mNetCallback != null) {
                    mNetCallback.onSuccess(jsonObject.getJSONObject("channel_info"));
                }
            } else {
                // The account's uid is sent under the key openid, and these extras are added to
                // the v4 login query by convertAccountLogin.
                HashMap<String, Object> extra = new HashMap<>();
                extra.put("openid", accountBean.getUid());
                extra.put("token", accountBean.getToken());
                convertAccountLogin(extra, mNetCallback);
            }
        } catch (Exception e) {
            if (mNetCallback != null) {
                mNetCallback.onFailure();
            }
        } finally {
            // dbs is still null when the failure happened before DBManager was built. Otherwise it
            // is closed on every path once the branch returns.
            if (dbs != null) {
                dbs.close();
            }
        }
    }


    /**
     * Builds the same body and callbacks as authLogin. Only the endpoint differs, so changes to
     * one usually concern both.
     */
    private void reAuthLogin(String auth, final NetCallback mNetCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "auth");
        String channel_id = "" + IZTLibBase.getInstance().getPlatform();
        map.put("channel_id", channel_id);
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id", ad_id);
        }

        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);

        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_REAUTH, map, GiantRequest.requestHeader(auth),
                new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                        if (200 == statusCode) {
                            authSuccess(context, jsonObject, auth, mNetCallback);
                        } else {
                            if (mNetCallback != null) {
                                mNetCallback.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (mNetCallback != null) {
                            mNetCallback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, JSONObject extra) {
                        onFailure(statusCode, content);
                    }

                    @Override
                    public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                        if (mNetCallback != null) {
                            mNetCallback.onFailure();
                        }
                    }
                });
    }


    /**
     * Builds the same query as GiantConvert.convertAccountLogin. Here, though, the reply goes to a
     * NetCallback instead of convertSuccess, and HTTP 200 is required.
     */
    private void convertAccountLogin(HashMap<String, Object> extraMap, final NetCallback mNetCallback) {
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
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adId)) {
            map.put("ad_id", adId);
        }

        ZTPromoterUtils.getInstance().init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (!TextUtils.isEmpty(promoterId)) {
            map.put("promoter_id", promoterId);
        }

        if (extraMap != null && extraMap.size() > 0) {
            for (String key : extraMap.keySet()) {
                if (!TextUtils.isEmpty("" + extraMap.get(key))) {
                    map.put(key, "" + extraMap.get(key));
                }
            }
        }

        RetrofitManager.get(RetrofitManager.CONFIG_V4_LOGIN_URL, "", map, GiantRequest.requestHeader(null),
                new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                        // On 200 the whole reply, including its code field, is passed on; the
                        // NetCallback decides whether code 0 means success.
                        if (200 == statusCode) {
                            if (mNetCallback != null) {
                                mNetCallback.onSuccess(jsonObject);
                            }
                        } else {
                            if (mNetCallback != null) {
                                mNetCallback.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        if (mNetCallback != null) {
                            mNetCallback.onFailure();
                        }
                    }

                    @Override
                    public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                        if (mNetCallback != null) {
                            mNetCallback.onFailure();
                        }
                    }
                });

    }



}
