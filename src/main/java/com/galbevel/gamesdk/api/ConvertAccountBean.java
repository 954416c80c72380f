/*
 * Gson fills this holder from the reply to a converted channel login: a nested entity plus token
 * and sign.
 */
package com.galbevel.gamesdk.api;

/**
 * 渠道登录转换的结果，由 Gson 按服务端应答填充
 */
public class ConvertAccountBean {

    public Entity entity;
    public String token;
    public String sign;

    public static class Entity {
        public String openid;
        public String account;
    }
}
