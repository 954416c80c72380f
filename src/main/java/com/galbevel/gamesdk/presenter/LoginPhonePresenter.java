/*
 * Sends MobileLoginPresenter's login results to LoginPhoneView.onRegisterSuccess; every request
 * comes from the base class.
 */
package com.galbevel.gamesdk.presenter;

import com.galbevel.gamesdk.mvpView.LoginPhoneView;

import org.json.JSONObject;

/**
 * 登录失效后重新验证：密码或短信验证码
 */
public class LoginPhonePresenter extends MobileLoginPresenter<LoginPhoneView> {

    @Override
    void onRegisterSuccess(LoginPhoneView view, JSONObject jsonObject, String auth) {
        view.onRegisterSuccess(jsonObject, auth);
    }
}
