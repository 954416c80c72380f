/*
 * Callbacks a presenter uses to report the result of an account switch to its view.
 */
package com.galbevel.gamesdk.mvpView;

import org.json.JSONObject;

/**
 * 账号切换
 */
public interface AccountSwitchView extends GiantBaseView {

    void onAutoLoginSuccess(JSONObject jsonObject, String auth);

    void onFailure(int errno, String errmsg, JSONObject jsonObject);
}
