/*
 * Serves as the base for the two phone screens, sharing SMS sending and two login paths.
 * getVerifierCode reports through the view's onSuccess. Both logins report through the abstract
 * onRegisterSuccess, which each subclass maps to its own view method.
 */
package com.galbevel.gamesdk.presenter;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.mvpView.GiantBaseView;

import org.json.JSONObject;

/**
 * 手机号登录和注册界面共用：发短信验证码（onSuccess），通行证或验证码登录（onRegisterSuccess）
 */
abstract class MobileLoginPresenter<V extends GiantBaseView> extends GiantPresenter<V> {

    abstract void onRegisterSuccess(V view, JSONObject jsonObject, String auth);

    public void getVerifierCode(String mobile, String type) {
        post(GiantConsts.Url.REQ_URL_POST_SMS, params("mobile", mobile, "type", type), null, GiantBaseView::onSuccess);
    }

    public void passportLogin(String account, String password, String captchaId, String captcha, String uid, String auth) {
        passport(account, password, captchaId, captcha, uid, auth, this::onRegisterSuccess);
    }

    /**
     * 短信验证码登录，手机号还没有账号时服务端注册一个
     */
    public void mobileRegister(String mobile, String captcha, String uid, String auth) {
        // A null uid or auth is left out of the form and headers.
        post(GiantConsts.Url.REQ_URL_POST_MOBILE_LOGIN, params("mobile", mobile, "code", captcha, "uid", uid), auth, this::onRegisterSuccess);
    }
}
