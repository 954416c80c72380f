/*
 * Tests the voice engine's Java side under Robolectric: NativeVoiceEngine registration,
 * permissions and speaker routing, RTChatAudioManager device selection, and ReceiveDataFromC
 * callback delivery. The NativeInit shadow replaces initSDKPrivate and records appid:key instead
 * of running native code. setUp clears the engine's static activity, audioManager and
 * lastAudioMode fields and the voice listener, so each test starts unregistered, and then builds a
 * fresh Activity. Routing is read back from the platform AudioManager, and broadcasts and
 * main-thread posts take effect once the main looper is idled.
 */
package com.quadania.voiceengine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.galbevel.sdk.unity.GiantSDKActvity;
import com.quadania.voiceengine.RTChatAudioManager.AudioDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceEngineTest.NativeInit.class)
public class VoiceEngineTest {
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    /**
     * A singleton whose state lives in static fields, which is why setUp resets them by name.
     */
    private final NativeVoiceEngine engine = NativeVoiceEngine.getInstance();
    private Activity act;
    private AudioManager am;

    @Before
    public void setUp() {
        for (String f : new String[]{"activity", "audioManager"}) {
            ReflectionHelpers.setStaticField(NativeVoiceEngine.class, f, null);
        }
        ReflectionHelpers.setStaticField(NativeVoiceEngine.class, "lastAudioMode", AudioManager.MODE_INVALID);
        ReceiveDataFromC.setRtChatSDKVoiceListener(null);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        am = act.getSystemService(AudioManager.class);
        shadowOf(act.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
    }

    private boolean warned(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.WARN && l.msg.contains(text));
    }

    private void send(Intent intent) {
        act.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RTChatAudioManager audio() {
        return ReflectionHelpers.getStaticField(NativeVoiceEngine.class, "audioManager");
    }

    @Test
    public void initWithPermissionsGranted() {
        shadowOf(act.getApplication()).grantPermissions(PERMS);
        engine.register(act);
        engine.initSDK("app1", "key1");
        assertEquals("app1", ReflectionHelpers.getField(engine, "appId"));
        assertNull(shadowOf(act).getLastRequestedPermission());
    }

    /** Records the native init that librtchatsdk would run. */
    @Implements(value = NativeVoiceEngine.class, isInAndroidSdk = false)
    public static class NativeInit {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected int initSDKPrivate(String appid, String key) {
            calls.add(appid + ":" + key);
            return 0;
        }
    }

    @Test
    public void gameActivityHandsThePlayersAnswerToTheEngine() {
        NativeInit.calls.clear();
        GiantSDKActvity game = Robolectric.buildActivity(GiantSDKActvity.class).setup().get();
        engine.register(game);
        engine.initSDK("app1", "key1");
        // Without granted permissions, initSDK asks for all of PERMS under request code 1101
        // rather than calling the native init.
        PermissionsRequest req = shadowOf(game).getLastRequestedPermission();
        assertEquals(1101, req.requestCode);
        assertArrayEquals(PERMS, req.requestedPermissions);
        // One refusal (-1, PERMISSION_DENIED) logs a warning and skips the native init; only the
        // all-zero answer given after granting runs it, once, with the stored app id and key.
        game.onRequestPermissionsResult(1101, PERMS, new int[]{0, 0, -1, 0});
        assertTrue(warned("请求权限不足"));
        assertTrue(NativeInit.calls.isEmpty());
        shadowOf(game.getApplication()).grantPermissions(PERMS);
        game.onRequestPermissionsResult(1101, PERMS, new int[]{0, 0, 0, 0});
        assertEquals(List.of("app1:key1"), NativeInit.calls);
    }

    @Test
    public void command7StartsAudioManager() {
        engine.register(act);
        // Command 7 is posted to the main thread, so the looper is idled before each check; with 0
        // no audio manager is created, and with 1 one starts on the speakerphone.
        engine.deliverParamsToMainThread(7, 0, "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(audio());
        engine.deliverParamsToMainThread(7, 1, "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioDevice.SPEAKER_PHONE, audio().getSelectedAudioDevice());
        assertTrue(am.isSpeakerphoneOn());
    }

    @Test
    public void stopAudioManagerRestoresSavedState() throws Exception {
        // Muted before start so the test can see stopAudioManager put the saved state back.
        am.setMicrophoneMute(true);
        engine.register(act);
        engine.deliverParamsToMainThread(7, 1, "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(am.isMicrophoneMute());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        // 插入有线耳机时外放请求被忽略
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(engine.SetPlayoutSpeaker(true, AudioManager.MODE_IN_COMMUNICATION));
        assertFalse(am.isSpeakerphoneOn());
        // 其他线程的请求同样被耳机覆盖；请求排队时停止音频管理器也不出错
        speakerFromAnotherThread();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(am.isSpeakerphoneOn());
        // This request is still queued when stopAudioManager runs; idling afterwards leaves no
        // manager, and the mode and mute saved at start come back.
        speakerFromAnotherThread();
        engine.stopAudioManager();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(audio());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertTrue(am.isMicrophoneMute());
    }

    private void speakerFromAnotherThread() throws InterruptedException {
        // join guarantees the call was made, but because it comes from off the main thread, its
        // effect waits until the looper is idled.
        Thread t = new Thread(() -> engine.SetPlayoutSpeaker(true, AudioManager.MODE_IN_COMMUNICATION));
        t.start();
        t.join();
    }

    @Test
    public void observerSomeoneVideoTakesAView() {
        assertEquals(0, engine.observerSomeoneVideo("u1", true, new View(act)));
    }

    @Test
    public void playoutSpeakerAndPlayMode() {
        // Returns false while no activity is registered; after register the same call takes effect
        // at once on the main thread, setting MODE_IN_COMMUNICATION and the speaker even though -2
        // is passed as the mode.
        assertFalse(engine.SetPlayoutSpeaker(true, -2));
        engine.register(act);
        assertTrue(engine.SetPlayoutSpeaker(true, -2));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertTrue(am.isSpeakerphoneOn());
        NativeVoiceEngine.setAudioPlayMode(AudioManager.MODE_IN_CALL);
        assertEquals(AudioManager.MODE_IN_CALL, am.getMode());
        // 非 MODE_NORMAL 的请求恢复保存的模式
        NativeVoiceEngine.setAudioPlayMode(AudioManager.MODE_RINGTONE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
    }

    @Test
    public void wiredHeadsetPlugAndUnplug() {
        // Started with a no-op listener and no headsets, the manager offers speaker and earpiece.
        RTChatAudioManager m = RTChatAudioManager.create(act);
        m.start((d, all) -> { });
        assertEquals(EnumSet.of(AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE), m.getAudioDevices());
        // Plugging in (state 1) leaves only the wired headset, selects it and turns the speaker
        // off; unplugging (state 0) goes back to the speaker.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(EnumSet.of(AudioDevice.WIRED_HEADSET), m.getAudioDevices());
        assertEquals(AudioDevice.WIRED_HEADSET, m.getSelectedAudioDevice());
        assertFalse(am.isSpeakerphoneOn());
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(AudioDevice.SPEAKER_PHONE, m.getSelectedAudioDevice());
        assertTrue(am.isSpeakerphoneOn());
    }

    @Test
    public void bluetoothHeadsetConnects() {
        // The shadow adapter hands out this headset proxy, so the connected devices the manager
        // sees are the ones the test adds.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        RTChatAudioManager m = RTChatAudioManager.create(act);
        m.start((d, all) -> { });
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        Intent connected = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        // 系统不支持通话外 SCO 时不提供蓝牙
        send(connected);
        assertFalse(m.getAudioDevices().contains(AudioDevice.BLUETOOTH));
        // With off-call SCO allowed, the same broadcast adds BLUETOOTH and starts SCO, but
        // Bluetooth becomes the selected device only after the SCO audio state reports connected.
        shadowOf(am).setIsBluetoothScoAvailableOffCall(true);
        send(connected);
        assertTrue(m.getAudioDevices().contains(AudioDevice.BLUETOOTH));
        assertTrue(am.isBluetoothScoOn());
        send(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        assertEquals(AudioDevice.BLUETOOTH, m.getSelectedAudioDevice());
        assertFalse(am.isSpeakerphoneOn());
    }

    @Test
    public void getDataReachesListenerOrIsDropped() {
        String[] got = new String[1];
        // All four arguments go into one string, showing they arrive unchanged and in order.
        ReceiveDataFromC.setRtChatSDKVoiceListener((cmd, err, data, size) -> got[0] = cmd + ":" + err + ":" + data + ":" + size);
        ReceiveDataFromC.GetData(3, 1, "abc", 3);
        assertEquals("3:1:abc:3", got[0]);
        // With no listener the data is dropped and a warning is logged.
        ReceiveDataFromC.setRtChatSDKVoiceListener(null);
        ReceiveDataFromC.GetData(4, 0, "x", 1);
        assertTrue(warned("回调为空"));
    }

    @Test
    public void debugLogSwitch() {
        // The switch is static and checked on each GetData, so only the call made while it is
        // enabled leaves a DEBUG line; it is left off for later tests.
        NativeVoiceEngine.setDebugLogEnabled(true);
        ReceiveDataFromC.GetData(5, 0, "on", 2);
        NativeVoiceEngine.setDebugLogEnabled(false);
        ReceiveDataFromC.GetData(6, 0, "off", 3);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.DEBUG && l.msg.contains("cmdType:5")));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("cmdType:6")));
    }
}
