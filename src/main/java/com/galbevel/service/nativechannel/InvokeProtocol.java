/*
 * Carries one method call in either direction: fromJson fills Token, Method, Args and ArgTypes
 * from an incoming message, and toJson writes Token, Method and Args for an outgoing one.
 */
package com.galbevel.service.nativechannel;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**调用 代理方法 协议**/
class InvokeProtocol {
    public int Token;
    public String Method;
    public Object[] Args;
    public String[] ArgTypes;
    public void fromJson(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            Token = jobj.getInt("Token");
            Method = jobj.getString("Method");

            // getJSONArray throws when Args is missing, which also skips ArgTypes and leaves only
            // Token and Method set.
            JSONArray jsonArgs = jobj.getJSONArray("Args");
            // An empty Args array leaves Args null, which callBackward treats as a call with no
            // parameters.
            if( (jsonArgs!=null) && (jsonArgs.length()>0) ){
                Args = new Object[jsonArgs.length()];
                for( int i=0; i<jsonArgs.length(); i++ ){
                    // get keeps each value's JSON type, so numbers may arrive as Integer, Long or
                    // Double and are converted later by callBackward.
                    Args[i] = jsonArgs.get(i);
                }
            }

            JSONArray jsonArgTypes = jobj.getJSONArray("ArgTypes");
            if( (jsonArgTypes!=null) && (jsonArgTypes.length()>0) ){
                ArgTypes = new String[jsonArgTypes.length()];
                for( int i=0; i<jsonArgTypes.length(); i++ ){
                    ArgTypes[i] = jsonArgTypes.getString(i);
                }
            }
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }
    }

    public String toJson() {
        JSONObject jobj = new JSONObject();
        try {
            JSONArray jsonArgs = new JSONArray();
            if( (Args!=null) && (Args.length>0) ){
                for( int i=0; i<Args.length; i++ ){
                    jsonArgs.put(Args[i]);
                }
            }

            jobj.put("Token", Token);
            jobj.put("Method", Method);
            jobj.put("Args", jsonArgs);
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }

        // Runs even after an exception, so the returned JSON may hold only the keys put before the
        // failure.
        return jobj.toString();
    }
}
