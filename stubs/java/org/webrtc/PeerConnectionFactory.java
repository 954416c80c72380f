// Stand-in for org.webrtc.PeerConnectionFactory of the RTChat engine's own WebRTC build: the factory of peer connections, streams, sources and tracks, with the engine's capture format.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {

    static Context applicationContext;

    public EglBase.Context localEglContext;
    public EglBase.Context remoteEglContext;
    public int videoWidth = 640;
    public int videoHeight = 480;
    public int videoFps = 15;
    public boolean disposed;

    public static boolean initializeAndroidGlobals(Context context) {
        applicationContext = context.getApplicationContext();
        return applicationContext != null;
    }

    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
        this.localEglContext = localEglContext;
        this.remoteEglContext = remoteEglContext;
    }

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public void dispose() {
        disposed = true;
    }
}
