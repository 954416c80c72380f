package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quadania.mobileappsdk.sdk.dm.DMAgentTest;
import com.quadania.mobileappsdk.sdk.dm.DMConsts;
import com.quadania.mobileappsdk.sdk.dm.GAStatFile;
import com.quadania.mobileappsdk.sdk.dm.GAStatScheduleService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class IZTLibBaseGAEventTest {
    static class Lib extends IZTLibBase {
        public int getPlatform() { return 0; }
        public String getAdapter() { return ""; }
        public String getChannelSDKVersion() { return ""; }
    }

    /** The form fields of a single upload; base_data and extra_data are encoded twice by the sender. */
    private static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(URLDecoder.decode(kv[1], "UTF-8"), "UTF-8"));
        }
        return fields;
    }

    @Test
    public void gameEventIsUploadedAndTheBatchIsSentOnSchedule() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.start();
        String defaultUrl = DMConsts.BASE_URL;
        DMConsts.BASE_URL = "http://" + server.getHostName() + ":" + server.getPort();
        try {
            Lib lib = new Lib();
            lib.mActivity = Robolectric.buildActivity(Activity.class).setup().get();
            Field f = IZTLibBase.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, lib);
            Context ctx = lib.mActivity;
            new File(ctx.getFilesDir(), ctx.getPackageName() + "/batch.txt").delete();
            GAStatFile.lock = false;
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            lib.initQuadaNia("g9", "", false, null);
            // the batch goes up a minute from now
            ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
            assertEquals(SystemClock.elapsedRealtime() + 60 * 1000, alarm.triggerAtTime);

            lib.onGAEvent("u1", "e1", "p", 5, true);
            RecordedRequest single = server.takeRequest();
            assertEquals("/data/collect", single.getPath());
            Map<String, String> sent = form(single);
            assertEquals("e1", sent.get("event_type"));
            assertEquals("g9", new JSONObject(sent.get("base_data")).getString("appid"));
            assertEquals("{\"userid\":\"u1\",\"param\":\"p\",\"eventtime\":5,\"isappevent\":true}", sent.get("extra_data"));
            // a refused event (code 1) is the only one kept in the batch file
            lib.onGAEvent("u1", "e2", "q", 6, false);
            server.takeRequest();
            DMAgentTest.waitFor(() -> GAStatFile.isExist(ctx, GAStatFile.FILE_BATCH));
            String batch = GAStatFile.read(ctx, GAStatFile.FILE_BATCH);
            assertEquals("e2", new JSONObject(batch.trim()).getString("event_type"));

            // the scheduled alarm starts the service, which posts the zipped batch
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            Robolectric.buildIntentService(GAStatScheduleService.class, fired).create().handleIntent();
            DMAgentTest.waitFor(() -> !GAStatFile.isExist(ctx, GAStatFile.FILE_BATCH));
            assertFalse(GAStatFile.isExist(ctx, GAStatFile.FILE_BATCH));
            RecordedRequest upload = server.takeRequest();
            assertEquals("/data/multiCollect", upload.getPath());
            byte[] body = upload.getBody().readByteArray();
            String text = new String(body, "ISO-8859-1");
            assertTrue(text.contains("name=\"beaconfile\""));
            int start = text.indexOf("PK\u0003\u0004");
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, start, body.length - start));
            assertEquals("batch.txt", zip.getNextEntry().getName());
            assertEquals(batch, new String(zip.readAllBytes(), "UTF-8"));
            lib.destroyQuadaNia();
            assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        } finally {
            DMConsts.BASE_URL = defaultUrl;
            server.shutdown();
        }
    }
}
