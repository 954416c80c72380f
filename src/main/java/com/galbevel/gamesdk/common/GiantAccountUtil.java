/*
 * Keeps copies of the saved-account list and the visitor string in files under a GiantSDK folder
 * on external storage, so they outlive the app's own storage. readDBDataToFile dumps the whole
 * database as a Gson JSON array. readFileDataToDB merges back only entries whose uid the database
 * lacks. Every read returns "" when the file is missing or unreadable, and callers treat that as
 * nothing saved.
 */
package com.galbevel.gamesdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdk.autolayout.AutoLayoutActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 账号列表和游客账号另存一份在外部存储，应用数据被清除或重装后可以找回
 */
public class GiantAccountUtil {

    private static final String ACCOUNT_FILE = "accounts";
    private static final String VISITOR_FILE = "visitor";

    public static void saveVisitorToFile(Activity activity, String visitor) {
        write(VISITOR_FILE, visitor);
    }

    /**
     * 没有文件时返回 ""
     */
    public static String getVisitorFromFile(Activity activity) {
        return read(VISITOR_FILE);
    }

    public static void readDBDataToFile(Context context, DBManager db) {
        // Overwrites the file with the full current list, so the file matches the database as it
        // is at this call.
        write(ACCOUNT_FILE, new Gson().toJson(db.queryAll()));
    }

    /**
     * 把文件中数据库还没有的账号加入数据库。SDK 初始化时界面还没打开过数据库，db 为 null 时在这里打开
     */
    public static void readFileDataToDB(Activity activity, DBManager db) {
        // An empty string from read parses to null in Gson, so a missing file ends the merge here,
        // before any database is opened.
        List<AccountBean> list = new Gson().fromJson(read(ACCOUNT_FILE), new TypeToken<List<AccountBean>>() {}.getType());
        if (list == null) {
            return;
        }
        if (db == null) {
            db = AutoLayoutActivity.db = new DBManager(activity.getApplicationContext());
        }
        // These are the uids already stored. A file entry is inserted only when its uid is absent,
        // so database rows win over older file copies and no duplicates appear.
        Set<String> stored = new HashSet<>();
        for (AccountBean bean : db.queryAll()) {
            stored.add(bean.getUid());
        }
        for (AccountBean bean : list) {
            if (!stored.contains(bean.getUid())) {
                db.saveAccount(bean);
            }
        }
    }

    private static File file(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "GiantSDK");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void write(String name, String text) {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            // The text is written as UTF-8 and read back with the same charset.
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String read(String name) {
        File file = file(name);
        // The buffer is sized from the file length. A missing file gives length 0, the open below
        // throws, and the method returns "".
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
