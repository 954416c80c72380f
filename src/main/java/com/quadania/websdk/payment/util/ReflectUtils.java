/*
 * Static pass-throughs to ResourceUtil that look up a layout, string or view id by its name in the
 * given context.
 */
package com.quadania.websdk.payment.util;

import android.content.Context;

import com.quadania.mobileappsdk.common.ResourceUtil;

//按名称查找资源 id
public class ReflectUtils {

	public static int getLayoutId(Context context, String name) {
		return ResourceUtil.getLayoutId(context, name);
	}

	public static int getStringId(Context context, String name) {
		return ResourceUtil.getStringId(context, name);
	}

	public static int getId(Context context, String name) {
		return ResourceUtil.getId(context, name);
	}
}
