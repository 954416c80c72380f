package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * IZTLibBase.sendMessage calls this on the main thread. json_obj is the ZTMessage itself.
 */
public interface IZTListener {
	/**
	 * @param what     消息类型：1 登录，3 支付，7 注销，8 初始化 ...
	 * @param errcode  结果码
	 * @param json_obj 消息内容
	 */
	void onFinished(int what, int errcode, JSONObject json_obj);
}
