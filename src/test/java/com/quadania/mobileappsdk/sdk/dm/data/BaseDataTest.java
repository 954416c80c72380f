/*
 * Builds the device base-info JSON and checks that it has its full fixed key set and a stable
 * appunid. When no appunid is stored, one is generated and saved in ZTSharedPrefs; when one is
 * stored, it is returned unchanged.
 */
package com.quadania.mobileappsdk.sdk.dm.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDataTest {

    @Test
    public void baseInfoHasEveryKeyAndKeepsStoredAppunid() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Deleting the stored appunid makes baseInfo create and save a new one.
        ZTSharedPrefs.deleteValue(ctx, "appunid");
        JSONObject info = BaseData.baseInfo(ctx);
        String keys = "appunid eventtime package clientversion os osversion hardware isp net screenwidth"
                + " screenhight ppi cpu memory glrender glversion mac imei androidid advertisingid ua adid ip"
                + " badid bssid mcc mnc lac cellid bsss channel udid idfa adaid";
        // getString throws for an absent key, so this loop fails on any missing field, even one
        // left empty.
        for (String k : keys.split(" ")) {
            info.getString(k);
        }
        // Exactly these 34 keys, with nothing extra; os is "2" and package is the app's own
        // package name.
        assertEquals(34, info.length());
        assertEquals(ctx.getPackageName(), info.getString("package"));
        assertEquals("2", info.getString("os"));
        assertEquals(info.getString("appunid"), ZTSharedPrefs.getString(ctx, "appunid"));
        // Once an appunid is stored, it is returned as it is instead of a new one.
        ZTSharedPrefs.putPair(ctx, "appunid", "kept");
        assertEquals("kept", BaseData.baseInfo(ctx).getString("appunid"));
    }
}
