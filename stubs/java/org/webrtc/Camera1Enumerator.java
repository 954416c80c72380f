// Stand-in for org.webrtc.Camera1Enumerator of the RTChat engine's own WebRTC build: the camera1 API's cameras, one front and one back.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        // Fixed names here; WebRTC lists the device's actual cameras.
        return new String[] {"Camera 0, Facing front", "Camera 1, Facing back"};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.endsWith("front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName.endsWith("back");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        return new CameraVideoCapturer(deviceName);
    }
}
