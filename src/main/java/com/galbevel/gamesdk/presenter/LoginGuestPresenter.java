/*
 * Sends the guest login with the saved visitor account, the device's ANDROID_ID and any captcha
 * answer, without an auth header. Captcha demands go to onVerificationImage.
 */
package com.galbevel.gamesdk.presenter;

import android.app.Activity;
import android.provider.Settings;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.mvpView.LoginGuestView;

import org.json.JSONObject;

/**
 * 游客登录：visitor 为空时服务端新建游客账号
 */
public class LoginGuestPresenter extends GiantPresenter<LoginGuestView> {

    public void guestLogin(Activity activity, String visitor, String captchaId, String captcha) {
        // If this returns null, params leaves device_udid out of the form.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        post(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN, params("account", visitor, "device_udid", deviceId,
                "captcha_id", captchaId, "captcha", captcha), null, LoginGuestView::onGuestSuccess);
    }

    @Override
    void verification(LoginGuestView view, int errno, JSONObject jsonObject) {
        view.onVerificationImage(errno, jsonObject);
    }
}
