// Stand-in for org.webrtc.VideoSource of the RTChat engine's own WebRTC build: a video source fed by a capturer.
package org.webrtc;

public class VideoSource {

    public final VideoCapturer capturer;
    public String outputFormat;
    public boolean disposed;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        outputFormat = width + "x" + height + "@" + fps;
    }

    public void dispose() {
        disposed = true;
    }
}
