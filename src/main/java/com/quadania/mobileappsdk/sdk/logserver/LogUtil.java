/*
 * Resolves a named subfolder of the app's cache directory, creating it on first use, and returns
 * it as a File.
 */
package com.quadania.mobileappsdk.sdk.logserver;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class LogUtil {

    public static String LOG_FILE_NAME = "log.html";
    public static String LOG_DIR_NAME = "LOG";


    public static File getDiskCacheDir(String folderName, Context mContext) {
            String  cachePath = getDiskCacheRootDir(mContext);
            // For folderName "LOG" this gives "<cache>/LOG/"; File drops the trailing slash.
            String logDirPath = String.format("%s/%s/", cachePath,folderName);
            File dir = new File(logDirPath);
            if (!dir.exists()){
                // Only success is logged; the same File is returned either way.
                boolean  isSuccess = dir.mkdirs();
                if(isSuccess){
                    Log.d("Llog","dir mkdirs success");
                }
            }
        return dir;
    }

    public static String getDiskCacheRootDir(Context mContext) {
        File diskRootFile = mContext.getCacheDir();
        // The exception also propagates out of getDiskCacheDir.
        if ( diskRootFile == null) {
            throw new IllegalArgumentException("disk is invalid");
        }
        return diskRootFile.getPath();
    }

}
