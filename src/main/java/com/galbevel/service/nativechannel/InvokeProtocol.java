package com.galbevel.service.nativechannel;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**调用 代理方法 协议**/
class InvokeProtocol {
    /**
     * Args and ArgTypes stay null when their arrays are empty, which callBackward treats as a
     * no-argument call.
     */
    public int Token;
    public String Method;
    public Object[] Args;
    public String[] ArgTypes;
    public void fromJson(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            Token = jobj.getInt("Token");
            Method = jobj.getString("Method");

            // getJSONArray throws if the key is missing, so a missing Args also leaves ArgTypes
            // unset.
            JSONArray jarr = jobj.getJSONArray("Args");
            if( (jarr!=null) && (jarr.length()>0) ){
                Args = new Object[jarr.length()];
                for( int i=0; i<jarr.length(); i++ ){
                    Args[i] = jarr.get(i);
                }
            }

            JSONArray jarr2 = jobj.getJSONArray("ArgTypes");
            if( (jarr2!=null) && (jarr2.length()>0) ){
                ArgTypes = new String[jarr2.length()];
                for( int i=0; i<jarr2.length(); i++ ){
                    ArgTypes[i] = jarr2.getString(i);
                }
            }
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }
    }

    /**
     * Only Token, Method and Args are written; ArgTypes is never sent back, and null Args become
     * an empty array.
     */
    public String toJson() {
        JSONObject jobj = new JSONObject();
        try {
            JSONArray jarr = new JSONArray();
            if( (Args!=null) && (Args.length>0) ){
                for( int i=0; i<Args.length; i++ ){
                    jarr.put(Args[i]);
                }
            }

            jobj.put("Token", Token);
            jobj.put("Method", Method);
            jobj.put("Args", jarr);
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }

        return jobj.toString();
    }
}
