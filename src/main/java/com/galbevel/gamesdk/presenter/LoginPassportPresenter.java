/*
 * Runs passport login through the shared passport request: success calls onSuccess, and captcha
 * demands call onVerificationImage.
 */
package com.galbevel.gamesdk.presenter;

import com.galbevel.gamesdk.mvpView.LoginPassportView;

import org.json.JSONObject;

/**
 * 通行证登录，成功走 onSuccess
 */
public class LoginPassportPresenter extends GiantPresenter<LoginPassportView> {

    public void passportLogin(String account, String password, String captchaId, String captcha, String uid, String auth) {
        passport(account, password, captchaId, captcha, uid, auth, LoginPassportView::onSuccess);
    }

    @Override
    void verification(LoginPassportView view, int errno, JSONObject jsonObject) {
        view.onVerificationImage(errno, jsonObject);
    }
}
