package com.galbevel.gamesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.signin.SignInServer;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.sdk.autolayout.AutoLayoutActivity;
import com.unity3d.player.UnityPlayerActivity;
import com.valrovo.plugin.ZTGiantFab;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's side of the SDK for the screen tests: a sign-in stand-in, a game activity, the plug-in
 * made and initialised as the wrapper does it, and every message the game's listener gets.
 */
public abstract class SdkTestBase {
    /**
     * A new server for each test, closed in stopServer.
     */
    protected SignInServer server;
    protected Activity game;
    /** Each message as {what, errcode, json}. */
    protected final List<Object[]> messages = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // Static fields keep their values from one test to the next in the same run, so the shared
        // prefs cache, the user properties, the floating button and the shared database are all
        // reset here.
        setStatic(ZTSharedPrefs.class, "settings", null);
        setStatic(ZTSharedPrefs.class, "preferenceMap", new HashMap<String, Object>());
        Field props = ZTUserInfo.class.getDeclaredField("props");
        props.setAccessible(true);
        props.set(ZTUserInfo.getInstance(), new HashMap<String, String>());
        setStatic(ZTGiantFab.class, "instance", null);
        AutoLayoutActivity.db = null;
        server = new SignInServer();
        // Both the general API host and the v4 login address point at the local server, so no
        // request leaves the test.
        RetrofitManager.BASE_HOST_URL = server.url("/v2/");
        RetrofitManager.CONFIG_V4_LOGIN_URL = server.url("/service/v2/login/");
        // The storage permissions are granted up front so the SDK's permission check passes
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.storagePermissions());
        // setup() takes the activity through create, start and resume, so it is ready to be the
        // SDK's context.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // newInstance has to come before getInstance, because initQuadaNia is called on the
        // instance made here.
        IZTLibBase.newInstance(game);
        IZTLibBase.getInstance().initQuadaNia("game1", "", false,
                (what, errcode, json) -> messages.add(new Object[]{what, errcode, json}));
        // Runs the init work that was posted to the main looper, so messages from init are already
        // in the list.
        idle();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting network replies arrive. */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 1000 rounds with a 10 ms sleep each, so roughly ten seconds plus the time spent
        // idling before the test fails.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives network threads time to post their replies to the main looper for
            // the next idle to run.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for the game's next message, which must be {@code what}; returns {errcode, json}. */
    protected Object[] message(int what) throws Exception {
        waitFor(() -> !messages.isEmpty());
        // Messages are taken first in, first out, so each call checks the oldest message not yet
        // read.
        Object[] m = messages.remove(0);
        // The cast unboxes what as an Integer; a different message fails the test and shows its
        // what and json.
        if ((int) m[0] != what) {
            fail("expected message " + what + " but got " + m[0] + " " + m[2]);
        }
        return new Object[]{m[1], m[2]};
    }

    /** The screen that {@code from} started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so two calls in a row check two
        // different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        // The activity is built from the same intent, so its extras reach the screen the way they
        // would on a device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends View> T view(Activity activity, String idName) {
        return activity.findViewById(ResourceUtil.getId(activity, idName));
    }

    /** A user's tap on a screen's view, after the double-click guard's interval. */
    protected static void click(Activity activity, String idName) throws Exception {
        tap(activity.getWindow().getDecorView(), idName);
    }

    /** A user's tap on a dialog's view. */
    protected static void click(Dialog dialog, String idName) throws Exception {
        tap(dialog.getWindow().getDecorView(), idName);
    }

    private static void tap(View root, String idName) throws Exception {
        // Setting the last click time to 0 makes the double-click guard see a long gap, so taps in
        // quick succession all count.
        setStatic(GiantUtil.class, "lastClickTime", 0L);
        View v = root.findViewById(ResourceUtil.getId(root.getContext(), idName));
        assertNotNull(idName, v);
        v.performClick();
        // Runs the work the click posted before the test looks at the result.
        idle();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The receiver is null because only static fields are set this way.
        f.set(null, value);
    }

    protected static JSONObject json(Object[] message) {
        // Takes the json from the {errcode, json} pair that message returns.
        return (JSONObject) message[1];
    }
}
