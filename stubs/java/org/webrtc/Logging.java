// Stand-in for org.webrtc.Logging of the RTChat engine's own WebRTC build: its logger; writes to the Android log.
package org.webrtc;

import android.util.Log;

public class Logging {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
