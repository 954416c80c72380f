package com.galbevel.giantmobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.sdk.unity.GiantSDKActvity;
import com.galbevel.service.nativechannel.NativeChannelClient;
import com.galbevel.signin.SignInServer;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Android hosts the game's activity beside the sign-in stand-in, and Unity's C# side
 * calls init and loginGame through the native channel; each reply is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * A single pass that hosts the game's activity, connects the wrapper over the native channel,
     * drives the login screen with taps, and prints each reply the C# side would get.
     */
    @Test
    public void start() throws Exception {
        SignInServer server = new SignInServer();
        // Both SDK hosts point at the local sign-in server before the activity is built, so every
        // request from init and login lands there.
        RetrofitManager.BASE_HOST_URL = server.url("/v2/");
        RetrofitManager.CONFIG_V4_LOGIN_URL = server.url("/service/v2/login/");
        Activity game = Robolectric.buildActivity(GiantSDKActvity.class).setup().get();

        // Token 1 binds this wrapper; every send below must use the same token to reach it.
        NativeChannelClient.connect(AndroidGiantMobileWrapper.class.getName(), 1);
        // Arguments alternate value and C# type name: two Strings, then a Boolean.
        NativeChannelClient.send(1, "init", "game1", "String", "1", "String", false, "Boolean");
        printReply();
        // The reply to loginGame is only read after the taps below, once the tips dialog is
        // dismissed.
        NativeChannelClient.send(1, "loginGame", "s1", "String", "server", "String");
        // the player: storage allowed, guest login on the screen that opened, start in the tips
        shadowOf(game.getApplication()).grantPermissions(PermissionUtils.storagePermissions());
        // Robolectric records the started activity but does not launch it, so the login screen is
        // built from this intent.
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertNotNull("no login screen", screen);
        Activity login = Robolectric.buildActivity(MainGiantActivity.class, screen).setup().get();
        tap(login.getWindow().getDecorView(), "ll_phone_login");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_start");
        printReply();
        // Closed only after the last reply, since login still talks to the server until then.
        server.close();
    }

    private static void tap(View root, String id) throws Exception {
        Thread.sleep(500); // a player's pace, past the double-tap guard
        root.findViewById(ResourceUtil.getId(root.getContext(), id)).performClick();
    }

    /** Runs the main looper until receive() returns a reply, and prints it. */
    private static void printReply() throws Exception {
        // Up to 1000 rounds with 10 ms sleeps, so roughly ten seconds of waiting before it gives
        // up.
        for (int i = 0; i < 1000; i++) {
            // Replies can be posted to the main looper, so it must run idle before each poll.
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject reply = NativeChannelClient.receive();
            if (reply != null) {
                System.out.println(reply);
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply");
    }
}
