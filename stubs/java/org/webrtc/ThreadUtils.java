// Stand-in for org.webrtc.ThreadUtils of the RTChat engine's own WebRTC build: its thread checks.
package org.webrtc;

import android.os.Looper;

public class ThreadUtils {

    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
