/*
 * Follows a Bluetooth headset and its SCO audio link through the State values. start registers for
 * headset connection and SCO broadcasts and requests the headset profile proxy. The proxy
 * callbacks and the receiver update state and then call the owner's updateAudioDeviceState.
 * updateDevice sets the headset-level state from the proxy's connected devices, and startScoAudio
 * and stopScoAudio move through the SCO states. stop undoes start and resets to
 * HEADSET_UNAVAILABLE.
 */
package com.quadania.voiceengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * 蓝牙耳机与 SCO 音频状态，由 RTChatAudioManager 在主线程驱动；状态变化时回调其 updateAudioDeviceState。
 */
public class BluetoothManager {

    public enum State {
        HEADSET_UNAVAILABLE, // 没有已连接的蓝牙耳机
        HEADSET_AVAILABLE,   // 耳机已连接，SCO 未启动
        SCO_CONNECTING,      // 已请求 SCO，等待系统连接
        SCO_CONNECTED,       // SCO 音频已连接
        SCO_DISCONNECTING    // 已请求断开 SCO
    }

    private final Context context;
    private final RTChatAudioManager rtChatAudioManager;
    private final AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothHeadset bluetoothHeadset;
    private State state = State.HEADSET_UNAVAILABLE;

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The proxy is usable only after this callback, so updateDevice reports unavailable
            // until it arrives.
            bluetoothHeadset = (BluetoothHeadset) proxy;
            rtChatAudioManager.updateAudioDeviceState();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // SCO is stopped before the proxy is dropped, so losing the profile service does not
            // leave SCO requested.
            stopScoAudio();
            bluetoothHeadset = null;
            rtChatAudioManager.updateAudioDeviceState();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // 耳机断开时结束 SCO，随后按已连接设备刷新
                if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_DISCONNECTED) {
                    stopScoAudio();
                }
            } else {
                int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                // Only expected transitions count: connected promotes only from SCO_CONNECTING,
                // and disconnected demotes only from SCO_CONNECTED. For example, a connected
                // broadcast while HEADSET_AVAILABLE leaves state unchanged.
                if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED && state == State.SCO_CONNECTING) {
                    state = State.SCO_CONNECTED;
                } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && state == State.SCO_CONNECTED) {
                    state = State.SCO_DISCONNECTING;
                }
            }
            rtChatAudioManager.updateAudioDeviceState();
        }
    };

    private BluetoothManager(Context context, RTChatAudioManager rtChatAudioManager) {
        this.context = context;
        this.rtChatAudioManager = rtChatAudioManager;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    static BluetoothManager create(Context context, RTChatAudioManager rtChatAudioManager) {
        return new BluetoothManager(context, rtChatAudioManager);
    }

    public State getState() {
        return state;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // stop must be paired with this registration, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        context.registerReceiver(receiver, filter);
        // 没有蓝牙的设备上状态保持 HEADSET_UNAVAILABLE
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // The proxy arrives asynchronously through serviceListener; until then
            // bluetoothHeadset stays null.
            bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
        }
    }

    public void stop() {
        context.unregisterReceiver(receiver);
        stopScoAudio();
        if (bluetoothHeadset != null) {
            // bluetoothAdapter is non-null here because a proxy only comes from getProfileProxy on
            // a non-null adapter.
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
            bluetoothHeadset = null;
        }
        state = State.HEADSET_UNAVAILABLE;
    }

    // 按耳机配置文件中已连接的设备更新状态
    public void updateDevice() {
        boolean connected = bluetoothHeadset != null && !bluetoothHeadset.getConnectedDevices().isEmpty();
        // Overwrites every state, SCO ones included, so calling it while SCO is connected reports
        // only whether a headset is present.
        state = connected ? State.HEADSET_AVAILABLE : State.HEADSET_UNAVAILABLE;
    }

    // 系统不支持通话外的 SCO 时返回 false
    public boolean startScoAudio() {
        if (!audioManager.isBluetoothScoAvailableOffCall()) {
            return false;
        }
        // State is set before the request so that the connected broadcast, which promotes only
        // from SCO_CONNECTING, is not ignored.
        state = State.SCO_CONNECTING;
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        return true;
    }

    public void stopScoAudio() {
        // Acts only while SCO is requested or up, so repeated calls do nothing. State then stays
        // SCO_DISCONNECTING until updateDevice, startScoAudio or stop replaces it.
        if (state == State.SCO_CONNECTING || state == State.SCO_CONNECTED) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            state = State.SCO_DISCONNECTING;
        }
    }
}
