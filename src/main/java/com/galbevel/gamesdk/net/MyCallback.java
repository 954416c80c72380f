/*
 * Retrofit callback that turns a raw HTTP response into JSON and dispatches it to one of several
 * hooks. Statuses 200 and 201 parse the body as an object or array, and 204 yields an empty
 * object. Other statuses read the error body and route it as a captcha demand, a 401 failure with
 * extra data, or a plain failure. Subclasses must implement onSuccess and the two-argument
 * onFailure; the other hooks do nothing unless overridden.
 */
package com.galbevel.gamesdk.net;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class MyCallback<T extends ResponseBody> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Exceptions thrown by the hooks themselves are caught here too, so a hook that throws is
        // followed by a 30005 onFailure call.
        try {
            if (response.code() == 200 || response.code() == 201) {
                ResponseBody mResponseBody = response.body();
                // string() consumes the body; a null body throws and ends in the 30005 failure.
                JSONTokener jsonTokener = new JSONTokener(mResponseBody.string());
                // nextValue returns whatever the top-level token is. A bare string or number falls
                // to the 30002 failure, while an empty body throws and gives 30005.
                Object json = jsonTokener.nextValue();
                // Null when the Set-Authentication header is absent.
                String auth = response.headers().get("Set-Authentication");
                if (json instanceof JSONObject) {
                    JSONObject mJsonObject = (JSONObject) json;
                    onSuccess(response.code(), mJsonObject, auth);
                } else if (json instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) json;
                    onSuccessJsonArray(response.code(), jsonArray, auth);
                } else {
                    onFailure(response.code(), "网络异常，请稍后重试(30002)");
                }
            } else if (response.code() == 204) {
                // 204 has no content, so an empty object and a null auth are passed on.
                onSuccess(response.code(), new JSONObject(), null);
            } else {
                // the error body can only be read once
                String errorBody = response.errorBody().string();
                // A non-JSON or missing error body throws here and is reported as the 30005
                // failure.
                JSONObject jsonObject = new JSONObject(errorBody);
                // A 403 counts as a verification request only when captcha_required is present and
                // true; otherwise it falls through to the detail checks.
                if (response.code() == 403 && jsonObject.has("captcha_required") && jsonObject.optBoolean("captcha_required")) {
                    onVerification(response.code(), jsonObject);
                } else if (response.code() == 401 && jsonObject.has("detail") && jsonObject.has("extra")) {
                    onFailure(response.code(), ZTException.ServerFail(jsonObject.getString("detail"), response.code()), jsonObject.getJSONObject("extra"));
                } else if (jsonObject.has("detail")) {
                    // The detail text and status code are handed to ZTException.ServerFail to
                    // build the message.
                    onFailure(response.code(), ZTException.ServerFail(jsonObject.getString("detail"), response.code()));
                } else {
                    // With no detail field, null text is passed along with the code.
                    onFailure(response.code(), ZTException.ServerFail(null, response.code()));
                }
                ZTGiantCommonUtils.ZTLog.d("callback_failure", "errorMsg = " + errorBody + ", errorJson = " + jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(response.code(), "网络异常，请稍后重试(30005)");
            ZTGiantCommonUtils.ZTLog.d("callback_success_exception", "exception = " + e.toString());
        }
    }


    public abstract void onSuccess(int errno, JSONObject jsonObject, String auth);

    /**
     * Array bodies are ignored unless a subclass overrides this.
     */
    public void onSuccessJsonArray(int errno, JSONArray jsonArray, String auth) {

    }


    public abstract void onFailure(int errno, String message);


    public void onNetErrorResponse(Call<T> call, Throwable t) {
    }

    public void onVerification(int errno, JSONObject jsonObject) {
    }

    public void onFailure(int errno, String message, JSONObject jsonObject) {
    }


    /**
     * Called when no HTTP response arrived; anything thrown by onNetErrorResponse is printed and
     * swallowed.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try {
            onNetErrorResponse(call, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
