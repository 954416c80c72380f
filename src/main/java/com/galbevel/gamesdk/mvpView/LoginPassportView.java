/*
 * Passport login view: the base contract plus a verification callback with code and JSON.
 */
package com.galbevel.gamesdk.mvpView;

import org.json.JSONObject;

public interface LoginPassportView extends GiantBaseView {
    void onVerificationImage(int errno, JSONObject jsonObject);
}
