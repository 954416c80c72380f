/*
 * Tests how game events are stored and sent. The batch policy appends one JSON line to batch.txt;
 * the immediate policy posts the event and keeps it in that file when the upload fails. Writes
 * made while GAStatFile.lock is set go to a temp_ file and are merged by the next unlocked write.
 * A file past the size limit loses its oldest third, and a large file is zipped and posted. setUp
 * clears the lock and the files so that each test starts empty.
 */
package com.quadania.mobileappsdk.sdk.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DMAgentTest {
    /**
     * The application context puts every file under filesDir/<package>.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() {
        GAStatFile.lock = false;
        dir = new File(ctx.getFilesDir(), ctx.getPackageName());
        for (String f : new String[] {"batch.txt", "t.txt", "temp_t.txt", "big.txt"}) {
            new File(dir, f).delete();
        }
    }

    /** Waits for the failed upload's callback, which runs on the HTTP thread. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 600 times, 100 ms apart (about 60 s), and returns quietly on timeout; the
        // assertions after it do the failing.
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void batchStrategyAppendsLine() throws Exception {
        DMAgent.onGAEvent(ctx, "g1", "login", "{\"a\":1}", GAPolicyType.GA_BATCH_UPLOAD, false);
        // Policy 7 writes nothing, so the file holds only the login line.
        DMAgent.onGAEvent(ctx, "g1", "dropped", "", 7, false);
        String[] lines = GAStatFile.read(ctx, GAStatFile.FILE_BATCH).split("\n");
        assertEquals(1, lines.length);
        JSONObject line = new JSONObject(lines[0]);
        assertEquals("login", line.getString("event_type"));
        assertEquals("{\"a\":1}", line.getString("extra_data"));
        // Each line has a 32-character sign. Its base_data is a JSON string and, with collection
        // off, holds 3 keys, among them appid.
        assertEquals(32, line.getString("sign").length());
        JSONObject base = new JSONObject(line.getString("base_data"));
        assertEquals("g1", base.getString("appid"));
        assertEquals(3, base.length());
    }

    @Test
    public void immediateStrategyFallsBackToBatchFile() throws Exception {
        // The post cannot reach a server, so both events land in the batch file from the HTTP
        // thread, which is why the test waits for two lines.
        DMAgent.onGAEvent(ctx, "g2", "pay", "x y", GAPolicyType.GA_IMMEDIATELY_UPLOAD, true);
        // without base data collection the kept line still names its game
        DMAgent.onGAEvent(ctx, "g3", "buy", "z", GAPolicyType.GA_IMMEDIATELY_UPLOAD, false);
        waitFor(() -> GAStatFile.isExist(ctx, GAStatFile.FILE_BATCH)
                && GAStatFile.read(ctx, GAStatFile.FILE_BATCH).split("\n").length == 2);
        String[] lines = GAStatFile.read(ctx, GAStatFile.FILE_BATCH).split("\n");
        assertEquals(2, lines.length);
        for (String text : lines) {
            JSONObject line = new JSONObject(text);
            boolean pay = line.getString("event_type").equals("pay");
            assertEquals(pay ? "x y" : "z", line.getString("extra_data"));
            // In these fallback lines base_data is a nested object, not a string as in batch
            // lines, so getJSONObject is used here.
            assertEquals(pay ? "g2" : "g3", line.getJSONObject("base_data").getString("appid"));
        }
    }

    @Test
    public void lockedWritesGoToTempFileAndMoveBack() throws Exception {
        // While locked, the write goes to "temp_t.txt" and the real file is not created.
        GAStatFile.lock = true;
        GAStatFile.write(ctx, "t.txt", "a");
        assertFalse(GAStatFile.isExist(ctx, "t.txt"));
        assertEquals("a\n", GAStatFile.read(ctx, "temp_t.txt"));
        GAStatFile.lock = false;
        // The first unlocked write moves the temp content in before appending, so the lines stay
        // in order and the temp file is gone.
        GAStatFile.write(ctx, "t.txt", "b");
        assertEquals("a\nb\n", GAStatFile.read(ctx, "t.txt"));
        assertFalse(GAStatFile.isExist(ctx, "temp_t.txt"));
    }

    @Test
    public void past15MbOldestThirdIsDroppedAndFailedUploadReleasesLock() throws Exception {
        dir.mkdirs();
        char[] pad = new char[1000];
        java.util.Arrays.fill(pad, 'x');
        // 15720 lines of 1006 bytes (five digits, 1000 x's, a newline) come to about 15.8 million
        // bytes, already over 15 MB.
        int n = 15720;
        try (FileWriter w = new FileWriter(new File(dir, "big.txt"))) {
            for (int i = 0; i < n; i++) {
                w.write(String.format("%05d", i) + new String(pad) + "\n");
            }
        }
        GAStatFile.write(ctx, "big.txt", "last");
        // With the extra line there are 15721 lines; 15721/3 = 5240 are dropped, which leaves
        // 10481, and the first kept line starts "05240".
        assertEquals(n + 1 - (n + 1) / 3, GAStatFile.countLines(ctx, "big.txt"));
        String text = GAStatFile.read(ctx, "big.txt");
        assertTrue(text.startsWith(String.format("%05d", (n + 1) / 3)));
        assertTrue(text.endsWith("\nlast\n"));
        // over 40 KB: the file was zipped and posted; the failure frees the lock, the file stays
        assertTrue(GAStatFile.isExist(ctx, "big.txt.zip"));
        // The lock is held during the upload, and the failure callback releases it on another
        // thread.
        waitFor(() -> !GAStatFile.lock);
        assertFalse(GAStatFile.lock);
        assertTrue(GAStatFile.isExist(ctx, "big.txt"));
    }
}
