/*
 * Plain holder of the order3rd value and an exception message, handed to the game through the
 * payment callback.
 */
package com.quadania.websdk.payment.common;

//回调给游戏的支付信息
public class PayCallbackInfo {

	private String order3rd;
	private String exceptionMsg;

	public String getOrder3rd() {
		return order3rd;
	}

	public void setOrder3rd(String order3rd) {
		this.order3rd = order3rd;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}
}
