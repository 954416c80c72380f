/*
 * Form checks that show a short toast with the error text and return true when input fails, and
 * false when it passes.
 */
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
        // text and error are parallel arrays, so error needs at least as many entries as text. The
        // first empty entry shows its matching message and stops the scan.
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
     * @param lengths
     * @return
     */
    public static boolean isEmpty(Context context,String text, String error, int ... lengths) {
        // The number of lengths picks the rule: one value means an exact length, and two mean an
        // inclusive range. error is a MessageFormat pattern, so with lengths 6 and 12 and pattern
        // "{0}-{1}" the message is "6-12", and a 5-character text fails.
        int size = lengths.length;
        String message = null;
        if (size == 1) {
            message = MessageFormat.format(error, lengths[0]);
        }else if (size == 2){
            message = MessageFormat.format(error, lengths[0],lengths[1]);
        }
        if (TextUtils.isEmpty(text)) {
            showToast(context,message);
            return true;
        }else {
            int length  = text.length();
            if (size == 2) {
                if (length < lengths[0] || length > lengths[1]) {
                    showToast(context,message);
                    return true;
                }
            }else if (size == 1){
                if (length != lengths[0]){
                    showToast(context,message);
                    return true;
                }
            }else {
                // With zero or more than two lengths the message stays null, and non-empty text is
                // still reported as failing, without a toast.
                return true;
            }
        }
        return false;
    }
}
