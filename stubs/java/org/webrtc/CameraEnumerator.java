// Stand-in for org.webrtc.CameraEnumerator of the RTChat engine's own WebRTC build: the list of the device's cameras.
package org.webrtc;

public interface CameraEnumerator {

    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler);
}
