// Stand-in for org.webrtc.MediaStream of the RTChat engine's own WebRTC build: a media stream holding video tracks.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {

    public final String label;
    public final List<VideoTrack> videoTracks = new ArrayList<>();

    public MediaStream(String label) {
        this.label = label;
    }

    public void addTrack(VideoTrack track) {
        videoTracks.add(track);
    }

    public void removeTrack(VideoTrack track) {
        videoTracks.remove(track);
    }

    @Override
    public String toString() {
        return "[" + label + ":V=" + videoTracks.size() + "]";
    }
}
