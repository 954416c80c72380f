package com.quadania.mobileappsdk.sdk.dm;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler that handles its messages directly on the calling thread
 */
public abstract class DMAsyncHttpResponseHandler extends AsyncHttpResponseHandler{


	/**
	 * Handles the message on the calling thread instead of posting it, so callbacks run on the
	 * HTTP worker thread.
	 */
	@Override
	protected void sendMessage(Message msg) {
		handleMessage(msg);
	}	
	
}
