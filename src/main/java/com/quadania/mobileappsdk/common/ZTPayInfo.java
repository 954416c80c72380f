/*
 * Holds the payment fields set by the game; of these, only extra is read back here, parsed into a
 * new JSONObject on every getJsonExtra call.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏传入的支付信息；extra 是渠道的订单参数（JSON）
 */
public class ZTPayInfo {
	private int amount;
	private String productName;
	private String moneyName;
	private String productId;
	private String extra;
	private String zoneId;
	private int exchangeRatio;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setMoneyName(String moneyName) {
		this.moneyName = moneyName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setExchangeRatio(int exchangeRatio) {
		this.exchangeRatio = exchangeRatio;
	}

	public JSONObject getJsonExtra() throws JSONException {
		// Throws JSONException when extra is not the text of a JSON object, so callers must handle
		// malformed channel parameters.
		return new JSONObject(extra);
	}
}
