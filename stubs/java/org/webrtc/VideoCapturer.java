// Stand-in for org.webrtc.VideoCapturer of the RTChat engine's own WebRTC build: a capturer of device video; it records what it is asked to do.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoCapturer {

    public final List<String> events = new ArrayList<>();

    public void startCapture(int width, int height, int fps) {
        events.add("start " + width + "x" + height + "@" + fps);
    }

    public void stopCapture() throws InterruptedException {
        events.add("stop");
    }

    public void dispose() {
        events.add("dispose");
    }
}
