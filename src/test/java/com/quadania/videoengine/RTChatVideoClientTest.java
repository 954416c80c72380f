/*
 * Drives the shared RTChatVideoClient singleton under Robolectric through camera and screen
 * capture, camera switching, remote streams and close. Most tests call start, which opens a
 * factory whose callback appends to events, queues createPeerConnection and waits with sync. The
 * client does its work on a private executor, so most assertions hold only after sync has drained
 * it. Private fields such as peerConnection, factory and executor are read by reflection through
 * field.
 */
package com.quadania.videoengine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

@RunWith(RobolectricTestRunner.class)
public class RTChatVideoClientTest {

    private final RTChatVideoClient client = RTChatVideoClient.getInstance();
    /**
     * Callback log in arrival order: init, closed, or the bare error description; tests compare it
     * as a whole list, so a missing or extra callback fails.
     */
    private final List<String> events = new ArrayList<>();
    private final VideoRenderer.Callbacks local = new VideoRenderer.Callbacks() {};
    private final VideoRenderer.Callbacks remote = new VideoRenderer.Callbacks() {};

    /**
     * Opens the factory, creates the peer connection with a null first argument and both
     * renderers, waits, then returns the private peerConnection; with screen true the setup
     * depends on the screen permission result.
     */
    private PeerConnection start(boolean screen) throws Exception {
        open(screen);
        client.createPeerConnection(null, local, remote);
        sync();
        return field("peerConnection");
    }

    private void open(boolean screen) {
        client.createPeerConnectionFactory(RuntimeEnvironment.getApplication(), screen, new RTChatVideoClient.RTChatVideoEvents() {
            public void onInitSuccess() { events.add("init"); }
            public void onConnectionClosed() { events.add("closed"); }
            public void onConnectionError(String description) { events.add(description); }
        }, null);
    }

    // The client's executor runs one task at a time; a task may queue an error report, hence two rounds.
    private void sync() throws Exception {
        for (int i = 0; i < 2; i++) {
            // get returns only after this empty task has run, which on an executor that runs one
            // task at a time is after everything queued earlier.
            this.<ExecutorService>field("executor").submit(() -> {}).get();
        }
    }

    /**
     * Casts unchecked to the type the caller assigns to; a wrong name throws NoSuchFieldException,
     * and a wrong type fails as a ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = RTChatVideoClient.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(client);
    }

    private static VideoTrack track(String id, MediaStream stream) {
        VideoTrack track = new VideoTrack(id, null);
        stream.addTrack(track);
        return track;
    }

    @Test
    public void sendsFrontCameraAndSwitchesToBackAndBack() throws Exception {
        PeerConnection pc = start(false);
        assertEquals(asList("init"), events);
        VideoTrack track = pc.sendingStream.videoTracks.get(0);
        assertEquals(1, pc.sendingStream.videoTracks.size());
        CameraVideoCapturer camera = (CameraVideoCapturer) track.source.capturer;
        assertEquals("Camera 0, Facing front", camera.deviceName);
        // The repeated switchCamera(false) adds no event, so after the start event there are
        // exactly two switches: to the back camera and back to the front.
        client.switchCamera(false);
        client.switchCamera(false);
        client.switchCamera(true);
        sync();
        assertEquals(asList("start 640x480@15", "switch Camera 1, Facing back", "switch Camera 0, Facing front"), camera.events);
    }

    @Test
    public void switchesToScreenSharingAndBackToCamera() throws Exception {
        PeerConnection pc = start(false);
        MediaStream stream = pc.sendingStream;
        VideoTrack camera = stream.videoTracks.get(0);
        Intent permission = new Intent();
        // With RESULT_OK, request 1001 swaps the camera track in the same sending stream for a
        // screen track rendered to local; the checks below need no sync.
        client.onActivityResult(1001, Activity.RESULT_OK, permission, local);
        VideoTrack screen = stream.videoTracks.get(0);
        ScreenCapturerAndroid screenCapturer = (ScreenCapturerAndroid) screen.source.capturer;
        assertEquals(asList(screen), stream.videoTracks);
        assertSame(permission, screenCapturer.permissionData);
        assertEquals(asList("start 640x480@10"), screenCapturer.events);
        assertSame(local, screen.renderers.get(0).callbacks);
        // The replaced camera is released in full: capturer stopped and disposed, renderer
        // removed, source disposed, sendingCamera cleared.
        assertEquals(asList("start 640x480@15", "stop", "dispose"), camera.source.capturer.events);
        assertTrue(camera.renderers.isEmpty() && camera.source.disposed && !pc.sendingCamera);

        // Leaving screen sharing mirrors the swap: a front-camera track with the same local
        // renderer replaces the screen track, whose capturer is stopped and disposed.
        client.switchCamera(true);
        VideoTrack back = stream.videoTracks.get(0);
        assertEquals(asList(back), stream.videoTracks);
        assertEquals("Camera 0, Facing front", ((CameraVideoCapturer) back.source.capturer).deviceName);
        assertSame(local, back.renderers.get(0).callbacks);
        assertEquals(asList("start 640x480@10", "stop", "dispose"), screenCapturer.events);
        assertTrue(screen.renderers.isEmpty() && screen.source.disposed && pc.sendingCamera);
        client.stopVideoSource();
        sync();
        assertEquals(asList("start 640x480@15", "stop"), back.source.capturer.events);

        // 以屏幕为初始源的会话切到后置摄像头
        MediaStream shared = start(true).sendingStream;
        VideoCapturer sharedCapturer = shared.videoTracks.get(0).source.capturer;
        client.switchCamera(false);
        assertEquals("Camera 1, Facing back", ((CameraVideoCapturer) shared.videoTracks.get(0).source.capturer).deviceName);
        assertEquals(1, shared.videoTracks.size());
        assertEquals(asList("start 640x480@15", "stop", "dispose"), sharedCapturer.events);
    }

    @Test
    public void refusedScreenPermissionIsReportedOnce() throws Exception {
        Field code = RTChatVideoClient.class.getDeclaredField("screenResultCode");
        code.setAccessible(true);
        code.set(null, Activity.RESULT_CANCELED);
        PeerConnection pc = start(true);
        // The error appears once after init despite two sync rounds, and no sending stream is
        // built.
        assertEquals(asList("init", "User didn't give permission to capture the screen."), events);
        assertEquals(null, pc.sendingStream);
    }

    @Test
    public void attachesRemoteStreamWithOneVideoTrackAndRefusesTwo() throws Exception {
        PeerConnection pc = start(false);
        MediaStream one = new MediaStream("remote");
        VideoTrack remoteTrack = track("r1", one);
        remoteTrack.enabled = false;
        pc.observer.onAddStream(one);
        sync();
        assertSame(remote, remoteTrack.renderers.get(0).callbacks);
        assertTrue(remoteTrack.enabled);

        MediaStream two = new MediaStream("weird");
        track("w1", two);
        track("w2", two);
        pc.observer.onAddStream(two);
        sync();
        // A two-track stream is refused with an error naming its id and video-track count; the
        // one-track stream before it raised none and had its track enabled again.
        assertEquals(asList("init", "Weird-looking stream: [weird:V=2]"), events);
    }

    @Test
    public void changesFormatAndStopsAndStartsTheSource() throws Exception {
        VideoSource source = start(false).sendingStream.videoTracks.get(0).source;
        // Queued calls apply in order: the repeated stop adds no event, startVideoSource restarts
        // capture at 640x480@15, and the output format stays at the requested 320x240@10.
        client.changeCaptureFormat(320, 240, 10);
        client.stopVideoSource();
        client.stopVideoSource();
        client.startVideoSource();
        sync();
        assertEquals("320x240@10", source.outputFormat);
        assertEquals(asList("start 640x480@15", "stop", "start 640x480@15"), source.capturer.events);
    }

    @Test
    public void closeReleasesEverything() throws Exception {
        PeerConnection pc = start(false);
        PeerConnectionFactory factory = field("factory");
        VideoSource source = pc.sendingStream.videoTracks.get(0).source;
        // A second close adds no second closed event and no second stop or dispose.
        client.close();
        client.close();
        sync();
        assertTrue(pc.disposed && source.disposed && factory.disposed);
        assertEquals(asList("start 640x480@15", "stop", "dispose"), source.capturer.events);
        assertEquals(asList("init", "closed"), events);

        // 关闭后立即开始下一个会话
        PeerConnection first = start(false);
        VideoCapturer camera = first.sendingStream.videoTracks.get(0).source.capturer;
        // start follows close with no sync between them; by the time start's own sync returns, the
        // first session is released and the new stream shows id ARDAMS with one video track.
        client.close();
        PeerConnection second = start(false);
        assertTrue(first.disposed);
        assertEquals(asList("start 640x480@15", "stop", "dispose"), camera.events);
        assertEquals("[ARDAMS:V=1]", String.valueOf(second.sendingStream));
        client.close();
        sync();
        assertTrue(second.disposed);
        assertEquals(asList("init", "closed", "init", "closed", "init", "closed"), events);
    }

    @Test
    public void startSendAndCloseWaitForTheQueuedSetup() throws Exception {
        // A task blocked on gate occupies the executor, so createPeerConnection,
        // startSendLocalVideo and close queue behind it in that order, and early reads null while
        // it blocks.
        open(false);
        PeerConnection pc = field("peerConnection");
        CountDownLatch gate = new CountDownLatch(1);
        this.<ExecutorService>field("executor").execute(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        client.createPeerConnection();
        client.startSendLocalVideo();
        client.close();
        MediaStream early = pc.sendingStream;
        gate.countDown();
        sync();
        assertEquals(null, early);
        // Once released, the setup still ran before close: the camera started, then was stopped
        // and disposed, with init then closed and no error.
        assertEquals(asList("start 640x480@15", "stop", "dispose"), pc.sendingStream.videoTracks.get(0).source.capturer.events);
        assertEquals(asList("init", "closed"), events);
    }
}
