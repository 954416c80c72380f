package com.galbevel.gamesdk.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpView.AccountSwitchView;
import com.galbevel.gamesdk.mvpView.BindPhoneView;
import com.galbevel.gamesdk.mvpView.LoginGuestView;
import com.galbevel.gamesdk.mvpView.LoginMobileView;
import com.galbevel.gamesdk.mvpView.LoginPassportView;
import com.galbevel.gamesdk.mvpView.LoginPhoneView;
import com.galbevel.gamesdk.mvpView.LoginRegisterView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.signin.SignInServer;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.quadania.mobileappsdk.sdk.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class PresenterTest {

    private SignInServer server;
    /**
     * One view is shared by every presenter in a test, so next sees their callbacks in the order
     * they were made.
     */
    private final View view = new View();

    /** Records every callback as its name followed by its arguments. */
    static class View implements AccountSwitchView, BindPhoneView, LoginGuestView, LoginMobileView, LoginPassportView,
            LoginPhoneView, LoginRegisterView {
        /**
         * Each entry holds the callback name, then its arguments in order.
         */
        final List<Object[]> calls = new ArrayList<>();

        void add(Object... call) {
            calls.add(call);
        }

        public void onSuccess(JSONObject json, String auth) { add("onSuccess", json, auth); }
        public void onFailure(int errno, String msg) { add("onFailure", errno, msg); }
        /**
         * Gets its own name, so the tests can tell this overload from the two-argument onFailure.
         */
        public void onFailure(int errno, String msg, JSONObject extra) { add("onFailure3", errno, msg, extra); }
        /**
         * Records only the throwable, so the entry is {name, t}.
         */
        public void onNetError(Call<ResponseBody> call, Throwable t) { add("onNetError", t); }
        public void onAutoLoginSuccess(JSONObject json, String auth) { add("onAutoLoginSuccess", json, auth); }
        public void onBindCodeSuccess(JSONObject json, String auth) { add("onBindCodeSuccess", json, auth); }
        public void onBindSuccess(JSONObject json, String auth) { add("onBindSuccess", json, auth); }
        public void onChangesBindSuccess(JSONObject json, String auth) { add("onChangesBindSuccess", json, auth); }
        public void onSendSuccess(JSONObject json, String auth) { add("onSendSuccess", json, auth); }
        public void onMobileKeysSuccess(JSONObject json, String auth) { add("onMobileKeysSuccess", json, auth); }
        public void onVerificationImage(int errno, JSONObject json) { add("onVerificationImage", errno, json); }
        public void onGuestSuccess(JSONObject json, String auth) { add("onGuestSuccess", json, auth); }
        public void LoginQuerySuccess(JSONObject json, JSONArray array) { add("LoginQuerySuccess", json, array); }
        public void onRegisterSuccess(JSONObject json, String auth) { add("onRegisterSuccess", json, auth); }
    }

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so passports, codes and accounts from one test never reach
        // another.
        server = new SignInServer();
        RetrofitManager.BASE_HOST_URL = server.url("/v2/");
        RetrofitManager.CONFIG_V4_LOGIN_URL = server.url("/service/v2/login/");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * The bound ? super View accepts any presenter whose view type is one of the interfaces the
     * recording view implements.
     */
    private <P extends MvpPresenter<? super View>> P attach(P presenter) {
        presenter.attachView(view);
        return presenter;
    }

    /** The next callback, which must be the named one. */
    private Object[] next(String name) throws Exception {
        // Waits up to 1000 rounds of 10 ms; if the list is still empty after that, remove(0)
        // throws and the test fails.
        for (int i = 0; i < 1000 && view.calls.isEmpty(); i++) {
            Thread.sleep(10);
            // Callbacks are posted to the main looper, so they only reach the list when it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object[] call = view.calls.remove(0);
        assertEquals(name, call[0]);
        return call;
    }

    private static JSONObject account(Object[] call) throws Exception {
        // The presenters' JSON keeps the account fields under "account".
        return ((JSONObject) call[1]).getJSONObject("account");
    }

    @Test
    public void passportLoginAsksForCaptchaAfterWrongPassword() throws Exception {
        // A passport account with no mobile.
        server.addPassport("player01", "secret1", null);
        LoginPassportPresenter presenter = attach(new LoginPassportPresenter());
        presenter.passportLogin("player01", "wrong1", null, null, null, null);
        // Index 2 of an onFailure entry is the message, and the server's code is in brackets.
        assertEquals("账号或密码错误(10401)", next("onFailure")[2]);
        // The right password after a wrong one is still refused; the server now asks for an image
        // captcha and sends 403.
        presenter.passportLogin("player01", "secret1", null, null, null, null);
        Object[] call = next("onVerificationImage");
        assertEquals(403, call[1]);
        assertTrue(((JSONObject) call[2]).getBoolean("captcha_required"));

        // the captcha as GiantCaptchaDialog fetches and checks it
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_IMAGE_CAPTCHAS, Collections.singletonMap("device_udid", "d1"),
                GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {
                    // Used in place of a captcha screen, with the same request and headers the
                    // captcha dialog would send.
                    public void onSuccess(int errno, JSONObject json, String auth) { view.add("captcha", json); }
                    public void onFailure(int errno, String msg) { view.add("onFailure", errno, msg); }
                });
        JSONObject captcha = (JSONObject) next("captcha")[1];
        String id = captcha.getString("captcha_id");
        // valid_hash is the MD5 of captcha_id followed by the answer, so a client can check an
        // answer without another request.
        assertEquals(captcha.getString("valid_hash"), Md5Util.strMD5(id + server.captchaAnswer()));
        // The image comes as a PNG data URL that can be shown directly.
        assertTrue(captcha.getString("image_data").startsWith("data:image/png;base64,"));

        // The same login, now carrying the captcha id and its answer, gets through.
        presenter.passportLogin("player01", "secret1", id, server.captchaAnswer(), null, null);
        call = next("onSuccess");
        assertEquals("player01", account(call).getString("account"));
        assertEquals(1, account(call).getInt("type"));
        // Index 2 of a success entry is the new auth code.
        assertTrue(call[2] != null);
    }

    @Test
    public void autoLoginTakesOnlyTheLatestAuthCode() throws Exception {
        // This account also has a mobile, so a login can use either the name or the number.
        server.addPassport("player02", "secret2", "13800000002");
        LoginPassportPresenter login = attach(new LoginPassportPresenter());
        login.passportLogin("player02", "secret2", null, null, null, null);
        String first = (String) next("onSuccess")[2];
        // A second login with the mobile number gives a newer auth code, and the first one stops
        // working.
        login.passportLogin("13800000002", "secret2", null, null, null, null);
        String latest = (String) next("onSuccess")[2];

        AccountSwitchPresenter presenter = attach(new AccountSwitchPresenter());
        presenter.autoLoginAuth(first, null, null);
        // The replaced code gets 401 through the three-argument overload, and its extra carries
        // the account's phone number.
        Object[] call = next("onFailure3");
        assertEquals(401, call[1]);
        assertEquals("13800000002", ((JSONObject) call[3]).getString("phonenum"));
        presenter.autoLoginAuth("unknown", null, null);
        // A code the server has never issued also gets 401, but through the plain two-argument
        // onFailure.
        assertEquals(401, next("onFailure")[1]);
        presenter.autoLoginAuth(latest, null, null);
        call = next("onAutoLoginSuccess");
        assertEquals("player02", account(call).getString("view_name"));
        // A successful auto-login hands back a new code instead of the one it was given.
        assertNotEquals(latest, call[2]);
    }

    @Test
    public void mobileQueryAndLoginByCode() throws Exception {
        LoginMobilePresenter query = attach(new LoginMobilePresenter());
        // An unknown number gives a null json and an empty account array.
        query.queryLoginAccount("13800000003", null, null);
        Object[] call = next("LoginQuerySuccess");
        assertNull(call[1]);
        assertEquals(0, ((JSONArray) call[2]).length());

        LoginRegisterPresenter presenter = attach(new LoginRegisterPresenter());
        presenter.getVerifierCode("13800000003", GiantConsts.SmsType.GIANT_SMS_REGISTER);
        // After sending a code, the send button stays locked for lock_time seconds.
        assertEquals(60, ((JSONObject) next("onSuccess")[1]).getInt("lock_time"));
        presenter.mobileRegister("13800000003", "0", null, null);
        // A wrong code is refused with 10400.
        assertEquals("验证码错误(10400)", next("onFailure")[2]);
        // smsCode returns the code the server sent to that number.
        presenter.mobileRegister("13800000003", server.smsCode("13800000003"), null, null);
        assertEquals(2, account(next("onRegisterSuccess")).getInt("type"));
        query.queryLoginAccount("13800000003", null, null);
        // After registering, the query lists the new account under its number.
        assertEquals("13800000003", ((JSONArray) next("LoginQuerySuccess")[2]).getJSONObject(0).getString("mobile"));

        // screens without a captcha callback get the captcha demand as a failure
        server.addPassport("player03", "secret3", null);
        // The wrong password first, so the next login with the right one needs a captcha.
        presenter.passportLogin("player03", "wrong3", null, null, null, null);
        next("onFailure");
        presenter.passportLogin("player03", "secret3", null, null, null, null);
        assertEquals("请输入图片验证码(10403)", next("onFailure")[2]);
    }

    @Test
    public void guestBindsPhoneThenChangesItAndBindsPassport() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LoginGuestPresenter guestLogin = attach(new LoginGuestPresenter());
        // An empty account name makes the server create a new guest.
        guestLogin.guestLogin(activity, "", null, null);
        JSONObject guest = account(next("onGuestSuccess"));
        assertEquals(0, guest.getInt("type"));
        // Logging in again with the guest's account name returns the same uid.
        guestLogin.guestLogin(activity, guest.getString("account"), null, null);
        Object[] call = next("onGuestSuccess");
        String uid = guest.getString("uid");
        assertEquals(uid, account(call).getString("uid"));
        String auth = (String) call[2];

        BindPhonePresenter presenter = attach(new BindPhonePresenter());
        presenter.getVerifierCode("13800000004", GiantConsts.SmsType.GIANT_SMS_BIND_MOBILE);
        next("onSendSuccess");
        // Binding a phone to the guest turns it into a mobile account.
        presenter.bindPhone("13800000004", server.smsCode("13800000004"), uid, auth);
        call = next("onBindSuccess");
        assertEquals(2, account(call).getInt("type"));
        // The bind returns a new auth code, and the later calls use it.
        auth = (String) call[2];
        // Changing the number starts with a code sent to the number already bound.
        presenter.getVerifierCodeByPhone(GiantConsts.SmsTypePhone.GIANT_SMS_CHANGE_MOBILE, uid, auth);
        next("onBindCodeSuccess");
        // That code is traded for change_mobile_key, which the final change call has to include.
        presenter.getMobileKeys(server.smsCode("13800000004"), uid, auth);
        String key = ((JSONObject) next("onMobileKeysSuccess")[1]).getString("change_mobile_key");
        // The new number gets its own code before the change.
        presenter.getVerifierCode("13800000005", GiantConsts.SmsType.GIANT_SMS_BIND_MOBILE);
        next("onSendSuccess");
        presenter.changeBindPhone(key, "13800000005", server.smsCode("13800000005"), uid, auth);
        assertEquals("13800000005", account(next("onChangesBindSuccess")).getString("mobile"));

        // A null account name also creates a new guest, and its uid and code are used for the
        // passport bind.
        guestLogin.guestLogin(activity, null, null, null);
        call = next("onGuestSuccess");
        // Binding a passport name and password turns the guest into a passport account.
        presenter.bindGiantAccount("player04", "secret4", null, null, account(call).getString("uid"), (String) call[2]);
        call = next("onBindSuccess");
        assertEquals("player04", account(call).getString("account"));
        assertEquals(1, account(call).getInt("type"));
    }

    @Test
    public void unreachableServerIsANetError() throws Exception {
        // Nothing listens on port 1 of localhost, so the connection is refused.
        RetrofitManager.BASE_HOST_URL = "http://127.0.0.1:1/v2/";
        attach(new LoginMobilePresenter()).queryLoginAccount("13800000006", null, null);
        next("onNetError");
        attach(new AccountSwitchPresenter()).autoLoginAuth("a1", null, null);
        // Both presenters report the refused connection through onNetError, not through onFailure.
        next("onNetError");
    }
}
