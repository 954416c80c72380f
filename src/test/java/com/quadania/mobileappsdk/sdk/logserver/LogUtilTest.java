/*
 * Checks under Robolectric that LogUtil.getDiskCacheDir, given LogUtil.LOG_DIR_NAME and the
 * application context, returns a directory that exists on disk and sits directly inside the
 * context's cache directory under the name LOG.
 */
package com.quadania.mobileappsdk.sdk.logserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void diskCacheDirIsCreatedUnderCacheDir() {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = LogUtil.getDiskCacheDir(LogUtil.LOG_DIR_NAME, ctx);
        assertTrue(dir.isDirectory());
        assertEquals(new File(ctx.getCacheDir(), "LOG"), dir);
    }
}
