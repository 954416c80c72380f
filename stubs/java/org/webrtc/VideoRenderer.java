// Stand-in for org.webrtc.VideoRenderer of the RTChat engine's own WebRTC build: a renderer that hands a track's frames to a view.
package org.webrtc;

public class VideoRenderer {

    public interface Callbacks {
    }

    public final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
