/*
 * One generic Retrofit endpoint whose path, parameters and headers are all given per call, so a
 * single interface serves every request and bodies come back raw.
 */
package com.galbevel.gamesdk.net;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import okhttp3.ResponseBody;

import java.util.Map;

public interface BaseApiService {

    /**
     * GET 请求
     *
     * @param url      请求地址
     * @param paramMap 请求参数
     * @param headMaps 请求头
     */
    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> paramMap, @HeaderMap Map<String, Object> headMaps);

    /**
     * Parameters go in a form-encoded body rather than the query string; a relative url resolves
     * against the Retrofit base URL.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @FieldMap Map<String, Object> paramMap, @HeaderMap Map<String, Object> headMaps);


}
