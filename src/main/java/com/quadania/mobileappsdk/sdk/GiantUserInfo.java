/*
 * Plain holder of the logged-in user's fields, with a getter and setter for each and nothing
 * validated or derived. The base plugin class returns null for this type, so only a plugin that
 * overrides the login user getter supplies one.
 */
package com.quadania.mobileappsdk.sdk;

/**
 * 登录后返回给游戏的用户数据
 */
public class GiantUserInfo {
	private String accid;
	private String channel;
	private String sign;
	private String token;
	private String entity;
	private String extraData;
	private String gaplaySign;

	public String getAccid() {
		return accid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public String getGaplaySign() {
		return gaplaySign;
	}

	public void setGaplaySign(String gaplaySign) {
		this.gaplaySign = gaplaySign;
	}
}
