/*
 * Stores the accounts that logged in on this device in one table with no key column. saveAccount
 * keeps uid unique by deleting any row with that uid before inserting, which also moves the
 * account to the end of queryAll's rowid order. The other methods read an auth code, or update or
 * delete rows by uid.
 */
package com.galbevel.gamesdk.sqlDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbevel.gamesdk.mvpBean.AccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号，按保存的先后排列
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String TABLE = "account";

    public DBManager(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number leaves the old table as
        // it is.
        super(context, "giant_account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique constraint, so uid stays unique only because
        // saveAccount deletes first.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT, viewName TEXT, mobile TEXT, loginType INTEGER, account TEXT, authCode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 先删后插，最近保存的账号排在最后
     */
    public void saveAccount(AccountBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("uid", bean.getUid());
        cv.put("viewName", bean.getView_name());
        cv.put("mobile", bean.getMobile());
        cv.put("loginType", bean.getType());
        cv.put("account", bean.getAccount());
        cv.put("authCode", bean.getAuthCode());
        // Example: saving A, then B, then A again leaves the rows ordered B, A.
        deleteByUID(bean.getUid());
        getWritableDatabase().insert(TABLE, null, cv);
    }

    public List<AccountBean> queryAll() {
        List<AccountBean> list = new ArrayList<>();
        // rowid grows with each insert, so the oldest saved account comes first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT uid, viewName, mobile, loginType, account, authCode FROM " + TABLE + " ORDER BY rowid", null);
        while (cursor.moveToNext()) {
            list.add(new AccountBean(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return list;
    }

    /**
     * 没有该账号时返回 null
     */
    public String queryAuthCode(String uid) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT authCode FROM " + TABLE + " WHERE uid = ?", new String[]{uid});
        String authCode = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return authCode;
    }

    public void updateByUid(ContentValues cv, String uid) {
        // cv may hold any subset of columns; a uid with no match updates nothing.
        getWritableDatabase().update(TABLE, cv, "uid = ?", new String[]{uid});
    }

    public void deleteByUID(String uid) {
        getWritableDatabase().delete(TABLE, "uid = ?", new String[]{uid});
    }
}
