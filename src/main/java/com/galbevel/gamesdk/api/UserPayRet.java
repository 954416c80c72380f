/*
 * Carries a payment outcome's message and third-party order number. toString prints both fields,
 * showing null for any that is unset.
 */
package com.galbevel.gamesdk.api;

/**
 * 支付结果：异常信息和第三方订单号
 */
public class UserPayRet {

    public String message;
    public String order3rd;

    public UserPayRet(String message, String order3rd) {
        this.message = message;
        this.order3rd = order3rd;
    }

    @Override
    public String toString() {
        return "message=" + message + ", order3rd=" + order3rd;
    }
}
