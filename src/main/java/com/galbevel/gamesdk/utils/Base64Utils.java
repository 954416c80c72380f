/*
 * Converts between Bitmap and Base64 text. Encoding compresses the bitmap to PNG first, and
 * decoding accepts any image bytes BitmapFactory can read.
 */
package com.galbevel.gamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Utils {

    /**
     *  将bitmap 转为Base64
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // This empty string is returned for a null bitmap or when any exception occurs during
        // encoding.
        String result = "";
        ByteArrayOutputStream bos = null;
        try {
            if (null != bitmap) {
                bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
                // toByteArray still returns the written bytes after close, because closing a
                // ByteArrayOutputStream has no effect.
                byte[] bitmapBytes = bos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     *  将Base64 转换为bitmap
     * @param str
     * @return
     */
    public static Bitmap base64ToBitmap(String str) {
        byte[] bitmapArray = Base64.decode(str, Base64.DEFAULT);
        // Bytes that BitmapFactory cannot decode give null. Invalid Base64 makes decode throw
        // IllegalArgumentException, which is not caught here.
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }
}
