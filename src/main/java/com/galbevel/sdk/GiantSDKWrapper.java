/*
 * Static holder that loads the native library, creates the SDK instance for an activity, passes
 * that activity to native code, and forwards Android lifecycle events to the SDK singleton. init
 * must run first, because it sets the activity and main-thread handler that runOnMainThread uses.
 * Each forwarder wraps its SDK call in a try block, so a failing call never reaches the activity;
 * some print the stack trace and others drop it.
 */
package com.galbevel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;

public class GiantSDKWrapper {
    static {
        // Runs once when the class loads; if the library cannot be found, UnsatisfiedLinkError is
        // thrown and the class cannot be used.
        System.loadLibrary("GiantSDKProtocol");
    }

    private native static void nativeSetContext(Context context);

    private static final String TAG = GiantSDKWrapper.class.getSimpleName();

    static Activity gActivity = null;
    /**
     * Bound to the main looper so posted runnables run on the UI thread; created once and kept
     * across repeated init calls.
     */
    protected static Handler gMainThreadHandler = null;

    public static void init(Activity activity) {
        Log.d(TAG, "init");
        gActivity = activity;

        IZTLibBase.newInstance(activity);

        if (gMainThreadHandler == null) {
            gMainThreadHandler = new Handler(Looper.getMainLooper());
        }

        nativeSetContext(activity);
    }

    public static void OnDestroy() {
        try {
            // Destroys the SDK state before deleting the singleton; any exception is swallowed
            // without logging.
            IZTLibBase.getInstance().destroyQuadaNia();
            IZTLibBase.delInstance();
        } catch (Exception e) {
        }
    }

    public static void onPause() {
        try {
            IZTLibBase.getInstance().onPauseQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop() {
        try {
            IZTLibBase.getInstance().onStopQuadaNia();
        } catch (Exception e) {
        }
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
        try {
            IZTLibBase.getInstance().onResumeQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart() {
        try {
            IZTLibBase.getInstance().onStartQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart() {
        try {
            IZTLibBase.getInstance().onRestartQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        try {
            IZTLibBase.getInstance().onConfigurationChangedQuadaNia(newConfig);
        } catch (Exception e) {
        }
    }

    public static void onNewIntent(Intent intent) {
        try {
            IZTLibBase.getInstance().onNewIntentQuadaNia(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        try {
            IZTLibBase.getInstance().onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void runOnMainThread(Runnable runnable){
        // On the main thread the runnable goes through runOnUiThread, which runs it at once;
        // elsewhere it is posted to the handler. Before init, gActivity or the handler is null and
        // the runnable is dropped without running.
        if(Looper.myLooper() == Looper.getMainLooper()){
            if(gActivity != null){
                gActivity.runOnUiThread(runnable);
                Log.d(TAG, "runOnMainThread");
            }
        }else{
            if(gMainThreadHandler != null){
                Log.d(TAG, "gMainThreadHandlerS");
                gMainThreadHandler.post(runnable);
            }
        }
    }
}
