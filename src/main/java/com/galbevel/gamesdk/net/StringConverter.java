/*
 * Retrofit converter type from a raw response body to BaseCallModel, with one shared instance kept
 * in INSTANCE.
 */
package com.galbevel.gamesdk.net;

import retrofit2.Converter;
import okhttp3.ResponseBody;

import java.io.IOException;

public class StringConverter implements Converter<ResponseBody, BaseCallModel> {

    public static final StringConverter INSTANCE = new StringConverter();

    @Override
    public BaseCallModel convert(ResponseBody value) throws IOException {
        return null;
    }

}
