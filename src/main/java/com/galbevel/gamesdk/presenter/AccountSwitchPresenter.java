/*
 * Sends the auto-login request with a stored auth code and any captcha answer. It passes failures
 * to the switch view together with their extra object.
 */
package com.galbevel.gamesdk.presenter;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.mvpView.AccountSwitchView;

import org.json.JSONObject;

/**
 * 用保存的 auth code 自动登录
 */
public class AccountSwitchPresenter extends GiantPresenter<AccountSwitchView> {

    public void autoLoginAuth(String authCode, String captchaId, String captcha) {
        // params drops null captcha fields, so an attempt without a captcha can pass null for
        // both.
        post(GiantConsts.Url.REQ_URL_POST_AUTO_LOGIN, params("captcha_id", captchaId, "captcha", captcha), authCode,
                AccountSwitchView::onAutoLoginSuccess);
    }

    @Override
    void failure(AccountSwitchView view, int errno, String message, JSONObject extra) {
        view.onFailure(errno, message, extra);
    }
}
