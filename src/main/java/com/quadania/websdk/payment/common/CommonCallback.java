/*
 * Defines the status codes and the single callback through which payment results are reported to
 * the caller.
 */
package com.quadania.websdk.payment.common;

//回调给游戏
public interface CommonCallback {

    int SUCCESS = 10;
    int FAILE = 20;
    int EXCEPTION = 30;
    int NETWORK = 40;
    int EXIT = 50;
    int CHECK = 60;
    int REPLACE_RECHARGE=70;
    int WEIXIN_CALLBACK=80;

    void callback(int status, PayCallbackInfo callbackInfo);
}
