/*
 * Base view contract shared by the login screens: a JSON success with an auth string, a coded
 * failure, or a transport error with its call.
 */
package com.galbevel.gamesdk.mvpView;

import retrofit2.Call;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

public interface GiantBaseView extends MvpView {

    void onSuccess(JSONObject jsonObject, String auth);

    void onFailure(int errno, String errmsg);

    //todo 根据实际情况，处理各种网络异常
    void onNetError(Call<ResponseBody> call, Throwable t);
}
