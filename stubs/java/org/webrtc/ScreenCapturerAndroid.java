// Stand-in for org.webrtc.ScreenCapturerAndroid of the RTChat engine's own WebRTC build: a capturer of the screen through MediaProjection.
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends VideoCapturer {

    public final Intent permissionData;
    public final MediaProjection.Callback projectionCallback;

    public ScreenCapturerAndroid(Intent permissionData, MediaProjection.Callback projectionCallback) {
        this.permissionData = permissionData;
        this.projectionCallback = projectionCallback;
    }
}
