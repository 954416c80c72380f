package com.quadania.voiceengine;

/**
 * Receives every event that ReceiveDataFromC.GetData forwards.
 */
public interface RTChatSDKVoiceListener {
    /**
     * 数据回调
     *
     * @param cmdType  事件回调
     * @param error    是否成功
     * @param dataPtr  回调数据
     * @param dataSize dataPtr string的长度
     */

    void rtchatsdkListener(int cmdType, int error, String dataPtr, int dataSize);
}
