package com.galbevel.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.MessageFormat;

public class ValidateUtils {

    public static void showToast(Context context,String error) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    /*
     * 验证内容为空
     */
    public static boolean isEmpty(Context context,String text, String error) {
        if (TextUtils.isEmpty(text)) {
            showToast(context,error);
            return true;
        }
        return false;
    }

    /**
     *  内容是否为空
     * @param context
     * @param text
     * @param error
     * @return
     */
    public static boolean isEmpty(Context context, String[] text, String[] error) {
        for (int i = 0; i < text.length; i++) {
            if (TextUtils.isEmpty(text[i])) {
                showToast(context, error[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * 限制文字長度
     * @param context
     * @param text
     * @param error
     * @param e
     * @return
     */
    public static boolean isEmpty(Context context,String text, String error, int ... e) {
        int size = e.length;
        String str = null;
        if (size == 1) {
            str = MessageFormat.format(error, e[0]);
        }else if (size == 2){
            str = MessageFormat.format(error, e[0],e[1]);
        }
        if (TextUtils.isEmpty(text)) {
            showToast(context,str);
            return true;
        }else {
            int length  = text.length();
            if (size == 2) {
                if (length < e[0] || length > e[1]) {
                    showToast(context,str);
                    return true;
                }
            }else if (size == 1){
                if (length != e[0]){
                    showToast(context,str);
                    return true;
                }
            }else {
                return true;
            }
        }
        return false;
    }
}
