// Stand-in for org.webrtc.CameraVideoCapturer of the RTChat engine's own WebRTC build: a capturer of one of the device's cameras.
package org.webrtc;

public class CameraVideoCapturer extends VideoCapturer {

    public String deviceName;

    public CameraVideoCapturer(String deviceName) {
        this.deviceName = deviceName;
    }

    public void switchCamera(Object switchHandler, String deviceName) {
        this.deviceName = deviceName;
        events.add("switch " + deviceName);
    }
}
