/*
 * Sends the requests that attach a phone or a passport to the current account. Each one carries
 * the caller's auth code, except the plain SMS request. Changing a bound phone takes these calls
 * in order: getVerifierCodeByPhone to the old number, getMobileKeys to trade that code for a key,
 * then changeBindPhone with the key and a code for the new number. Captcha demands go to
 * onVerificationImage.
 */
package com.galbevel.gamesdk.presenter;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.mvpView.BindPhoneView;

import org.json.JSONObject;

/**
 * 绑定手机、更换绑定手机、游客绑定通行证；uid 和 auth 是当前登录的账号
 */
public class BindPhonePresenter extends GiantPresenter<BindPhoneView> {

    /**
     * 验证码发往账号已绑定的手机
     */
    public void getVerifierCodeByPhone(String type, String uid, String auth) {
        post(GiantConsts.Url.REQ_URL_POST_SMS_BOUND_MOBILE, params("type", type, "uid", uid), auth, BindPhoneView::onBindCodeSuccess);
    }

    public void getVerifierCode(String mobile, String type) {
        // Sent without an auth header; the code goes to the mobile given, not to the account's
        // bound phone.
        post(GiantConsts.Url.REQ_URL_POST_SMS, params("mobile", mobile, "type", type), null, BindPhoneView::onSendSuccess);
    }

    /**
     * 用原手机的验证码换取更换绑定的钥匙
     */
    public void getMobileKeys(String captcha, String uid, String auth) {
        post(GiantConsts.Url.REQ_URL_POST_MOBILE_KEY, params("code", captcha, "uid", uid), auth, BindPhoneView::onMobileKeysSuccess);
    }

    public void bindPhone(String mobile, String captcha, String uid, String auth) {
        post(GiantConsts.Url.REQ_URL_POST_BIND_MOBILE, params("mobile", mobile, "code", captcha, "uid", uid), auth, BindPhoneView::onBindSuccess);
    }

    public void changeBindPhone(String replaceMobileKey, String mobile, String captcha, String uid, String auth) {
        post(GiantConsts.Url.REQ_URL_POST_CHANGE_MOBILE, params("change_mobile_key", replaceMobileKey, "mobile", mobile, "code", captcha, "uid", uid),
                auth, BindPhoneView::onChangesBindSuccess);
    }

    public void bindGiantAccount(String account, String password, String captchaId, String captcha, String uid, String auth) {
        // A passport binding also reports through onBindSuccess, the same callback as a phone
        // binding.
        post(GiantConsts.Url.REQ_URL_POST_BIND_PASSPORT, params("account", account, "password", password, "captcha_id", captchaId,
                "captcha", captcha, "uid", uid), auth, BindPhoneView::onBindSuccess);
    }

    @Override
    void verification(BindPhoneView view, int errno, JSONObject jsonObject) {
        view.onVerificationImage(errno, jsonObject);
    }
}
