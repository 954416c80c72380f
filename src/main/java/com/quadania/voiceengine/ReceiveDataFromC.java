/*
 * Hands callbacks from the native side to one static RTChatSDKVoiceListener. GetData logs every
 * call, then forwards the event unchanged. When no listener has been set through
 * setRtChatSDKVoiceListener, it warns and drops the event, so the listener must be set before
 * events arrive.
 */
package com.quadania.voiceengine;

import com.quadania.utils.ChatLog;

public class ReceiveDataFromC {
    private static String logTag = ReceiveDataFromC.class.getSimpleName();
    static RTChatSDKVoiceListener rtChatSDKVoiceListener;

    public static RTChatSDKVoiceListener getRtChatSDKVoiceListener() {
        return rtChatSDKVoiceListener;
    }

    public static void setRtChatSDKVoiceListener(RTChatSDKVoiceListener rtChatSDKVoiceListener) {
        ReceiveDataFromC.rtChatSDKVoiceListener = rtChatSDKVoiceListener;
    }

    public static void GetData(int cmdType, int error, String dataPtr, int dataSize) {
         ChatLog.debug(logTag, "GetData all：cmdType:" + cmdType + " error:" + error + " dataPtr:" + dataPtr + " dataSize" + dataSize);
        if (rtChatSDKVoiceListener == null) {
            ChatLog.warn(logTag, "回调为空，请先设置回调:");
            return;
        } else {
            rtChatSDKVoiceListener.rtchatsdkListener(cmdType, error, dataPtr, dataSize);
        }
    }
}
