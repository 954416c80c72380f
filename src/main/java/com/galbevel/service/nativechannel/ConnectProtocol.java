/*
 * Reads a connect message's plugin class name and token; bad JSON or a missing key is logged, and
 * the remaining fields keep their earlier values.
 */
package com.galbevel.service.nativechannel;

import android.util.Log;

import org.json.JSONObject;

/**connect协议**/
class ConnectProtocol {
    public int Token;
    public String Module;

    public void fromJson(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            Module = jobj.getString("Module");
            Token = jobj.getInt("Token");
        } catch (Exception e) {
            Log.e("AndroidNativeChannel", e.getMessage());
        }
    }
}
