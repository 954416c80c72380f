/*
 * Tests the file backup of stored accounts and the visitor name. A missing file gives an empty
 * visitor and leaves the shared database unset. Accounts written to the file are read back into a
 * database that readFileDataToDB opens itself.
 */
package com.galbevel.gamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.sdk.autolayout.AutoLayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiantAccountUtilTest {

    @Test
    public void accountsAndVisitorRoundTripThroughTheFile() {
        // Clears the shared database so the first read has none to use.
        AutoLayoutActivity.db = null;
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("", GiantAccountUtil.getVisitorFromFile(activity));
        GiantAccountUtil.readFileDataToDB(activity, null);
        // With no file there is nothing to restore, and the shared database stays null.
        assertNull(AutoLayoutActivity.db);

        DBManager db = new DBManager(activity);
        db.saveAccount(new AccountBean("1", "guest1", null, 0, "guest1", "a1"));
        db.saveAccount(new AccountBean("2", "player", "13800000001", 1, "player", "a2"));
        // The file now holds both accounts with codes a1 and a2; the next two steps change only
        // the database.
        GiantAccountUtil.readDBDataToFile(activity, db);
        db.deleteByUID("1");
        db.saveAccount(new AccountBean("2", "player", "13800000001", 1, "player", "a9"));

        // at SDK init no screen has opened the database yet
        GiantAccountUtil.readFileDataToDB(activity, null);
        // uid 1 comes back from the file, while uid 2 keeps a9, the code already in the database,
        // so a row found in both keeps the database's values.
        assertEquals(2, AutoLayoutActivity.db.queryAll().size());
        assertEquals("a1", AutoLayoutActivity.db.queryAuthCode("1"));
        assertEquals("a9", AutoLayoutActivity.db.queryAuthCode("2"));
        // uid 2 is first because uid 1 was put back after it.
        assertEquals("13800000001", AutoLayoutActivity.db.queryAll().get(0).getMobile());

        GiantAccountUtil.saveVisitorToFile(activity, "guest1");
        assertEquals("guest1", GiantAccountUtil.getVisitorFromFile(activity));
    }
}
