/*
 * Checks how DBManager stores accounts: saving an account that is already there, updating it by
 * uid, reading its auth code, and deleting it.
 */
package com.galbevel.gamesdk.sqlDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.galbevel.gamesdk.mvpBean.AccountBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void keepsUpdatesAndDeletesStoredAccounts() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.saveAccount(new AccountBean("1", "guest1", null, 0, "guest1", "a1"));
        db.saveAccount(new AccountBean("2", "player", "13800000001", 1, "player", "a2"));
        // a new login of a stored account replaces its row and moves it last
        db.saveAccount(new AccountBean("1", "guest1", null, 0, "guest1", "a3"));
        List<AccountBean> all = db.queryAll();
        assertEquals(2, all.size());
        // The saved account that was not replaced is now first.
        assertEquals("player", all.get(0).getView_name());
        assertEquals("13800000001", all.get(0).getMobile());
        assertEquals("a3", all.get(1).getAuthCode());

        ContentValues cv = new ContentValues();
        cv.put("mobile", "13800000009");
        // ContentValues use the table's column names; loginType is read back through getType.
        cv.put("loginType", 2);
        cv.put("authCode", "a4");
        db.updateByUid(cv, "1");
        assertEquals(2, db.queryAll().get(1).getType());
        // Reads back the code written by the update, not the one from the earlier save.
        assertEquals("a4", db.queryAuthCode("1"));

        db.deleteByUID("1");
        assertEquals(1, db.queryAll().size());
        // A deleted uid has no auth code, and queryAuthCode returns null.
        assertNull(db.queryAuthCode("1"));
        db.close();
    }
}
