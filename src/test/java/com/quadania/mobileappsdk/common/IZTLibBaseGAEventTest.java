package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.quadania.mobileappsdk.sdk.dm.DMAgentTest;
import com.quadania.mobileappsdk.sdk.dm.GAStatFile;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IZTLibBaseGAEventTest {
    static class Lib extends IZTLibBase {
        public int getPlatform() { return 0; }
        public String getAdapter() { return ""; }
        public String getChannelSDKVersion() { return ""; }
    }

    @Test
    public void gameEventEndsInBatchFile() throws Exception {
        Lib lib = new Lib();
        lib.mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Field f = IZTLibBase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, lib);
        Context ctx = lib.mActivity;
        new File(ctx.getFilesDir(), ctx.getPackageName() + "/batch.txt").delete();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        lib.initQuadaNia("g9", "", false, null);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        lib.onGAEvent("u1", "e1", "p", 5, true);
        DMAgentTest.waitFor(() -> GAStatFile.isExist(ctx, GAStatFile.FILE_BATCH));
        JSONObject line = new JSONObject(GAStatFile.read(ctx, GAStatFile.FILE_BATCH).trim());
        assertEquals("e1", line.getString("event_type"));
        assertEquals("g9", line.getJSONObject("base_data").getString("appid"));
        JSONObject data = new JSONObject(line.getString("extra_data"));
        assertEquals("{\"userid\":\"u1\",\"param\":\"p\",\"eventtime\":5,\"isappevent\":true}", data.toString());
        lib.destroyQuadaNia();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }
}
