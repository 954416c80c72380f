package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * 发给游戏的消息：结果码加上 put 进来的字段，监听者收到的就是这个 JSON 对象。
 */
public class ZTMessage extends JSONObject {
	/**
	 * errcode is a Java field, not a JSON key. It reaches onFinished as a separate argument and
	 * never appears in the JSON text.
	 */
	public int errcode;
}
