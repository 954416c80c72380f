/*
 * Reads the token from a disconnect message; if parsing fails, the error is logged and Token stays
 * 0.
 */
package com.galbevel.service.nativechannel;

import android.util.Log;

import org.json.JSONObject;

/**disconnect协议**/
class DisconnectProtocol {
    public int Token;

    public void fromJson(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            Token = jobj.getInt("Token");
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }
    }
}
