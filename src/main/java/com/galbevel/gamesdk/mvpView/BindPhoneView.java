/*
 * View callbacks for the phone-binding steps. Each success callback carries the parsed response
 * JSON and an auth string.
 */
package com.galbevel.gamesdk.mvpView;

import org.json.JSONObject;

public interface BindPhoneView extends GiantBaseView {
    void onBindCodeSuccess(JSONObject jsonObject, String auth);

    void onBindSuccess(JSONObject jsonObject, String auth);

    void onChangesBindSuccess(JSONObject jsonObject, String auth);

    void onSendSuccess(JSONObject jsonObject, String auth);

    void onMobileKeysSuccess(JSONObject jsonObject, String auth);

    /**
     * Receives a status code and a JSON body rather than a message.
     */
    void onVerificationImage(int errno, JSONObject jsonObject);
}
