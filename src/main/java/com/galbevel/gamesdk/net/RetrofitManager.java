/*
 * Builds OkHttp clients and Retrofit instances and fires asynchronous GET and form POST requests
 * through BaseApiService. Every request builds a fresh client and Retrofit instance, using the
 * default host unless another one is given, then enqueues the call so results return through a
 * MyCallback. Body-level HTTP logging is added only when the user info holds a non-empty
 * config.log entry.
 */
package com.galbevel.gamesdk.net;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RetrofitManager {

    /**
     * Default base URL, also used when a null or empty host is given; it is public and non-final,
     * so other code can reassign it.
     */
    public static String BASE_HOST_URL = "https://passport-api.sdk.mobileztgame.com/v2/";
    public static String CONFIG_V4_LOGIN_URL = "https://channel.sdk.mobileztgame.com/service/v2/login/";

    /**
     * Timeouts in seconds, applied by getClient: 20 to connect, 100 each to read and write.
     */
    private static final int CONNECT_TIMEOUT = 20;
    private static final int READ_TIMEOUT = 100;
    private static final int WRITE_TIMEOUT = 100;


    /**
     * http请求客户端，包含OkHttpClient
     */
    public static OkHttpClient getClient(Interceptor... interceptor) {
        OkHttpClient.Builder builder = null;
        try {
            builder = new OkHttpClient.Builder();
            // Caller interceptors are added first, in argument order, so they run before the
            // logging interceptor added below.
            if (interceptor != null && interceptor.length > 0) {
                for (int i = 0; i < interceptor.length; i++) {
                    builder.addInterceptor(interceptor[i]);
                }
            }

            builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
            // BODY level logs full request and response headers and bodies.
            if (!TextUtils.isEmpty(IZTLibBase.getUserInfo().get("config.log"))) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(loggingInterceptor);
            }
        } catch (Exception e) {
            // A failure is only printed; whatever the builder holds so far is still built below.
            e.printStackTrace();
        }

        return builder.build();
    }

    /**
     * Uses the default host and a new default client.
     */
    public static Retrofit getRetrofit() {
        return getRetrofit(BASE_HOST_URL);
    }

    public static Retrofit getRetrofit(String url) {
        return getRetrofit(url, getClient());
    }

    /**
     * Gson is registered, but the calls here return raw ResponseBody, which Retrofit's built-in
     * converter passes through without Gson.
     */
    public static Retrofit getRetrofit(String url, OkHttpClient client) {
        // 设置 Json 格式化
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // 使用 Retrofit
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson));
        // A null client falls back to a fresh default client.
        if (client == null) {
            builder.client(getClient());
        } else {
            builder.client(client);
        }

        // Retrofit rejects a null base URL and one whose path lacks a trailing slash, so the
        // fallback keeps the default host.
        if (url == null || url.length() == 0) {
            builder.baseUrl(BASE_HOST_URL);
        } else {
            builder.baseUrl(url);
        }
        return builder.build();
    }

    /**
     * @param url      请求地址
     * @param paramMap 请求参数
     * @param headMaps 请求头
     * @param callback 回调
     */
    public static synchronized void post(String url, Map<String, Object> paramMap, Map<String, Object> headMaps, MyCallback<ResponseBody> callback) {
        // synchronized only serialises building and enqueueing; the request runs asynchronously
        // and the callback fires later.
        BaseApiService myAPIService = getRetrofit().create(BaseApiService.class);
        // A relative url resolves against BASE_HOST_URL; an absolute one replaces it.
        Call<ResponseBody> call = myAPIService.post(url, paramMap, headMaps);
        call.enqueue(callback);
    }

    /**
     * @param url      请求地址
     * @param paramMap 请求参数
     * @param headMaps 请求头
     * @param callback 回调
     */
    public static synchronized void get(String url, Map<String, Object> paramMap, Map<String, Object> headMaps, MyCallback<ResponseBody> callback) {
        BaseApiService myAPIService = getRetrofit().create(BaseApiService.class);
        Call<ResponseBody> call = myAPIService.get(url, paramMap, headMaps);
        call.enqueue(callback);
    }

    /**
     * 请求不同的host
     *
     * @param hostURL
     * @param actionURL
     * @param paramMap
     * @param headMaps
     * @param callback
     */
    public static synchronized void get(String hostURL, String actionURL, Map<String, Object> paramMap, Map<String, Object> headMaps, MyCallback<ResponseBody> callback) {
        // hostURL becomes the base for resolving actionURL; a null or empty hostURL falls back to
        // the default host.
        BaseApiService myAPIService = getRetrofit(hostURL).create(BaseApiService.class);
        Call<ResponseBody> call = myAPIService.get(actionURL, paramMap, headMaps);
        call.enqueue(callback);
    }
}
