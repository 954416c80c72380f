/*
 * Looks up the accounts tied to a phone number with a GET and accepts either an object or an array
 * reply. Whichever arrives is passed to LoginQuerySuccess, with the other argument null. Failures,
 * captcha demands and network errors go straight to the view's own methods instead of through the
 * base-class casts.
 */
package com.galbevel.gamesdk.presenter;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpView.LoginMobileView;
import com.galbevel.gamesdk.net.RetrofitManager;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 查询手机号下的账号，服务端答账号数组
 */
public class LoginMobilePresenter extends GiantPresenter<LoginMobileView> {

    public void queryLoginAccount(String mobile, String captchaId, String captcha) {
        RetrofitManager.get(GiantConsts.Url.REQ_URL_GET_MOBILE_ACCOUNTS, params("mobile", mobile, "captcha_id", captchaId, "captcha", captcha),
                GiantRequest.requestHeader(null), callback((view, jsonObject, auth) -> view.LoginQuerySuccess(jsonObject, null)));
    }

    @Override
    void array(LoginMobileView view, JSONArray jsonArray) {
        view.LoginQuerySuccess(null, jsonArray);
    }

    @Override
    void failure(LoginMobileView view, int errno, String message) {
        view.onFailure(errno, message);
    }

    @Override
    void verification(LoginMobileView view, int errno, JSONObject jsonObject) {
        view.onVerificationImage(errno, jsonObject);
    }

    @Override
    void netError(LoginMobileView view, Call<ResponseBody> call, Throwable t) {
        view.onNetError(call, t);
    }
}
