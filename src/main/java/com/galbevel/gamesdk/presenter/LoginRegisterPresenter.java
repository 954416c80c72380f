/*
 * Sends MobileLoginPresenter's login results to LoginRegisterView.onRegisterSuccess; every request
 * comes from the base class.
 */
package com.galbevel.gamesdk.presenter;

import com.galbevel.gamesdk.mvpView.LoginRegisterView;

import org.json.JSONObject;

/**
 * 手机号登录和注册
 */
public class LoginRegisterPresenter extends MobileLoginPresenter<LoginRegisterView> {

    @Override
    void onRegisterSuccess(LoginRegisterView view, JSONObject jsonObject, String auth) {
        view.onRegisterSuccess(jsonObject, auth);
    }
}
