/*
 * Holds user-facing network-error texts and builds such texts from a server message and status
 * code in ServerFail. Each constant is the same retry message with a numeric code in parentheses,
 * and callers read the constants directly.
 */
package com.quadania.mobileappsdk.common;

import android.text.TextUtils;

public class ZTException {
    
    public final static String UnknownHostException="网络异常，请稍后重试(20001)";
    public final static String SocketException="网络异常，请稍后重试(20002)";
    public final static String SocketTimeoutException="网络异常，请稍后重试(20003)";
    public final static String IOException="网络异常，请稍后重试(20004)";
    public final static String RuntimeException="网络异常，请稍后重试(20005)";
    public final static String NPEInHttpClient="网络异常，请稍后重试(20006)";
    
    public final static String ConnectException="网络异常，请稍后重试(20007)";
    
    public final static String FailContentNull="网络异常，请稍后重试(30003)";
    public final static String FailJSONException="网络异常，请稍后重试(30004)";
    public final static String JSONException="网络异常，请稍后重试(30005)";
    public final static String CatchException="网络异常，请稍后重试(30006)";
    public final static String SuccessCodeException="网络异常，请稍后重试(30007)";
    
    public final static String SuccessContentNull="网络异常，请稍后重试(30001)";
    public final static String SuccessJSONException="网络异常，请稍后重试(30002)";
    
    public static String ServerFail(String msg,int status_code){
        try {
            String mcode="";
            // Status -1 becomes "001" and any other code is appended as is, so -1 gives "(10001)"
            // and 500 gives "(10500)".
            if(status_code==-1){
                mcode="001";
            }else{
                mcode=status_code+"";
            }
            if(TextUtils.isEmpty(msg)){
                msg=("网络异常，请稍后重试(10"+mcode+")");
            }else {
                ZTGiantCommonUtils.ZTLog.e("ServerFail", msg);
                // A server text longer than 50 characters is replaced by the bare retry message,
                // which then gets the code appended below.
                if(msg.length()>50){ //响应信息太长
                    msg="网络异常，请稍后重试";
                }
                // A message that already ends in a parenthesized part, such as "busy(7)", is kept
                // unchanged and gets no code.
                if(msg.contains("(")&&msg.endsWith(")")){
                    
                }else {
                    msg =msg+ "(10"+mcode+")";
                }
            }
        } catch (Exception e) {
            // Any exception while building the text yields the fixed message with code 30008.
            msg="网络异常，请稍后重试(30008)";
        }
        return msg;
    }

}
