/*
 * Runs one shared WebRTC video session. createPeerConnectionFactory resets session state and
 * builds the factory and peer connection, createPeerConnection then opens a capturer, wraps it in
 * a source, track and local stream and starts sending, and close tears everything down. Most
 * session work is queued on one single-thread executor, so those tasks run one at a time in
 * submission order; some public methods act on the caller's thread instead. The sent source is a
 * camera or the screen, and onActivityResult and switchCamera swap between them by adding the new
 * track, switching it in, then stopping the old one. PeerObserver receives remote streams and
 * draws them on remoteRenderer.
 */
package com.quadania.videoengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class RTChatVideoClient {

    /**
     * Records which source currently feeds the sent stream; the capturer factories and
     * switchCamera set it, and onActivityResult and switchCamera branch on it.
     */
    enum VideoSourceType {
        kVideoSourceNull,
        kVideoSourceFrontCamera,
        kVideoSourceBackCamera,
        kVideoSourceScreen
    };

    /**
     * Listener passed to createPeerConnectionFactory. onInitSuccess fires on the caller's thread
     * during that call; onConnectionClosed and errors from reportError fire on the executor
     * thread, while a failed global init is reported on the caller's thread.
     */
    public interface RTChatVideoEvents {


        /**
         * Callback fired once the peer connection factory is initialized.
         */
        public void onInitSuccess();


        /**
         * Callback fired once channel is closed.
         */
        public void onConnectionClosed();

        /**
         * Callback fired once peer connection error happened.
         */
        public void onConnectionError(String description);
    }

    private static final String TAG = "RTChatVideoClient";
    /**
     * Eagerly created singleton whose state is reused across sessions, which is why
     * createPeerConnectionFactory resets the per-session fields.
     */
    private static final RTChatVideoClient instance = new RTChatVideoClient();
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Created once and handed to each factory's createPeerConnection, so it outlives sessions.
     */
    private final PeerObserver observer;
    private VideoRenderer.Callbacks localRenderer;
    private VideoRenderer.Callbacks remoteRenderer;
    private RTChatVideoEvents eventsListener;
    private boolean screenCaptureEnabled = false;//是否分享屏幕状态
    /**
     * Starts as front camera and is not reset by createPeerConnectionFactory, so a later session
     * begins with the value the last one left.
     */
    private VideoSourceType  captureSourceType = VideoSourceType.kVideoSourceFrontCamera; //屏幕源类型
    /**
     * Set by the first queued reportError task of a session and cleared only by
     * createPeerConnectionFactory and initPeerConnectionFactory; while set, further errors are not
     * forwarded and startLocalSending, onAddStream, switchCameraDevice and applyCaptureFormat bail
     * out.
     */
    private boolean isError;
    private boolean localEnabled;
    private boolean remoteEnabled;
    /**
     * True once a capturer has been stopped by stopVideoSource or releaseResources;
     * startVideoSource restarts only when it is true and stopVideoSource stops only when it is
     * false, so repeated calls do nothing.
     */
    private boolean capturePaused;
    /**
     * Guards the one-time capturer, stream and track setup in startLocalSending; it stays true if
     * setup bails out, so the next startLocalSending retries.
     */
    private boolean needsLocalSetup;
    private VideoTrack remoteVideoTrack;
    private VideoTrack localVideoTrack;
    private VideoTrack screenVideoTrack;
    private VideoSource localVideoSource;
    private VideoSource screenVideoSource;
    private VideoCapturer screenCapturer;
    private MediaStream localStream;
    private VideoCapturer localCapturer;
    /**
     * Set only by createCameraCapturer; switchCamera's camera-to-camera path needs it and does
     * nothing while it is null.
     */
    private CameraEnumerator cameraEnumerator;
    /**
     * Single worker thread: queued tasks never overlap, and a blocking get on it from inside one
     * of its own tasks would never return.
     */
    private final ScheduledExecutorService executor;
    /**
     * Read from the factory in startLocalSending and reused by every later startCapture; screen
     * tracks reuse the width and height but fix the rate at 10.
     */
    private int captureWidth;
    private int captureHeight;
    private int captureFps;
    /**
     * Both screen fields are static and survive close and createPeerConnectionFactory;
     * createScreenCapturer reads them, so a screen source at session start depends on an earlier
     * successful onActivityResult.
     */
    private static Intent screenIntent;//屏幕分享
    private static int screenResultCode;//表示屏幕分享码的结果是否成功或者失败

    
    public static RTChatVideoClient getInstance() {
    	
    	return instance;
    }
    
    private RTChatVideoClient() {
    	
    	this.observer = new PeerObserver();
    	executor = Executors.newSingleThreadScheduledExecutor();
    }
    
    /**
     * Waits for queued tasks (a previous session's release among them), then resets all
     * per-session state before creating the factory, so a reused singleton never holds stale
     * capturers or tracks.
     */
    public void createPeerConnectionFactory(Context context, boolean screen, RTChatVideoEvents events, EglBase.Context renderEGLContext) {
        // Submitting an empty task and waiting on it blocks until every task queued before it,
        // such as a previous close's releaseResources, has run; for example close() followed at
        // once by this call still releases the old factory before the fields below are reset.
        // Calling this from the executor thread would block forever.
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
        // Reset and factory creation run on the caller's thread, not the executor; the wait above
        // keeps them from overlapping work queued before it.
        eventsListener = events;
        this.screenCaptureEnabled = screen;
        factory = null;
        peerConnection = null;
        capturePaused = false;
        isError = false;
        localStream = null;
        localCapturer = null;
        localEnabled = true;
        remoteEnabled = true;
        localVideoTrack = null;
        remoteVideoTrack = null;
        localVideoSource = null;
        screenVideoSource = null;
        screenVideoTrack = null;
        screenCapturer = null;
        needsLocalSetup = true;
        initPeerConnectionFactory(context, renderEGLContext);
    }

    //添加屏幕Track
    private void addScreenTrack(){
        // createScreenCapturer also marks captureSourceType as screen; the new track is started
        // and added to localStream, which must already exist.
        screenCapturer = createScreenCapturer();
        screenVideoTrack = createScreenVideoTrack(screenCapturer);
        localStream.addTrack(screenVideoTrack);
    }

    //添加Camera track
    //frontCamera 是否为前置摄像头
    private void addCameraTrack(boolean frontCamera){
        // createCameraCapturer overwrites cameraEnumerator and captureSourceType, and
        // createLocalVideoTrack overwrites localVideoSource and localVideoTrack, so a screen
        // source kept in those fields must be moved out first.
        localCapturer =  createCapturer(false,frontCamera);
        localVideoTrack  = createLocalVideoTrack(localCapturer);
        localStream.addTrack(localVideoTrack);
    }

    //停止屏幕分享视频
    private void stopScreenCapture(){
        // Stops and disposes the screen capturer and source, then removes the screen track from
        // localStream and detaches its renderer; screenVideoTrack itself stays set.
        if (screenCapturer != null) {
            try {
                screenCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            capturePaused = false;//切换后新的捕捉仍在运行
            screenCapturer.dispose();
            screenCapturer = null;
        }
        Log.d(TAG, "Closing video source.");
        if (screenVideoSource != null) {
            screenVideoSource.dispose();
            screenVideoSource = null;
        }
        // screenVideoTrack must be non-null here, so this only follows creation of a screen track
        // or its move into the screen fields.
        localStream.removeTrack(screenVideoTrack);
        screenVideoTrack.removeRenderer();
    }
    //停止摄像头捕捉视频
    private void stopCameraCapture(){
        // Same steps as stopScreenCapture for the camera fields; localVideoTrack must be non-null
        // and stays set after removal.
        if (localCapturer != null) {
            try {
                localCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            capturePaused = false;//切换后新的捕捉仍在运行
            localCapturer.dispose();
            localCapturer = null;
        }
        Log.d(TAG, "Closing camera Source.");
        if (localVideoSource != null) {
            localVideoSource.dispose();
            localVideoSource = null;
        }
        localStream.removeTrack(localVideoTrack);
        localVideoTrack.removeRenderer();
    }

    //切换屏幕分享
    //requestCode 的码为1001，resultCode 的码为-1，并且视频源不是屏幕分享的情况下
    //resultCode 屏幕分享码的结果 成功或者失败
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data,VideoRenderer.Callbacks localView) {
        // All four conditions must hold: the request succeeded, it carries request code 1001, the
        // screen is not already the source, and a local stream exists; otherwise the result and
        // its intent are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001 && captureSourceType != VideoSourceType.kVideoSourceScreen && localStream != null) {
            // The static copies are what createScreenCapturer reads as the grant.
            screenResultCode = resultCode;
            screenIntent = data;
            localRenderer = localView;
            // Order matters: the screen track joins the stream and is switched in before the
            // camera is stopped and removed, and the local renderer is attached last.
            // peerConnection must be non-null.
            addScreenTrack();
            peerConnection.switchVideoTrack(localStream,false);
            // Afterwards localCapturer is null, so stopVideoSource, startVideoSource and
            // applyCaptureFormat do nothing until switchCamera brings a camera back.
            stopCameraCapture();
            screenVideoTrack.addRenderer(new VideoRenderer(localRenderer));
        }

    }

    //创建camera Capturer
    private VideoCapturer createCameraCapturer(boolean frontCamera,CameraEnumerator enumerator) {

        // Kept so switchCamera can enumerate devices later.
        this.cameraEnumerator = enumerator;
        final String[] deviceNames = cameraEnumerator.getDeviceNames();

        Logging.d(TAG, "Looking for front facing cameras.");
        // Two passes: the first takes the first device with the requested facing, the second falls
        // back to any device that is not front facing and labels it back camera. For example, a
        // front request on a phone with only a back camera yields that back camera, while a back
        // request on a device with only front cameras returns null.
        for (String deviceName : deviceNames) {
            if (frontCamera) {
                if (cameraEnumerator.isFrontFacing(deviceName)) {
                    Logging.d(TAG, "Creating front facing camera capturer.");
                    CameraVideoCapturer videoCapturer = cameraEnumerator.createCapturer(deviceName, null);

                    // A null capturer moves on to the next device instead of failing.
                    if (videoCapturer != null) {
                        captureSourceType = VideoSourceType.kVideoSourceFrontCamera;
                        return videoCapturer;
                    }
                }
             } else {
                if (cameraEnumerator.isBackFacing(deviceName)) {
                    Logging.d(TAG, "Creating back facing camera capturer.");
                    CameraVideoCapturer videoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        captureSourceType = VideoSourceType.kVideoSourceBackCamera;
                        return videoCapturer;
                    }
                }
            }
        }

        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!cameraEnumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = cameraEnumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    captureSourceType = VideoSourceType.kVideoSourceBackCamera;
                    return videoCapturer;
                }
            }
        }
        // Null here makes createCapturer report "Failed to open camera".
        return null;
    }

    //创建屏幕分享 capturer
    private VideoCapturer createScreenCapturer() {
        // Without a prior successful onActivityResult this reports an error and returns null;
        // createCapturer then reports again, but only the first message of a session reaches the
        // listener.
        if (screenResultCode != Activity.RESULT_OK) {
            reportError("User didn't give permission to capture the screen.");
            return null;
        }
        captureSourceType = VideoSourceType.kVideoSourceScreen;
        // If the projection stops, the error goes through the same once-per-session path.
        return new ScreenCapturerAndroid(screenIntent, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                reportError("User revoked permission to capture the screen.");
            }
        });
    }

    private VideoCapturer createCapturer(boolean useScreencapture,boolean frontCamera) {

        final VideoCapturer videoCapturer;

        if (useScreencapture) {
            videoCapturer = createScreenCapturer();
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(frontCamera, new Camera1Enumerator(true));
        }
        // This message is also used when the screen capturer is null.
        if (videoCapturer == null) {
            reportError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    /**
     * Call this method in order to set up the local video and start sending it
     *
     */
    public void createPeerConnection() {

        // Queues setup and sending behind earlier tasks, so the factory must already exist; the
        // call returns before capture starts.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    startLocalSending();
                } catch (Exception e) {
                    // reportError queues the listener notification behind this task. Because
                    // execute on a scheduled executor wraps the task in a discarded future, the
                    // rethrown exception does not reach the caller.
                    reportError("Failed to create peer connection: " + e.getMessage());
                    throw e;
                }
            }
        });
    }

    private  void attachLocalTrack(){
        // Creates another source and track from the existing capturer, calling startCapture on it
        // again, and adds the track to localStream; localStream and localCapturer must already be
        // set, which holds when createPeerConnection's task ran first.
        localStream.addTrack(createLocalVideoTrack(localCapturer));
    }

    public void createLocalRender(final VideoRenderer.Callbacks localView){

        // A null view is logged and ignored, leaving the previous localRenderer in place.
        if( null == localView){
            Log.e(TAG,"createLocalRender is null");
            return ;
        }else {
            localRenderer = localView;
            // localRenderer is stored at once, but the track is added on the executor after any
            // queued setup; no renderer is attached to it here.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    attachLocalTrack();
                }
            });
        }
    }

    public void createRemoteRender(VideoRenderer.Callbacks remoteView){
        // Only stored; onAddStream uses it when the next remote video track arrives.
        remoteRenderer = remoteView;
    }

    /**
     * Call this method in order to set up the local video and start sending it
     * @param renderEGLContext egl render context
     * @param localView Callback used to render the local video stream
     * @param remoteView Callback used to render the remote video stream
     *
     */
    public void createPeerConnection(EglBase.Context renderEGLContext, final VideoRenderer.Callbacks localView, final VideoRenderer.Callbacks remoteView) {
        // Renderers are stored on the caller's thread before setup is queued.
        localRenderer = localView;
        remoteRenderer = remoteView;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    startLocalSending();
                } catch (Exception e) {
                    reportError("Failed to create peer connection: " + e.getMessage());
                    throw e;
                }
            }
        });
    }

    /**
     * Call this method in order close the peer connection
     */
    public void close() {

        // 在执行器上释放，排在已提交的任务之后
        executor.execute(new Runnable() {
            @Override
            public void run() {
                releaseResources();
            }
        });
    }


    private void initPeerConnectionFactory(Context context, EglBase.Context renderEGLContext){

        isError = false;
        // A failed global init is reported straight to the listener on this thread, but creation
        // continues and onInitSuccess still fires below; eventsListener must be non-null.
        if (!PeerConnectionFactory.initializeAndroidGlobals(context)) {
            eventsListener.onConnectionError("Failed to initializeAndroidGlobals");
        }

        factory = new PeerConnectionFactory();

        factory.setVideoHwAccelerationOptions(renderEGLContext, renderEGLContext);

        // The shared observer receives this connection's callbacks; capture setup waits for
        // createPeerConnection.
        peerConnection = factory.createPeerConnection(observer);

        eventsListener.onInitSuccess();
    }

    private void startLocalSending() {

        // The first call per session builds capturer, stream and track; later calls, such as from
        // startSendLocalVideo, skip straight to sending.
        if (this.needsLocalSetup) {
            // Camera sources always ask for the front camera here; createCameraCapturer may fall
            // back to another one.
            localCapturer = createCapturer(screenCaptureEnabled,true);

            // Bailing out leaves needsLocalSetup true and skips startSendLocalVideo, so nothing is
            // sent until a later call succeeds.
            if (localCapturer == null || factory == null || isError)
                return;

            // These values feed createLocalVideoTrack just below and every later startCapture.
            this.captureWidth = this.factory.getVideoWidth();
            this.captureHeight = this.factory.getVideoHeight();
            this.captureFps = this.factory.getVideoFps();

            Logging.d(TAG, "Capturing format: " + captureWidth + "x" + captureHeight + "@" + captureFps);

            // With screen capture enabled, the screen capturer, source and track live in the
            // camera fields from here on; switchCamera accounts for that.
            localStream = factory.createLocalMediaStream("ARDAMS");

            localStream.addTrack(createLocalVideoTrack(localCapturer));

            needsLocalSetup = false;
        }

        // Sending is started again on every call, not only after setup.
        if(this.peerConnection != null){

            this.peerConnection.startSendLocalVideo(localStream);
        }
    }

    /**
     * Disposes the connection, then capturers and sources, then the factory, and sets
     * needsLocalSetup back. Tells eventsListener when one is set; it is cleared afterwards.
     */
    private void releaseResources() {

        Log.d(TAG, "Closing peer connection.");

        // Tracks and localStream are not cleared here; createPeerConnectionFactory nulls them for
        // the next session.
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        Log.d(TAG, "Stopping capture.");

        // An interrupted stopCapture is rethrown unchecked and ends the release at this point.
        if (localCapturer != null) {
            try {
                localCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            capturePaused = true;
            localCapturer.dispose();
            localCapturer = null;
        }
        Log.d(TAG, "Closing video source.");
        if (localVideoSource != null) {
            localVideoSource.dispose();
            localVideoSource = null;
        }

        if (screenCapturer != null) {
            try {
                screenCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            capturePaused = true;
            screenCapturer.dispose();
            screenCapturer = null;
        }
        Log.d(TAG, "Closing video source.");
        if (screenVideoSource != null) {
            screenVideoSource.dispose();
            screenVideoSource = null;
        }
        // Renderers are dropped, so a later session must supply new ones.
        localRenderer = null;
        remoteRenderer = null;

        Log.d(TAG, "Closing peer connection factory.");
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        // Lets the next startLocalSending rebuild capture once a new factory exists.
        this.needsLocalSetup = true;
        Log.d(TAG, "Closing peer connection done.");
        if (eventsListener != null) {
            eventsListener.onConnectionClosed();
        }
        // Cleared after notifying, so reportError tasks still queued for this session no longer
        // reach the listener.
        eventsListener = null;
    }

    /**
     * Enable the remote render view
     * @param enable decide whether or not enable the remote render
     * @param remoteView Callback used to render the remote video stream
     */
    public void enableRemoteView(final boolean enable,VideoRenderer.Callbacks remoteView) {

        // The renderer is stored at once; only the flag and the track update are queued.
        this.remoteRenderer = remoteView;

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The flag is kept even with no remote track yet, so onAddStream applies it to a
                // track that arrives later.
                remoteEnabled = enable;
                if (remoteVideoTrack != null) {

                    remoteVideoTrack.setEnabled(remoteEnabled);
                }
            }
        });
    }

    /**
     * enable Beautify
     * @param enabled whether beautify is enabled on the local render view
     */
    public void enableBeautify(final boolean enabled){

        // Runs on the caller's thread; localRenderer must be a SurfaceViewRenderer or the cast
        // throws ClassCastException, and with no local renderer nothing happens.
        if(localRenderer != null){

            final SurfaceViewRenderer viewRenderer = (SurfaceViewRenderer)localRenderer;

            viewRenderer.enableBeautify(enabled);
        }

    }

    /**
     * Enable the local render view
     * @param enable decide whether or not enable the local render
     * @param localView Callback used to render the local video stream
     */
    public void enableLocalView(final boolean enable,VideoRenderer.Callbacks localView){

        // Runs on the caller's thread and does nothing until a local track exists. Enabling stores
        // localView and attaches a new VideoRenderer wrapper; disabling calls the track's
        // no-argument removeRenderer.
        if(localVideoTrack != null){

            if(enable){
                this.localRenderer = localView;
                localVideoTrack.addRenderer(new VideoRenderer(this.localRenderer));
            }else {

                localVideoTrack.removeRenderer();
            }

        }
    }

    /**
     * Temporarily stop the video source
     */
    public void stopVideoSource() {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Acts only on the camera capturer field, which is null while screen sharing has
                // replaced the camera. An interrupted stopCapture is ignored and the capture is
                // still marked paused.
                if (localCapturer != null && !capturePaused) {

                    Log.d(TAG, "Stop video source.");

                    try {
                        localCapturer.stopCapture();

                    } catch (InterruptedException e) {
                    }
                    capturePaused = true;

                }
            }
        });
    }

    /**
     * Start the video source and begin capture and send video data
     */
    public void startVideoSource() {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Restarts with the format last read from the factory, not one passed to
                // changeCaptureFormat.
                if (localCapturer != null && capturePaused) {

                    Log.d(TAG, "Restart video source.");

                    localCapturer.startCapture(captureWidth, captureHeight, captureFps);

                    capturePaused = false;
                }
            }
        });
    }

    /**
     * Logs at once on the calling thread but notifies on the executor after tasks already queued.
     * For example, with two errors in one session the first task notifies and sets isError, and
     * the second finds isError set and is dropped.
     */
    private void reportError(final String errorMessage) {

        Log.e(TAG, "Peerconnection error: " + errorMessage);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isError && eventsListener != null) {

                    eventsListener.onConnectionError(errorMessage);

                    isError = true;
                }
            }
        });
    }

    private VideoTrack createLocalVideoTrack(VideoCapturer capturer) {

        // Order: the source wraps the capturer, capture starts at the factory format, then the
        // track is made from the source. localVideoSource and localVideoTrack are overwritten even
        // when the capturer is the screen.
        localVideoSource = factory.createVideoSource(capturer);

        capturer.startCapture(captureWidth, captureHeight, captureFps);

        localVideoTrack = factory.createVideoTrack("CTIDv0", localVideoSource);

        return localVideoTrack;
    }
    //创建视频track
    private VideoTrack createScreenVideoTrack(VideoCapturer capturer){
        // Uses the factory's width and height but a fixed 10 fps, and fills the screen fields
        // instead of the camera ones.
        screenVideoSource = factory.createVideoSource(capturer);
        capturer.startCapture(captureWidth , captureHeight, 10);
        screenVideoTrack  = factory.createVideoTrack("STIDv0",screenVideoSource);
        return screenVideoTrack;
    }

    //切换不同的摄像头
    //devicename 设备名称
    private void switchCameraDevice(String devicename) {

        // A null or screen capturer fails the instanceof test and only logs; the actual switch is
        // done by CameraVideoCapturer.switchCamera.
        if (localCapturer instanceof CameraVideoCapturer) {
            if (isError || localCapturer == null) {
                Log.e(TAG, "Failed to switch camera. Video: . Error : " + isError);
                return;
            }
            Log.d(TAG, "Switch camera");
            CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) localCapturer;
            cameraVideoCapturer.switchCamera(null,devicename);
        } else {
            Log.d(TAG, "Will not switch camera, video caputurer is not a camera");
        }
    }
    //false 表示后置摄像头，true表示前置摄像头
    //切换摄像头
    public void switchCamera(boolean frontCamera) {

      // Two paths: leaving the screen builds a fresh camera track, while camera-to-camera
      // switching reuses the current capturer through switchCameraDevice. This method runs on the
      // caller's thread; only the device switch is queued.
      if(captureSourceType == VideoSourceType.kVideoSourceScreen){
            if (screenCapturer == null) {
                // 以屏幕为初始源时，屏幕捕捉在摄像头字段里，先移到屏幕字段再停止
                screenCapturer = localCapturer;
                screenVideoSource = localVideoSource;
                screenVideoTrack = localVideoTrack;
            }
            // Must follow the move above, since addCameraTrack overwrites localCapturer,
            // localVideoSource and localVideoTrack. As in onActivityResult, the new track is
            // switched in before the screen is stopped; peerConnection must be non-null.
            addCameraTrack(frontCamera);
            peerConnection.switchVideoTrack(localStream,true);
            stopScreenCapture();
            // The local renderer goes to the new camera track last.
            localVideoTrack.addRenderer(new VideoRenderer(this.localRenderer));
            if(frontCamera){
                captureSourceType = VideoSourceType.kVideoSourceFrontCamera;
            }else {

                captureSourceType = VideoSourceType.kVideoSourceBackCamera;
            }
       }else if((frontCamera != true || captureSourceType != VideoSourceType.kVideoSourceFrontCamera) && (frontCamera || captureSourceType != VideoSourceType.kVideoSourceBackCamera) && null != this.cameraEnumerator){
          final String[] deviceNames = cameraEnumerator.getDeviceNames();
           Logging.d(TAG, "Looking for front facing cameras.");
           // Every matching device queues its own switch, in device order, not just the first one.
           for (final String deviceName : deviceNames) {
               if (frontCamera) {
                   if (cameraEnumerator.isFrontFacing(deviceName)) {
                       Logging.d(TAG, "Creating front facing camera capturer.");
                       executor.execute(new Runnable() {
                           @Override
                           public void run() {
                             switchCameraDevice(deviceName);
                           }
                       });
                       // captureSourceType changes on the caller's thread right away, before the
                       // queued switch runs.
                       captureSourceType = VideoSourceType.kVideoSourceFrontCamera;
                   }
               } else {
                   if (cameraEnumerator.isBackFacing(deviceName)) {
                       Logging.d(TAG, "Creating front facing camera capturer.");
                       executor.execute(new Runnable() {
                           @Override
                           public void run() {
                               switchCameraDevice(deviceName);
                           }
                       });
                       captureSourceType = VideoSourceType.kVideoSourceBackCamera;
                   }
               }
           }
        }
    }
    //设置指定用户View
    public void setSomeOneView(String wid){
        // Runs on the caller's thread; peerConnection must be non-null, so call it after
        // createPeerConnectionFactory and before close's release.
        peerConnection.setSomeOneView(wid);
    }
    //开始传输本地视频
    public void startSendLocalVideo(){
        // 在执行器上运行，排在已提交的建立之后
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Once setup is done this only restarts sending; before that it runs the full
                // setup.
                startLocalSending();
            }
        });
    }
    //停止传输本地视频
    public void stopSendLocalVideo(){
        // 与开始传输一样在执行器上运行，保持先后顺序
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null peerConnection, as after close's release, makes this a no-op.
                if(peerConnection != null){
                    peerConnection.stopSendLocalVideo();
                }
            }
        });
    }
    //接收远程视频

    public void startRecevieRemoteVideo(VideoRenderer.Callbacks remoteView){
        // Stored for onAddStream; this and stopReceviceRemoteVideo act on the caller's thread and
        // do nothing without a peer connection.
        remoteRenderer = remoteView;
        if(peerConnection != null){
            peerConnection.startReceviceRemoteVideo();
        }
    }
    //停止接收远程视频
    public  void stopReceviceRemoteVideo(){
        if(peerConnection != null){
            peerConnection.stopReceviceRemoteVideo();
        }
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                applyCaptureFormat(width, height, framerate);
            }
        });
    }

    //更改摄像头宽高和 帧率
    private void applyCaptureFormat(int width, int height, int framerate) {
        // Needs a capturer in the camera field, which may hold the screen capturer when the screen
        // was the first source; the source's output format is adapted while the capturer keeps the
        // format it was started with.
        if (isError || localCapturer == null) {

            Log.e(TAG, "Failed to change capture format. Video: . Error : " + isError);
            return;
         }
        Log.d(TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        localVideoSource.adaptOutputFormat(width, height, framerate);
    }



    /**
     * Each handler queues its work on the executor, so it runs in order with the session's other
     * tasks.
     */
    private class PeerObserver implements PeerConnection.Observer{

        @Override
        public void onAddStream(final MediaStream stream) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Streams that arrive after release or after an error are ignored.
                    if (peerConnection == null || isError) {
                        return;
                    }
                    // More than one video track is reported as an error; a stream with none is
                    // accepted and changes nothing.
                    if (stream.videoTracks.size() > 1) {
                        reportError("Weird-looking stream: " + stream);
                        return;
                    }
                    if (stream.videoTracks.size() == 1) {

                        remoteVideoTrack = stream.videoTracks.get(0);

                        remoteVideoTrack.setEnabled(remoteEnabled);

                        // Uses whatever remoteRenderer holds when this task runs, for example one
                        // set earlier by startRecevieRemoteVideo or enableRemoteView.
                        remoteVideoTrack.addRenderer(new VideoRenderer(remoteRenderer));
                    }
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only the reference is dropped, for any removed stream; the track's renderer
                    // is not removed here.
                    remoteVideoTrack = null;
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(MediaStream[] mediaStreams) {

        }
    }
}
