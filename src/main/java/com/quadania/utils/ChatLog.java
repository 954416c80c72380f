/*
 * Sends SDK messages to Android Log under one fixed tag, prefixing a bracketed tag and a tab;
 * debug output is dropped until setDebugEnabled(true), while warnings and errors always log.
 */
package com.quadania.utils;

import android.text.TextUtils;
import android.util.Log;

public class ChatLog {

	private static boolean enabled = false;
	
	public static void setDebugEnabled(boolean enable) {
		enabled = enable;
	}
	
	
	public static void warn (String tag, String msg) {
		Log.w("RTChatSDK", formatMessage(tag, msg));
	}
	
	
	public static void debug (String tag, String msg) {
		if (enabled)
			Log.d("RTChatSDK", formatMessage(tag, msg));
	}
	
	public static void error (String tag, String msg) {
		Log.e("RTChatSDK", formatMessage(tag, msg));
	}
	
	private static String formatMessage(String tag, String msg) {
		
		// A null or empty tag leaves msg unprefixed.
		if (!TextUtils.isEmpty(tag)) {
			
			return "[" + tag + "]" + '\t' + msg;
		}
		
		return msg;
		
	}
	
}
