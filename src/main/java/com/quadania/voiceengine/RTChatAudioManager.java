/*
 * Manages audio routing for a voice session, always on the main thread. start saves the mode,
 * speakerphone and microphone-mute settings, asks for transient voice-call focus, switches to
 * MODE_IN_COMMUNICATION and listens for wired-headset plugs; stop puts the saved settings back.
 * updateAudioDeviceState runs from start, from device or default changes and from headset
 * broadcasts. It rebuilds the set of available devices and decides whether Bluetooth SCO should
 * start or stop. It then picks the active device in priority order: connected Bluetooth SCO, then
 * a wired headset, then the default device. A BluetoothManager is created with this instance, and
 * the optional AudioManagerEvents hears about each device change.
 */
package com.quadania.voiceengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.webrtc.ThreadUtils;

public class RTChatAudioManager {

    private final Context appContext;
    private final BluetoothManager bluetoothManager;
    private AudioManager audioManager;

    private RTChatAudioManager.AudioManagerEvents audioManagerEvents;
    /**
     * Pairs start and stop: start proceeds only when not RUNNING, and stop only when RUNNING.
     */
    private RTChatAudioManager.AudioManagerState audioManagerState;

    // Default audio device.
    private AudioDevice defaultAudioDevice;
    // Contains the currently selected audio device.
    // This device is changed automatically using a certain scheme where e.g. a  pluggedin device is always prioritized.
    private AudioDevice selectedAudioDevice;
    // Contains the selected audio device. This device is selected by the user.
    private AudioDevice userSelectedAudioDevice;

    // Contains speakerphone setting for auto, true or false
    private final String defaultDeviceSetting;
    /**
     * This field and the two saved flags below are captured in start and written back in stop.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;

    private boolean savedSpeakerphoneOn = false;
    private boolean savedMicrophoneMute = false;
    /**
     * Seeded in start from the system, then kept current by WiredHeadsetReceiver.
     */
    private boolean wiredHeadsetConnected = false;

    // Contains a list of available audio devices. A Set collection is used to avoid duplicate elements
    private Set<AudioDevice> availableAudioDevices = new HashSet<>();

    private BroadcastReceiver wiredHeadsetReceiver;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private RTChatAudioManager(Context context) {
        Log.d("RTChatAudioManager", "ctor");
        // WebRTC's ThreadUtils throws when called off the main thread, so this object must be
        // built there.
        ThreadUtils.checkIsOnMainThread();

        appContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bluetoothManager = BluetoothManager.create(context, this);
        wiredHeadsetReceiver = new WiredHeadsetReceiver();
        audioManagerState = AudioManagerState.UNINITIALIZED;

        // The setting is fixed at "auto", so this branch always yields SPEAKER_PHONE; only the
        // string "false" would choose EARPIECE.
        defaultDeviceSetting = "auto";
        if (defaultDeviceSetting.equals("false")) {
            defaultAudioDevice = AudioDevice.EARPIECE;
        } else {
            defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
        }

        Log.d("RTChatAudioManager", "defaultAudioDevice: " + defaultAudioDevice);
    }

    static RTChatAudioManager create(Context context) {
        return new RTChatAudioManager(context);
    }

    /**
     * 启动 会议模式，并且自动选择喇叭或者听筒，蓝牙
     */
    public void start(RTChatAudioManager.AudioManagerEvents audioManagerEvents) {
        Log.d("RTChatAudioManager", "start");
        ThreadUtils.checkIsOnMainThread();
        // A second start returns early, so the saved settings from the first start are not
        // overwritten.
        if (audioManagerState == AudioManagerState.RUNNING) {
            Log.e("RTChatAudioManager", "AudioManager is already active");
            return;
        }
        Log.d("RTChatAudioManager", "AudioManager starts...");
        this.audioManagerEvents = audioManagerEvents;
        audioManagerState = AudioManagerState.RUNNING;

        // 在这里保存一次初始音频模式，以便在调用 stop() 方法时能正确恢复原始配置
        // 当前音频模式
        savedAudioMode = audioManager.getMode();
        // 喇叭状态
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        // 保存当前麦克风
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        // 当前是否插入有线耳机
        wiredHeadsetConnected = isWiredHeadsetConnected();

        // 音频焦点变化时只输出日志
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                String typeOfChange;
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT";
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        typeOfChange = "AUDIOFOCUS_LOSS";
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        typeOfChange = "AUDIOFOCUS_GAIN";
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT";
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                        typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                        break;
                    default:
                        typeOfChange = "AUDIOFOCUS_INVALID";
                }

                Log.d("RTChatAudioManager", "onAudioFocusChange: " + typeOfChange);
            }
        };

        // 请求音频焦点，目前使用VOICE_CALL
        int result = audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // The result is only logged; start carries on even when focus is denied.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("RTChatAudioManager", "Audio focus request granted for VOICE_CALL streams");
        } else {
            Log.e("RTChatAudioManager", "Audio focus request failed");
        }
        // 进入通话模式，stop() 时恢复 savedAudioMode
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        setMicrophoneMute(false);
        // 重置设备选择
        userSelectedAudioDevice = AudioDevice.NONE;
        selectedAudioDevice = AudioDevice.NONE;
        availableAudioDevices.clear();

        // 启动蓝牙管理器
        bluetoothManager.start();

        // 更新音频设备状态
        updateAudioDeviceState();

        // 注册receivers 主要是 有线耳机插入状态
        registerReceiver(wiredHeadsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        // HEADSET_PLUG is a sticky broadcast, so the receiver also gets the current plug state
        // right after registering.
        Log.d("RTChatAudioManager", "AudioManager started");

    }

    private void setAudioDeviceInternal(final AudioDevice device) {
        Log.d("RTChatAudioManager", "setAudioDeviceInternal(device=" + device + ")");
        // Only SPEAKER_PHONE turns the speakerphone on. NONE reaches the default branch, which
        // logs an error, yet the device is still stored below.
        switch (device) {
            case SPEAKER_PHONE:
                setSpeakerphoneOnInternal(true);
                break;
            case EARPIECE:
                setSpeakerphoneOnInternal(false);
                break;
            case WIRED_HEADSET:
                setSpeakerphoneOnInternal(false);
                break;
            /*
             * 蓝牙设备
             */
            case BLUETOOTH:
                setSpeakerphoneOnInternal(false);
                break;
            default:
                Log.e("RTChatAudioManager", "Invalid audio device selection");
        }

        selectedAudioDevice = device;
    }

    /**
     * Changes default audio device.
     */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        ThreadUtils.checkIsOnMainThread();

        // Unsupported values are logged and leave the default unchanged; EARPIECE falls back to
        // SPEAKER_PHONE on hardware without telephony. The update below applies the new default
        // when no headset takes priority.
        switch (defaultDevice) {
            case SPEAKER_PHONE:
                defaultAudioDevice = defaultDevice;
                break;
            case EARPIECE:
                // 检查当前设备是否有电话功能
                if (hasTelephonyFeature()) {
                    // 设置默认的音频设备为听筒
                    defaultAudioDevice = defaultDevice;
                } else {
                    // 如果没有电话功能，则使用扬声器作为默认的音频设备
                    defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
                }
                break;
            default:
                Log.e("RTChatAudioManager", "Invalid default audio device selection");
        }

        Log.d("RTChatAudioManager", "setDefaultAudioDevice(device=" + defaultAudioDevice + ")");
        // 更新音频设备状态
        updateAudioDeviceState();
    }

    /**
     * Changes selection of the currently active audio device.
     */
    public void selectAudioDevice(AudioDevice device) {
        ThreadUtils.checkIsOnMainThread();
        // A device that is not available is logged but still recorded as the user's choice.
        if (!availableAudioDevices.contains(device)) {
            Log.e("RTChatAudioManager", "Can not select " + device + " from available " + availableAudioDevices);
        }
        // The user's choice only steers Bluetooth SCO start and stop and the headset corrections;
        // the active device still comes from the priority order in updateAudioDeviceState.
        userSelectedAudioDevice = device;
        updateAudioDeviceState();
    }

    /**
     * Returns current set of available/selectable audio devices.
     */
    public Set<AudioDevice> getAudioDevices() {
        ThreadUtils.checkIsOnMainThread();
        // Returns a read-only snapshot copy, so callers cannot change the internal set and later
        // updates do not show up in it.
        return Collections.unmodifiableSet(new HashSet<>(availableAudioDevices));
    }

    /**
     * Returns the currently selected audio device.
     */
    public AudioDevice getSelectedAudioDevice() {
        ThreadUtils.checkIsOnMainThread();
        return selectedAudioDevice;
    }

    public void stop() {
        Log.d("RTChatAudioManager", "stop");
        ThreadUtils.checkIsOnMainThread();
        if (audioManagerState != AudioManagerState.RUNNING) {
            Log.e("RTChatAudioManager", "Trying to stop AudioManager in incorrect state: " + audioManagerState);
            return;
        }
        // Marked stopped first, so a repeated stop returns at the state check.
        audioManagerState = AudioManagerState.UNINITIALIZED;
        unregisterReceiver(wiredHeadsetReceiver);
        bluetoothManager.stop();
        // 恢复之前的配置
        setSpeakerphoneOnInternal(savedSpeakerphoneOn);
        setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        // 释放音频焦点
        audioManager.abandonAudioFocus(audioFocusListener);
        audioFocusListener = null;
        Log.d("RTChatAudioManager", "Abandoned audio focus for VOICE_CALL streams");
        // 释放事件回调
        audioManagerEvents = null;
        Log.d("RTChatAudioManager", "AudioManager stopped");
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        appContext.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        appContext.unregisterReceiver(receiver);
    }

    // 仅在状态不同时切换扬声器
    private void setSpeakerphoneOnInternal(boolean on) {
        // Calls the system only when the state actually changes; setMicrophoneMute follows the
        // same pattern.
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn != on) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted != on) {
            audioManager.setMicrophoneMute(on);
        }
    }

    // 检查当前设备是否具有电话功能
    private boolean hasTelephonyFeature() {
        // 获取与应用程序上下文相关联的PackageManager，并检查当前设备是否具有指定的电话功能
        return appContext.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    /**
     * Used only to seed the headset flag in start; after that, the broadcast receiver keeps it
     * current.
     */
    @Deprecated
    private boolean isWiredHeadsetConnected() {
        // 使用AudioManager来检查是否连接了有线耳机
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * 音频 无论是拔插入，蓝牙连接都会调用这里
     */
    public void updateAudioDeviceState() {
        // Throws off the main thread, so callers on other threads must post to the main thread
        // first.
        ThreadUtils.checkIsOnMainThread();
        Log.d("RTChatAudioManager", "--- updateAudioDeviceState: " + "wired headset=" + wiredHeadsetConnected + ", " + "BT state=" + bluetoothManager.getState());
        Log.d("RTChatAudioManager", "Device status: " + "available=" + availableAudioDevices + ", " + "selected=" + selectedAudioDevice + ", " + "user selected=" + userSelectedAudioDevice);

        // 蓝牙耳机可用、不可用或 SCO 正在断开时，刷新蓝牙设备状态
        if (bluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE
                || bluetoothManager.getState() == BluetoothManager.State.HEADSET_UNAVAILABLE
                || bluetoothManager.getState() == BluetoothManager.State.SCO_DISCONNECTING) {
            bluetoothManager.updateDevice();
        }

        // 更新可用音频设备的集合
        Set<AudioDevice> newAudioDevices = new HashSet<>();

        // 当前蓝牙状态
        if (bluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTED
                || bluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTING
                || bluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE) {
            newAudioDevices.add(AudioDevice.BLUETOOTH);
        }

        // 有线耳机插入状态
        if (wiredHeadsetConnected) {
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {// 无有线耳机时可用扬声器，有电话功能时还有听筒
            newAudioDevices.add(AudioDevice.SPEAKER_PHONE);
            if (hasTelephonyFeature()) {
                newAudioDevices.add(AudioDevice.EARPIECE);
            }
        }

        // 音频设备发生了更新
        // audioDeviceSetUpdated 用于跟踪音频设备的变化
        boolean audioDeviceSetUpdated = !availableAudioDevices.equals(newAudioDevices);
        // The new set replaces the old one rather than being merged, so devices that went away
        // drop out.
        availableAudioDevices = newAudioDevices;

        // 根据设备状态修正用户选择
        if (bluetoothManager.getState() == BluetoothManager.State.HEADSET_UNAVAILABLE
                && userSelectedAudioDevice == AudioDevice.BLUETOOTH) {
            userSelectedAudioDevice = AudioDevice.NONE;// 无设备
        }
        if (wiredHeadsetConnected && userSelectedAudioDevice == AudioDevice.SPEAKER_PHONE) {
            userSelectedAudioDevice = AudioDevice.WIRED_HEADSET;// 有线耳机插入，自动切换模式
        }
        if (!wiredHeadsetConnected && userSelectedAudioDevice == AudioDevice.WIRED_HEADSET) {
            userSelectedAudioDevice = AudioDevice.SPEAKER_PHONE;// 有线耳机拔出，自动切换回去
        }

        // 判断是否需要启动蓝牙音频
        boolean needBluetoothAudioStart = bluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE
                && (userSelectedAudioDevice == AudioDevice.NONE
                || userSelectedAudioDevice == AudioDevice.BLUETOOTH);

        // 判断蓝牙音频流是需要被停止
        boolean needBluetoothAudioStop = (bluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTED
                || bluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTING)
                && (userSelectedAudioDevice != AudioDevice.NONE
                && userSelectedAudioDevice != AudioDevice.BLUETOOTH);

        // 蓝牙相关状态时输出日志
        if (bluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE
                || bluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTING
                || bluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTED) {
            Log.d("RTChatAudioManager", "Need BT audio: start=" + needBluetoothAudioStart + ", " + "stop=" + needBluetoothAudioStop + ", " + "BT state=" + bluetoothManager.getState());
        }

        // 停止 SCO 音频并刷新蓝牙设备
        if (needBluetoothAudioStop) {
            bluetoothManager.stopScoAudio();
            bluetoothManager.updateDevice();
        }

        // SCO 启动失败时从可用设备中移除蓝牙
        if (needBluetoothAudioStart && !needBluetoothAudioStop) {
            // A failed SCO start removes Bluetooth from the set and forces the device to be
            // applied again below.
            if (!bluetoothManager.startScoAudio()) {
                availableAudioDevices.remove(AudioDevice.BLUETOOTH);
                audioDeviceSetUpdated = true;
            }
        }

        // Update selected audio device.
        AudioDevice previousAudioDevice = selectedAudioDevice;
        AudioDevice newAudioDevice;
        // 如果蓝牙耳机已经连接到系统
        if (bluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTED) {
            // 选择蓝牙耳机作为新的音频设备
            newAudioDevice = AudioDevice.BLUETOOTH;
        }
        // 如果有线耳机已经连接到系统
        else if (wiredHeadsetConnected) {
            // 选择有线耳机作为新的音频设备
            newAudioDevice = AudioDevice.WIRED_HEADSET;
        }
        // 如果没有蓝牙或有线音频设备，则使用默认的音频设备
        else {
            newAudioDevice = defaultAudioDevice;
        }

        // 设备或可用集合变化时切换音频设备
        if (newAudioDevice != selectedAudioDevice || audioDeviceSetUpdated) {
            setAudioDeviceInternal(newAudioDevice);
            Log.d("RTChatAudioManager", "New device status: available=" + availableAudioDevices + ", " + "selected=" + newAudioDevice);
            if (audioManagerEvents != null) {
                // Passes the live internal set rather than a copy; by this point
                // selectedAudioDevice equals newAudioDevice.
                audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, availableAudioDevices);
            }
        }
        Log.d("RTChatAudioManager", "--- updateAudioDeviceState done");
    }

    public enum AudioDevice {
        SPEAKER_PHONE,  // 使用扬声器设备。
        WIRED_HEADSET, // 使用有线耳机设备。
        EARPIECE,      // 使用听筒设备。
        BLUETOOTH,     // 使用蓝牙耳机设备。
        NONE;         // 未选择音频设备。
    }

    public enum AudioManagerState {
        UNINITIALIZED, // 未初始化，此时音频管理器的初始状态。
        PREINITIALIZED, // 预初始化，目前没有启用
        RUNNING; // 运行中

    }


    private class WiredHeadsetReceiver extends BroadcastReceiver {
        private WiredHeadsetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "state" extra reads as 0, which counts as unplugged; only 1 marks the
            // headset as connected.
            int state = intent.getIntExtra("state", 0);
            int microphone = intent.getIntExtra("microphone", 0);
            String name = intent.getStringExtra("name");
            Log.d("RTChatAudioManager", "WiredHeadsetReceiver.onReceive: " + "a=" + intent.getAction() + ", " + "s=" + (state == 0 ? "unplugged" : "plugged") + ", " + "m=" + (microphone == 1 ? "mic" : "no mic") + ", " + "n=" + name + ", " + "sb=" + this.isInitialStickyBroadcast());
            RTChatAudioManager.this.wiredHeadsetConnected = state == 1;
            // A receiver registered without a Handler runs on the main thread, which satisfies the
            // thread check in updateAudioDeviceState.
            RTChatAudioManager.this.updateAudioDeviceState();
        }
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice activeDevice, Set<AudioDevice> availableDevices);
    }
}
