/*
 * Serves as the base presenter for the login screens. Subclasses build forms with params and send
 * them through post, and the MyCallback from callback routes each kind of result to an overridable
 * hook. Every hook first checks the view field, so replies that arrive after detachView are
 * dropped. The default failure and netError hooks cast the view to GiantBaseView. verification
 * falls back to an ordinary failure that carries the server's detail text.
 */
package com.galbevel.gamesdk.presenter;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpView.GiantBaseView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.quadania.mobileappsdk.common.ZTException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 登录界面 presenter 的基类：发请求，把 MyCallback 的结果交给界面的回调；界面已解绑时不再回调
 */
public abstract class GiantPresenter<V extends MvpView> implements MvpPresenter<V> {

    /**
     * 请求成功时调用界面的哪个回调
     */
    interface Success<V> {
        /**
         * Usually a view method reference such as BindPhoneView::onBindSuccess, where the view
         * becomes the first argument.
         */
        void onSuccess(V view, JSONObject jsonObject, String auth);
    }

    /**
     * attachView sets it and detachView clears it; callbacks read it when the reply arrives, not
     * when the request is made.
     */
    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView(boolean retainInstance) {
        view = null;
    }

    /**
     * 按键、值成对组成参数，值为 null 的不发送（Retrofit 的 FieldMap 和 QueryMap 不接受 null）
     */
    static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads pairs two at a time, so the array must have even length and every key must be a
        // String. Example: params("mobile", m, "captcha", null) yields only mobile.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    void post(String url, Map<String, Object> params, String auth, Success<V> success) {
        // A null or empty auth gives an empty header map.
        RetrofitManager.post(url, params, GiantRequest.requestHeader(auth), callback(success));
    }

    /**
     * 通行证登录，出错后要带图片验证码
     */
    void passport(String account, String password, String captchaId, String captcha, String uid, String auth, Success<V> success) {
        // Null captcha fields, uid or auth are left out, so a plain first attempt sends only
        // account and password.
        post(GiantConsts.Url.REQ_URL_POST_PASSPORT_LOGIN, params("account", account, "password", password,
                "captcha_id", captchaId, "captcha", captcha, "uid", uid), auth, success);
    }

    MyCallback<ResponseBody> callback(final Success<V> success) {
        // Each request gets a new callback, which reads this presenter's current view field.
        return new MyCallback<ResponseBody>() {
            @Override
            public void onSuccess(int errno, JSONObject jsonObject, String auth) {
                if (view != null) {
                    success.onSuccess(view, jsonObject, auth);
                }
            }

            @Override
            public void onSuccessJsonArray(int errno, JSONArray jsonArray, String auth) {
                if (view != null) {
                    array(view, jsonArray);
                }
            }

            @Override
            public void onFailure(int errno, String message) {
                if (view != null) {
                    failure(view, errno, message);
                }
            }

            @Override
            public void onFailure(int errno, String message, JSONObject extra) {
                if (view != null) {
                    failure(view, errno, message, extra);
                }
            }

            @Override
            public void onVerification(int errno, JSONObject jsonObject) {
                if (view != null) {
                    verification(view, errno, jsonObject);
                }
            }

            @Override
            public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                if (view != null) {
                    netError(view, call, t);
                }
            }
        };
    }

    /**
     * Screens that expect an array reply override this; elsewhere array replies are ignored.
     */
    void array(V view, JSONArray jsonArray) {
    }

    void failure(V view, int errno, String message) {
        ((GiantBaseView) view).onFailure(errno, message);
    }

    /**
     * 401 带 extra 的失败，只有账号切换界面要 extra
     */
    void failure(V view, int errno, String message, JSONObject extra) {
        // By default the extra object is discarded and the two-argument failure runs.
        failure(view, errno, message);
    }

    /**
     * 要求图片验证码；界面没有验证码回调时按失败提示服务端的 detail
     */
    void verification(V view, int errno, JSONObject jsonObject) {
        // optString gives "" when the reply has no detail.
        failure(view, errno, ZTException.ServerFail(jsonObject.optString("detail"), errno));
    }

    void netError(V view, Call<ResponseBody> call, Throwable t) {
        ((GiantBaseView) view).onNetError(call, t);
    }
}
