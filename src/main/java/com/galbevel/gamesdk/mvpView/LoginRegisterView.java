/*
 * Registration view: the base contract plus a registration success callback.
 */
package com.galbevel.gamesdk.mvpView;

import org.json.JSONObject;

public interface LoginRegisterView extends GiantBaseView {

    void onRegisterSuccess(JSONObject jsonObject, String auth);
}
