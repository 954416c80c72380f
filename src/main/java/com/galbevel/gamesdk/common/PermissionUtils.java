/*
 * Lists the storage permissions that the external backup files need, and reports whether any of
 * them still has to be requested.
 */
package com.galbevel.gamesdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 登录前申请的权限：账号和游客信息保存在外部存储的文件中
 */
public class PermissionUtils {

    public static String[] storagePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * 有未授予的权限时返回 true，调用方随后申请
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        // Returns true at the first permission not granted; an empty array gives false.
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
