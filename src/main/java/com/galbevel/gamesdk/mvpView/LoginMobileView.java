/*
 * Mobile login view that stands apart from the base contract. Its success callback carries both a
 * JSON object and a JSON array instead of an auth string.
 */
package com.galbevel.gamesdk.mvpView;

import retrofit2.Call;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface LoginMobileView extends MvpView {
    void LoginQuerySuccess(JSONObject successJsonObject, JSONArray successJsonArray);

    void onFailure(int errno, String errmsg);

    //todo 根据实际情况，处理各种网络异常
    void onNetError(Call<ResponseBody> call, Throwable t);

    void onVerificationImage(int errno, JSONObject jsonObject);
}
