/*
 * Runs the wrapper the way Unity's C# side does, by sending method calls over the native channel
 * on a GiantSDKActvity. Each call gives its arguments as value and C# type name pairs, and each
 * reply is read as the method name followed by its argument array. The tests cover init, login,
 * logout, account switch, user center, pay, event logging, lifecycle handling and the main-thread
 * runner. login and assertNothingMore are helpers the tests share: one goes through a guest login
 * on the real screens, the other checks that neither a reply nor a new screen followed.
 */
package com.galbevel.giantmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.galbevel.gamesdk.SdkTestBase;
import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.gamesdk.ui.AccountManagerActivity;
import com.galbevel.gamesdk.ui.AccountSwitchActivity;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.sdk.GiantSDKWrapper;
import com.galbevel.sdk.unity.GiantSDKActvity;
import com.galbevel.service.nativechannel.NativeChannelClient;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.sdk.dm.DMAgentTest;
import com.quadania.mobileappsdk.sdk.dm.GAStatFile;
import com.quadania.websdk.payment.ui.WebPayActivity;
import com.valrovo.plugin.ZTGiantFab;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The wrapper's jobs as Unity's C# side calls them through the native channel, on GiantSDKActvity. */
@RunWith(RobolectricTestRunner.class)
public class AndroidGiantMobileWrapperTest extends SdkTestBase {
    /**
     * The controller is kept so tests can pause, resume and destroy the activity.
     */
    private ActivityController<GiantSDKActvity> host;
    private Activity unity;

    /** The game's activity starts; the C# side connects the wrapper and calls init, which answers _OnInit 0. */
    @Before
    public void connectAndInit() throws Exception {
        host = Robolectric.buildActivity(GiantSDKActvity.class).setup();
        unity = host.get();
        // Throws away channel messages left by an earlier test.
        NativeChannelClient.drain();
        // Connects the wrapper under handle 1, the handle send uses for every call.
        NativeChannelClient.connect(AndroidGiantMobileWrapper.class.getName(), 1);
        // The values and C# type names alternate: "game1" String, "1" String, false Boolean.
        send("init", "game1", "String", "1", "String", false, "Boolean");
        assertEquals("_OnInit[\"0\"]", reply());
    }

    private static void send(String method, Object... argsAndTypes) throws Exception {
        NativeChannelClient.send(1, method, argsAndTypes);
    }

    /** The channel's next reply as method and args, waiting for it. */
    private static String reply() throws Exception {
        // Waits about ten seconds and then returns null, so a missing reply fails the comparison
        // with null shown.
        for (int i = 0; i < 1000; i++) {
            idle();
            JSONObject r = NativeChannelClient.receive();
            if (r != null) {
                // For example, method _OnInit with args ["0"] gives the string _OnInit["0"].
                return r.getString("Method") + r.getJSONArray("Args");
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** loginGame, then the player's guest login on the screen that opens; returns the reply. */
    private String login() throws Exception {
        send("loginGame", "s1", "String", "server", "String");
        // The login screen opens; tapping ll_phone_login brings up a dialog.
        click(started(unity, MainGiantActivity.class), "ll_phone_login");
        // Tapping tv_start in that dialog finishes the guest login, and the reply comes from the
        // channel.
        click(ShadowDialog.getLatestDialog(), "tv_start");
        return reply();
    }

    private void assertNothingMore() throws Exception {
        idle();
        assertNull(NativeChannelClient.receive());
        // Also makes sure the call did not open a new screen.
        assertNull(shadowOf(unity).getNextStartedActivity());
    }

    @Test
    public void lifecycleReachesPlugin() throws Exception {
        // The toolbar call creates and shows the floating button.
        IZTLibBase.getInstance().toolBarQuadaNia();
        // The button is read through reflection, because its field is private.
        Field f = ZTGiantFab.class.getDeclaredField("fab");
        f.setAccessible(true);
        View fab = (View) f.get(ZTGiantFab.getInstance());
        host.pause();
        assertEquals(View.GONE, fab.getVisibility());
        host.resume();
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Destroying the activity takes the button off its window and clears the IZTLibBase
        // instance.
        host.pause().stop().destroy();
        assertNull(fab.getParent());
        assertNull(IZTLibBase.getInstance());
        // Puts the static isShowFloating flag back to false for later tests.
        setStatic(GiantSdkApi.class, "isShowFloating", false);
    }

    @Test
    public void runOnMainThreadRunsAtOnceOrQueues() throws Exception {
        List<Thread> ran = new ArrayList<>();
        Runnable task = () -> ran.add(Thread.currentThread());
        // Called on the main thread, so the task has already run when this returns.
        GiantSDKWrapper.runOnMainThread(task);
        assertEquals(1, ran.size());
        Thread other = new Thread(() -> GiantSDKWrapper.runOnMainThread(task));
        other.start();
        other.join();
        // Called from another thread, the task is queued and has not run by the time that thread
        // ends.
        assertEquals(1, ran.size());
        idle();
        Thread main = Looper.getMainLooper().getThread();
        // Both runs happened on the main looper's thread.
        assertEquals(List.of(main, main), ran);
    }

    @Test
    public void loginGameRepliesOnLoginWithAccount() throws Exception {
        AndroidGiantMobileWrapper wrapper = new AndroidGiantMobileWrapper();
        assertFalse(wrapper.isLogined());
        String r = login();
        assertTrue(r, r.startsWith("_OnLogin[\"0\","));
        // "_OnLogin" is 8 characters, so the rest is the array ["0","{...}"], and its element 1 is
        // the account as a JSON string.
        JSONObject account = new JSONObject(new JSONArray(r.substring(8)).getString(1));
        assertEquals("10001", account.getString("accid"));
        assertEquals("guest10001", account.getString("account"));
        assertTrue(wrapper.isLogined());
        // isLogined's answer is not sent back; a second loginGame while logged in does nothing
        send("isLogined");
        send("loginGame", "s1", "String", "server", "String");
        assertNothingMore();
    }

    @Test
    public void failedConvertRepliesUnknownError() throws Exception {
        // With the login address on a path the server does not serve, the step after the guest
        // login fails, and loginGame answers -1 with the unknown-error message.
        RetrofitManager.CONFIG_V4_LOGIN_URL = server.url("/none/");
        assertEquals("_OnLogin[\"-1\",\"登录失败未知错误\"]", login());
        // The failed login leaves the wrapper logged out.
        assertFalse(new AndroidGiantMobileWrapper().isLogined());
    }

    @Test
    public void logoutGameRepliesOnLogoutAndKeepsCenterAndSwitchShut() throws Exception {
        login();
        send("logoutGame");
        assertEquals("_OnLogout[]", reply());
        assertFalse(new AndroidGiantMobileWrapper().isLogined());
        // After logout, neither call opens a screen or sends a reply.
        send("enterUserCenter");
        send("switchAccount");
        assertNothingMore();
    }

    @Test
    public void switchAccountRepliesOnLogoutThenOpensPicker() throws Exception {
        login();
        send("switchAccount");
        // Switching first tells the game it is logged out, then opens the account picker.
        assertEquals("_OnLogout[]", reply());
        started(unity, AccountSwitchActivity.class);
        assertFalse(new AndroidGiantMobileWrapper().isLogined());
    }

    @Test
    public void enterUserCenterOpensAccountManagerOnceLoggedIn() throws Exception {
        // Before login the call does nothing.
        send("enterUserCenter");
        assertNothingMore();
        login();
        send("enterUserCenter");
        started(unity, AccountManagerActivity.class);
    }

    @Test
    public void payOpensPageAndRepliesOnPayWithUnpaidResult() throws Exception {
        // The order that pay receives is this JSON as a string.
        String order = new JSONObject().put("appid", "app1").put("pid", "p1").put("timestamp", "170")
                .put("notify", "https://n.example.com/cb").put("uid", "u1").put("fee", "6.00")
                .put("order3rd", "ord42").put("viewtype", 1).put("v", "1.0").put("sign", "sig").toString();
        // Pairs of value and C# type, the order JSON being the sixth pair.
        send("pay", 6, "Int32", "gems", "String", "元", "String", "p1", "String", 6, "Int32", order, "String",
                "z1", "String", 10, "Int32");
        WebPayActivity page = started(unity, WebPayActivity.class);
        WebView web = view(page, "gsdkweb_webview");
        // The encoded string has no line breaks, so it stays in one link parameter.
        String alipay = Base64.encodeToString("app_id=1&biz_content={}&sign=x".getBytes(), Base64.NO_WRAP);
        // The WebView client is called directly with a schemename link, which Web parses and hands
        // to its InstallAlipay callback.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gsdkweb://pay?schemename=alipay.dut&alipaystr=" + alipay);
        // The game is told -1, and the payment page closes.
        assertEquals("_OnPay[\"-1\"]", reply());
        assertTrue(page.isFinishing());
    }

    @Test
    public void onEventReachesBatchFile() throws Exception {
        // The last value, true, goes as a Boolean.
        send("onEvent", "u1", "String", "e1", "String", "p", "String", 5, "Int32", true, "Boolean");
        // The event is written on another thread, so the test waits until the batch file exists.
        DMAgentTest.waitFor(() -> GAStatFile.isExist(unity, GAStatFile.FILE_BATCH));
        JSONObject line = new JSONObject(GAStatFile.read(unity, GAStatFile.FILE_BATCH).trim());
        assertEquals("e1", line.getString("event_type"));
        // extra_data holds its own JSON string, which carries the userid passed in the call.
        assertEquals("u1", new JSONObject(line.getString("extra_data")).getString("userid"));
    }
}
