/*
 * Turns a query-style order string into a key-to-value map, which Web uses for the payment links a
 * page opens.
 */
package com.quadania.websdk.payment.util;

import java.util.HashMap;
import java.util.Map;

public class ParseOrderUtils {

	// 把 "k1=v1&k2=v2" 拆成参数表；值不解码，值里的 '=' 保留(如 package=Sign=WXPay)
	public static Map<String, String> parse(String order) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : order.split("&")) {
			int i = pair.indexOf('=');
			// A pair with no '=', or one that starts with '=', is dropped, so "a=1&=x&b" gives
			// only {a=1}; a key that repeats keeps its last value.
			if (i > 0) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return map;
	}
}
