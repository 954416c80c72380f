/*
 * Unity player activity that forwards each lifecycle callback, configuration change, new intent,
 * activity result and saved state to the static GiantSDKWrapper, always after calling the
 * superclass. The wrapper gets this activity in onCreate, so it is set up before any later
 * callback reaches it. Permission results do not go to the wrapper; only the voice engine's own
 * request is passed on, to its singleton.
 */
package com.galbevel.sdk.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galbevel.sdk.GiantSDKWrapper;
import com.quadania.voiceengine.NativeVoiceEngine;
import com.unity3d.player.UnityPlayerActivity;

public class GiantSDKActvity extends UnityPlayerActivity{
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the Unity player activity is already created when the
        // wrapper receives it.
        GiantSDKWrapper.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the wrapper is the last to hear of the teardown.
        GiantSDKWrapper.OnDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GiantSDKWrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GiantSDKWrapper.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        GiantSDKWrapper.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        GiantSDKWrapper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GiantSDKWrapper.onRestart();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GiantSDKWrapper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GiantSDKWrapper.onNewIntent(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        GiantSDKWrapper.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the voice engine's own request is handed on.
        if (requestCode == NativeVoiceEngine.REQUEST_PERMISSION) {
            // Any other request code stops at the superclass.
            NativeVoiceEngine.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GiantSDKWrapper.onSaveInstanceState(outState);
    }
}
