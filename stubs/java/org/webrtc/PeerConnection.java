// Stand-in for org.webrtc.PeerConnection of the RTChat engine's own WebRTC build: the engine's peer connection, which sends the local stream and receives remote ones.
package org.webrtc;

public class PeerConnection {

    public interface Observer {

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onRenegotiationNeeded();

        void onAddTrack(MediaStream[] mediaStreams);
    }

    public final Observer observer;
    public MediaStream sendingStream;
    public boolean sendingCamera = true;
    public boolean receiving;
    public String someOneView;
    public boolean disposed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void startSendLocalVideo(MediaStream stream) {
        sendingStream = stream;
    }

    public void switchVideoTrack(MediaStream stream, boolean camera) {
        sendingStream = stream;
        sendingCamera = camera;
    }

    public void stopSendLocalVideo() {
        sendingStream = null;
    }

    public void startReceviceRemoteVideo() {
        receiving = true;
    }

    public void stopReceviceRemoteVideo() {
        receiving = false;
    }

    public void setSomeOneView(String someOneView) {
        this.someOneView = someOneView;
    }

    public void dispose() {
        disposed = true;
    }
}
