/*
 * Connects the Java side to the "rtchatsdk" native library and handles Android permissions and
 * audio routing around it. register must run first, because it stores the Activity in a static
 * field. Every permission check, audio call and main-thread hop reads that field. initSDK then
 * starts the native SDK at once or after permissions are granted; when permissions are requested,
 * onRequestPermissionsResult finishes the start. Native events come back through
 * deliverParamsToMainThread, which can start the shared RTChatAudioManager. SetPlayoutSpeaker
 * reads that manager's devices, so a headset or Bluetooth can override the speaker request.
 */
package com.quadania.voiceengine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.lw.RecordImage.GameVoiceManager;
import com.quadania.utils.ChatLog;
import com.quadania.utils.PermissionUtils;

import java.util.Collections;
import java.util.Set;

public class NativeVoiceEngine {
    private static final String TAG = "NativeVoiceEngine";
    /**
     * MODE_INVALID means no audio mode has been saved yet; setAudioPlayMode replaces it with the device's
     * mode on first use.
     */
    private static int lastAudioMode = AudioManager.MODE_INVALID;
    private static RTChatAudioManager.AudioDevice lastAudioDevice = RTChatAudioManager.AudioDevice.EARPIECE;
    /**
     * Last loudspeaker value passed to SetPlayoutSpeaker; the branch without an RTChatAudioManager
     * applies it directly.
     */
    private static boolean currentSpeakerphoneStatus = false;
    /**
     * Static, so the static JNI helpers and the instance methods share one Activity; it stays null
     * until register gets a non-null argument.
     */
    private static Activity activity = null;
    /**
     * Created lazily by startAudioManager and cleared by stopAudioManager on the UI thread;
     * SetPlayoutSpeaker chooses its routing path by whether this is null.
     */
    private static RTChatAudioManager audioManager = null;
    /**
     * Eager singleton; deliverParamsToMainThread reaches the native side through this same
     * instance.
     */
    private static final NativeVoiceEngine instance = new NativeVoiceEngine();
    // 安卓6.0 动态申请权限

    private static final String[] permissionArray = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    /**
     * Must match the case in onRequestPermissionsResult, or a granted result never starts the SDK.
     */
    public static final int REQUEST_PERMISSION = 1101;//权限请求码
    /**
     * Kept on the instance so the deferred start after a permission grant can pass the same
     * credentials.
     */
    private String appId;
    private String key;

    static {
        // Runs when the class is first initialized, before any native method can be called; a
        // missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("rtchatsdk");
    }

    //register 注册 Activity，并初始化底层与语音管理器
    public void register(Activity act) {
        // A null Activity is ignored, leaving any earlier registration in place.
        if (act != null) {
            activity = act;
            registerPrivate(act);
            GameVoiceManager.GetIntance().init(act);
        }
    }

    public static NativeVoiceEngine getInstance() {
        return instance;
    }

    // 设置是否显示调试日志信息
    public static void setDebugLogEnabled(boolean enabled) {
        ChatLog.setDebugEnabled(enabled);
    }

    //sdkInit 初始化SDK
    private native int initSDKPrivate(String appid, String key);

    private native void registerPrivate(Context context);

    //保存参数，低于 Android 6.0 直接初始化，否则先申请权限
    public void initSDK(String appid, String key) {
        // Stored before the version branch, because requestPermissions and
        // onRequestPermissionsResult read these fields rather than the arguments.
        this.appId = appid;
        this.key = key;
        // Below Android 6.0, permissions are granted at install time, so the SDK starts at once;
        // the int result of initSDKPrivate is discarded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.initSDKPrivate(appid, key);
        } else {
            this.requestPermissions();
        }
    }

    public void startAudioManager() {
        // The null guard makes repeated calls do nothing while a manager exists. The constructor
        // and start of RTChatAudioManager demand the main thread, which the
        // deliverParamsToMainThread path provides.
        if (audioManager == null) {
            audioManager = RTChatAudioManager.create(this.activity);
            ChatLog.debug(TAG, "Starting the audio manager...");
            // The listener is empty, so device changes take effect only inside RTChatAudioManager
            // and are not reported further.
            audioManager.start(new RTChatAudioManager.AudioManagerEvents() {
                // 设备变化时不做处理
                @Override
                public void onAudioDeviceChanged(RTChatAudioManager.AudioDevice audioDevice, Set<RTChatAudioManager.AudioDevice> availableAudioDevices) {
                }
            });
        }
    }

    public void stopAudioManager() {
        // Posted to the UI thread because RTChatAudioManager.stop checks for the main thread; the
        // null check inside the task makes a second stop harmless.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (audioManager != null) {
                    audioManager.stop();
                    audioManager = null;
                }
            }
        });
    }


    //申请权限，已有权限时直接初始化
    public void requestPermissions() {
        // When the helper returns true, the SDK starts now; otherwise the start waits for
        // onRequestPermissionsResult.
        if (this.activity != null && PermissionUtils.checkAndRequestPermissions(this.activity, permissionArray, REQUEST_PERMISSION)) {
            this.initSDKPrivate(this.appId, this.key);
        }
    }


    //提供给授权后的回调
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Starts true only if at least one result arrived, so an empty array counts as not
        // granted; for example [GRANTED, DENIED] also ends false at the loop's break.
        boolean isHavePermission = grantResults.length > 0;
        //循环判断是否授权通过
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isHavePermission = false;
                break;
            }
        }
        // Other request codes fall through untouched, so the host can forward every permission
        // result here.
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (isHavePermission) {
                    this.initSDKPrivate(this.appId, this.key);
                } else {
                    ChatLog.warn(TAG, "请求权限不足，无法进行初始化");
                }
                break;
        }

    }

    //提供给jni读取识别码的接口
    private static String getPhoneModel() {
        return Build.MODEL;
    }

    //检查是否已经获取权限
    private static int checkPermissions() {
        // Gives the native side 1 or 0 instead of a boolean; it calls the same helper as
        // requestPermissions.
        return (NativeVoiceEngine.activity != null && PermissionUtils.checkAndRequestPermissions(NativeVoiceEngine.activity, permissionArray, REQUEST_PERMISSION)) ? 1 : 0;
    }


    /**
     * Returns false only when there is no Activity or no system AudioManager; in every other case
     * it changes the audio mode and returns true.
     */
    public boolean SetPlayoutSpeaker(boolean loudspeakerOn, int audioMode) {
        AudioManager _audioManager = null;
        if (this.activity != null) {
            _audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (_audioManager == null) {
            ChatLog.error(TAG, "Get audio Manager failed, Don't change audio routing");
            return false;
        }
        // -2 lets the device brand pick the mode; any other value goes straight to setMode. For
        // example, -2 on brand "samsung" with loudspeakerOn true gives MODE_IN_CALL, and with
        // false gives MODE_NORMAL.
        if (audioMode != -2) {
            _audioManager.setMode(audioMode);
        } else {
            // Only the exact strings "Samsung" and "samsung" match; every other brand gets
            // MODE_IN_COMMUNICATION.
            if (Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung")) {
                if (loudspeakerOn) {
                    _audioManager.setMode(AudioManager.MODE_IN_CALL);
                } else {
                    _audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            } else {
                _audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }

        currentSpeakerphoneStatus = loudspeakerOn;
        if (NativeVoiceEngine.audioManager != null) {
            // From the UI thread this block runs immediately; from another thread it is queued.
            // Either way it sets the speakerphone itself, after the headset check.
            final AudioManager systemAudioManager = _audioManager;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Local copy, so the checks below can override the requested value without
                    // touching the parameter.
                    boolean speakerOn = loudspeakerOn;
                    // 排队期间音频管理器可能已被 stopAudioManager 停止
                    Set<RTChatAudioManager.AudioDevice> audioDevices = NativeVoiceEngine.audioManager != null ? NativeVoiceEngine.audioManager.getAudioDevices() : Collections.<RTChatAudioManager.AudioDevice>emptySet();
                    // A wired or Bluetooth headset forces the speakerphone off; when Bluetooth is
                    // present, that choice is also recorded with the audio manager.
                    if (audioDevices.contains(RTChatAudioManager.AudioDevice.WIRED_HEADSET) || audioDevices.contains(RTChatAudioManager.AudioDevice.BLUETOOTH)) {
                        speakerOn = false;
                        if (audioDevices.contains(RTChatAudioManager.AudioDevice.BLUETOOTH)) {
                            NativeVoiceEngine.audioManager.selectAudioDevice(RTChatAudioManager.AudioDevice.BLUETOOTH);
                        }
                    }
                    // Only when exactly the earpiece and the speaker are available does the
                    // request decide; for example {EARPIECE, SPEAKER_PHONE} with loudspeakerOn
                    // true selects SPEAKER_PHONE and turns the speakerphone on.
                    if (audioDevices.size() == 2
                            && audioDevices.contains(RTChatAudioManager.AudioDevice.EARPIECE)
                            && audioDevices.contains(RTChatAudioManager.AudioDevice.SPEAKER_PHONE)) {
                        if (speakerOn) {
                            NativeVoiceEngine.audioManager.selectAudioDevice(RTChatAudioManager.AudioDevice.SPEAKER_PHONE);
                        } else {
                            NativeVoiceEngine.audioManager.selectAudioDevice(RTChatAudioManager.AudioDevice.EARPIECE);
                        }
                    }
                    // The system speakerphone call runs last, so the headset override decides the
                    // final state.
                    systemAudioManager.setSpeakerphoneOn(speakerOn);
                }
            });
        } else {
            _audioManager.setSpeakerphoneOn(currentSpeakerphoneStatus);
        }
        return true;
    }

    /**
     * A MODE_NORMAL request, or the first call, saves the current mode and applies the request.
     * Any later non-normal request restores the saved mode instead. For example: device in NORMAL,
     * call with IN_COMMUNICATION, saves NORMAL and sets IN_COMMUNICATION. A second
     * IN_COMMUNICATION call then sets NORMAL.
     */
    public static void setAudioPlayMode(int audioMode) {
        AudioManager _audioManager = null;
        if (activity != null) {
            _audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (_audioManager == null) {
            ChatLog.error(TAG, "Get audio Manager failed, Don't change audio routing");
            return;
        }
        if (audioMode == AudioManager.MODE_NORMAL || lastAudioMode == AudioManager.MODE_INVALID) {
            lastAudioMode = _audioManager.getMode();
            _audioManager.setMode(audioMode);
        } else {
            _audioManager.setMode(lastAudioMode);
        }
    }

    public native void deliverParamsFromMainThread(int cmdType, int errorcode, String dataPtr, int size);

    /**
     * With no registered Activity, the event is dropped and never reaches the native side.
     */
    public void deliverParamsToMainThread(final int cmdType, final int errorcode, final String dataPtr, final int size) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (cmdType) {
                        // Only cmdType 7 with errorcode 1 starts the audio manager, and it does so
                        // before the event is forwarded; every cmdType is forwarded afterwards.
                        case 7:
                            if (errorcode == 1) {
                                startAudioManager();
                            }
                            break;
                        default:
                            break;
                    }
                    NativeVoiceEngine.getInstance().deliverParamsFromMainThread(cmdType, errorcode, dataPtr, size);
                }
            });
        }
    }

    //sdkUnInit 反初始化
    public native void unRegister();

    //setUserInfo 设置用户信息
    public native int setUserInfo(String userId, String userName);

    //customServerAddr 设置私有服务地址
    public native void customRoomServerAddr(String server);

    //设置SDK参数，参数键值均为字符串形式
    public native void setParams(String key, String value);

    //(参数=true)【开始】/(参数=false)【停止】采集本地录音数据
    public native boolean startRecordVoice(boolean bRecord);

    //设置是否发送语音
    public native boolean setSendVoice(boolean bSend);

    //取消录音
    public native boolean cancelRecordedVoice();

    //开始播放本地语音文件
    public native boolean startPlayLocalVoice(String strFile);

    //停止播放本地语音文件
    public native boolean stopPlayLocalVoice();

    //请求进入房间
    public native int requestJoinPlatformRoom(String roomId, int roomType, int speechMode);

    //请求退出房间
    public native int requestLeavePlatformRoom();

    //stopRecordVoice 停止录音
    public native boolean stopRecordVoice();

    //adjustSpeakerVolume 调整喇叭的音量
    public native int adjustSpeakerVolume(float volume);

    //设置是否使用外放
    public native int setLouderSpeaker(boolean bLouderSpeaker);

    //setVoiceChangeParm 设置变声效果
    public native int setVoiceChangeParm(int voiceChangeParam);

    // observerSomeoneVideo 监听视频
    public native int observerSomeoneVideo(String strUserid, boolean bObserver, Object obj);

}
