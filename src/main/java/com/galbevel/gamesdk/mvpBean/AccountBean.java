/*
 * Holds one account record, shared by the server reply, the local database and the backup file.
 * Gson fills uid, view_name, mobile, type and account by field name. token and authCode are set
 * after parsing, and channel_info only for channel logins. The six-argument constructor rebuilds a
 * database row, which has no token column.
 */
package com.galbevel.gamesdk.mvpBean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 登录账号：Gson 按服务端 "account" 对象填充，本地数据库存同样的字段和 authCode
 */
public class AccountBean implements Serializable {

    private String uid;
    private String view_name;
    private String mobile;
    /**
     * 0：游客，1：通行证账号，2：手机账号
     */
    private int type;
    private String account;
    private String token;
    /**
     * Stored in the database with the account; reportLogin sets it from the auth it receives.
     */
    private String authCode;
    /**
     * JSONObject 不能序列化，不随 Intent 和账号文件传递
     */
    private transient JSONObject channel_info;

    public AccountBean() {
    }

    /**
     * Leaves token null and channel_info unset, since the database keeps neither.
     */
    public AccountBean(String uid, String view_name, String mobile, int type, String account, String authCode) {
        this.uid = uid;
        this.view_name = view_name;
        this.mobile = mobile;
        this.type = type;
        this.account = account;
        this.authCode = authCode;
    }

    public String getUid() {
        return uid;
    }

    public String getView_name() {
        return view_name;
    }

    public String getMobile() {
        return mobile;
    }

    public int getType() {
        return type;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public JSONObject getChannel_info() {
        return channel_info;
    }

    public void setChannel_info(JSONObject channel_info) {
        this.channel_info = channel_info;
    }
}
