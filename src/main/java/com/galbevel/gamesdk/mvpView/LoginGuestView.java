/*
 * Guest login view: the base contract plus a guest success callback and a verification callback
 * with code and JSON.
 */
package com.galbevel.gamesdk.mvpView;

import org.json.JSONObject;

public interface LoginGuestView extends GiantBaseView {
    void onGuestSuccess(JSONObject jsonObject, String auth);

    void onVerificationImage(int errno, JSONObject jsonObject);
}
