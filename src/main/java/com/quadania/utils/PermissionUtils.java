/*
 * Checks a set of runtime permissions and requests only the denied ones in a single request.
 */
package com.quadania.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	/**
	 * 全部已授权时返回 true；否则申请缺少的权限并返回 false，结果由 onRequestPermissionsResult 回调。
	 */
	public static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return true;
		}
		// The result callback under requestCode lists just these missing permissions; an empty
		// input array returns true without any request.
		activity.requestPermissions(missing.toArray(new String[0]), requestCode);
		return false;
	}
}
