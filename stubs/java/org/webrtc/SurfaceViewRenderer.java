// Stand-in for org.webrtc.SurfaceViewRenderer of the RTChat engine's own WebRTC build: the view that draws video, with the engine's beautify filter.
package org.webrtc;

public class SurfaceViewRenderer implements VideoRenderer.Callbacks {

    public boolean beautify;

    public void enableBeautify(boolean enabled) {
        beautify = enabled;
    }
}
