/*
 * Phone login view: the base contract plus a registration success callback.
 */
package com.galbevel.gamesdk.mvpView;

import org.json.JSONObject;

public interface LoginPhoneView extends GiantBaseView {
    void onRegisterSuccess(JSONObject jsonObject, String auth);
}
