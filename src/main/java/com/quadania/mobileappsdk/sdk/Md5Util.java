/*
 * Thin wrapper that forwards MD5 hashing to the shared common utilities.
 */
package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

public class Md5Util {

	/**
	 * 32 位小写 MD5
	 */
	public static String strMD5(String str) {
		return ZTGiantCommonUtils.getMD5Str(str);
	}
}
