// Stand-in for org.webrtc.VideoTrack of the RTChat engine's own WebRTC build: a video track with its source, renderers and enabled flag.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {

    public final String id;
    public final VideoSource source;
    public final List<VideoRenderer> renderers = new ArrayList<>();
    public boolean enabled = true;

    public VideoTrack(String id, VideoSource source) {
        this.id = id;
        this.source = source;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer() {
        renderers.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
