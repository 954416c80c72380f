/*
 * Exposes one shared instance whose methods are all native calls for creating and destroying
 * render views, observing local and remote video, starting and stopping sending, switching camera
 * and layout, and toggling beautify; the int results come from native code and are returned
 * unchanged.
 */
package com.quadania.videoengine;

import android.view.SurfaceView;

public class NativeVideoEngine {
	
	private static final NativeVideoEngine instance = new NativeVideoEngine();

	public static NativeVideoEngine getInstance() {

		return instance;
	}
	
	public native SurfaceView  createRenderView();
	
	public native void destroyRenderView(SurfaceView renderView);
	
	public native int observerLocalVideoWindow(boolean isFront, SurfaceView renderView);
	
	public native int startObserverRemoteVideo(SurfaceView renderView);
	
	public native int stopObserverRemoteVideo();
	
	public native int observerSomeOneVideo(String accountName);
	
	public native int startSendVideo();
	
	public native int stopSendVideo();
	
	public native int switchCamera(int index);
	
	public native int switchRemoteVideoShowStyle(int style);
	
	public native int switchUserShowPostionIndex(String accountName);
	
	public native int enableBeautify(boolean enabled);
	
}
