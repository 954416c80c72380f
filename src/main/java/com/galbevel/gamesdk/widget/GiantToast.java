/*
 * Shows a long toast that welcomes the user by view name, labelled with the account type.
 */
package com.galbevel.gamesdk.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 登录成功后的欢迎提示
 */
public class GiantToast {
    private final Context context;

    public GiantToast(Context context) {
        this.context = context;
    }

    /**
     * @param type 1 通行证，2 手机，其他为游客
     */
    public void showText(String viewName, int type) {
        // Any type other than 1 or 2, including -1, is labelled as a guest.
        String typeName = type == 1 ? "通行证" : type == 2 ? "手机" : "游客";
        Toast.makeText(context, "欢迎回来，" + typeName + "用户 " + viewName, Toast.LENGTH_LONG).show();
    }
}
