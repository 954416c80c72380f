// Stand-in for org.webrtc.EglBase of the RTChat engine's own WebRTC build: the EGL base whose context renderers share.
package org.webrtc;

public interface EglBase {

    interface Context {
    }
}
