/*
 * Collects order parameters under the short keys the payment page expects, skipping nulls.
 */
package com.quadania.websdk.payment.common;

import java.util.LinkedHashMap;
import java.util.Map;

//订单参数，按顺序放进支付页面的地址
public class LibPlatform {

	/**
	 * LinkedHashMap keeps the constructor's put order, with subject and paypeople after it if set
	 * later; setting a key again keeps its first position.
	 */
	private Map<String, String> map = new LinkedHashMap<String, String>();

	public LibPlatform(String appid, String pid, String timestamp, String productName, String notify, String clientuid,
			String total_amount, String trade_no, String payViewType, String v, String sign) {
		put("appid", appid);
		put("pid", pid);
		put("timestamp", timestamp);
		put("productname", productName);
		put("notify", notify);
		put("uid", clientuid);
		put("fee", total_amount);
		put("order3rd", trade_no);
		put("viewtype", payViewType);
		put("v", v);
		put("sign", sign);
	}

	public void setSubject(String subject) {
		put("subject", subject);
	}

	public void setPaypeople(String paypeople) {
		put("paypeople", paypeople);
	}

	public Map<String, String> getMap() {
		return map;
	}

	// 不传的参数(null)不放进地址
	private void put(String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}
}
