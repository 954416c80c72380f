/*
 * Shares one Logger instance whose i method sends info messages to ZTLog under the WebPay tag.
 */
package com.quadania.websdk.payment.util;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;

public class Logger {

	private static Logger logger = new Logger();

	public static Logger getLogger() {
		return logger;
	}

	public void i(String msg) {
		ZTLog.i("WebPay", msg);
	}
}
