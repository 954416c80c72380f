/*
 * Drives the SDK's login flows end to end under Robolectric. Each test starts a login through
 * IZTLibBase, clicks through the SDK's screens by resource id name, and asserts on the numbered
 * messages returned by message(n), reading element 0 as an error code and the JSON part for accid,
 * account, token and type. The inherited server helper holds passports, SMS codes and the captcha
 * answer, so tests add passports to it before a screen queries them. The private helpers chain
 * these steps: login starts a flow, started and next take the activity launched next, type and
 * click fill and press views, and elsewhere posts straight to the server so a stored login goes
 * stale.
 */
package com.valrovo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.gamesdk.SdkTestBase;
import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantConsts.Url;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.ui.AccountLoginSwitchActivity;
import com.galbevel.gamesdk.ui.AccountMobileActivity;
import com.galbevel.gamesdk.ui.AccountMobileRegisterActivity;
import com.galbevel.gamesdk.ui.AccountSwitchActivity;
import com.galbevel.gamesdk.ui.AccountVerificationActivity;
import com.galbevel.gamesdk.ui.LoginPassportActivity;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.gamesdk.ui.ProgressActivity;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends SdkTestBase {

    /**
     * Runs before every test, so each test begins after init has delivered message 8 with error
     * code 0; a failing init fails every test here.
     */
    @Before
    public void initEndsInMessageEight() throws Exception {
        assertEquals(0, message(8)[0]);
    }

    @Test
    public void guestLoginEndsInMessageOneCarryingTheAccount() throws Exception {
        Object[] login = guest();
        assertEquals(0, login[0]);
        assertEquals("10001", accid(login));
        // The guest account name is "guest" plus the uid, so uid 10001 gives guest10001.
        assertEquals("guest10001", json(login).getString("account"));
        // The token given to the game must match the one IZTLibBase keeps in its user info.
        assertEquals(IZTLibBase.getUserInfo().get("token"), json(login).getString("token"));
        assertFalse(json(login).getString("token").isEmpty());
        // Type 0 marks a guest login; the phone register test expects 2 for an account made by
        // phone.
        assertEquals(0, json(login).getInt("type"));
    }

    @Test
    public void loginEntryByStoredAccountCount() throws Exception {
        guest(); // no account: the first login screen
        // With the one stored guest account and auto login on, the entry is the progress screen,
        // which logs the guest back in and sends message 1.
        login(true);
        started(game, ProgressActivity.class);
        assertEquals("10001", accid(message(1)));
        passportFromPicker(); // one account without auto login: the picker
        login(true);
        // With two stored accounts, even an auto login opens the picker instead of the progress
        // screen.
        started(game, AccountSwitchActivity.class);
    }

    @Test
    public void staleGuestAutoLoginGoesBackToThePicker() throws Exception {
        guest();
        // Logging guest10001 in again on the server makes the auth code stored by guest() stale
        // before the auto login below uses it.
        elsewhere(Url.REQ_URL_POST_GUEST_LOGIN, "account", "guest10001");
        login(true);
        ProgressActivity progress = started(game, ProgressActivity.class);
        // A refused auto login hands over to the picker and finishes the progress screen without
        // sending any message to the game.
        next(progress, AccountSwitchActivity.class);
        assertTrue(progress.isFinishing());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void passportLoginRefusesBadInputThenLogsIn() throws Exception {
        LoginPassportActivity p = passportScreen();
        // The first three inputs are each refused on the screen with a toast: an empty account, an
        // empty password, then a four-character account.
        passport(p, "", "secret1");
        toast(p, "toast_input_account");
        passport(p, "player1", "");
        toast(p, "hint_input_password");
        passport(p, "play", "secret1");
        toast(p, "giant_account_password_error");
        // An unknown account reaches the server and comes back as message 1 with error code -1,
        // plus the server's toast text.
        passport(p, "nobody1", "secret1");
        assertEquals(-1, message(1)[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("账号或密码错误"));
        passport(p, "player1", "secret1");
        assertEquals("10001", accid(message(1)));
        assertTrue(p.isFinishing());
    }

    @Test
    public void captchaDialogAfterWrongPassword() throws Exception {
        LoginPassportActivity p = passportScreen();
        // One wrong password is enough for the next attempt to be asked for a captcha, even with
        // the right password.
        passport(p, "player1", "wrong12");
        assertEquals(-1, message(1)[0]);
        passport(p, "player1", "secret1");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiantCaptchaDialog);
        Dialog captcha = ShadowDialog.getLatestDialog();
        View image = captcha.findViewById(ResourceUtil.getId(p, "img_captcha"));
        // The captcha image loads asynchronously, so wait for it before typing the answer taken
        // from the server helper.
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        ((EditText) captcha.findViewById(ResourceUtil.getId(p, "et_card"))).setText(server.captchaAnswer());
        click(captcha, "btn_finish");
        assertEquals("10001", accid(message(1)));
    }

    @Test
    public void phoneQueryThenRegisterBySmsOrLoginBySmsOrPassword() throws Exception {
        // Without auto login and with no stored account, the first login screen opens, and an
        // unknown number leads to the register screen.
        login(false);
        AccountMobileRegisterActivity register = phone(started(game, MainGiantActivity.class), "13800000001",
                AccountMobileRegisterActivity.class);
        type(register, "ed_account_register_captcha", sms(register, "13800000001"));
        click(register, "tv_register_account");
        Object[] registered = message(1);
        assertEquals(2, json(registered).getInt("type"));

        login(false);
        AccountLoginSwitchActivity bySms = phone(started(game, AccountSwitchActivity.class), "13800000001",
                AccountLoginSwitchActivity.class);
        // Switches this screen from password login to SMS code login before the code is sent.
        click(bySms, "tv_login_verification");
        type(bySms, "ed_login_captcha", sms(bySms, "13800000001"));
        click(bySms, "tv_login_btn");
        // Logging in by SMS must reach the same account that the registration created.
        assertEquals(accid(registered), accid(message(1)));

        // addPassport returns the new passport's uid and binds it to the number, so the phone
        // query finds it and opens the login screen.
        String player = server.addPassport("player1", "secret1", "13900000002");
        login(false);
        AccountLoginSwitchActivity byPassword = phone(started(game, AccountSwitchActivity.class), "13900000002",
                AccountLoginSwitchActivity.class);
        type(byPassword, "et_login_password", "secret1");
        click(byPassword, "tv_login_btn");
        assertEquals(player, accid(message(1)));
    }

    @Test
    public void phoneQueryAnsweredWithAnObject() throws Exception {
        // A local server takes the SDK's host: a 204 with no body sends the query to register, and
        // a bare object with single quotes and unquoted keys must still be parsed into the login
        // screen's account extra.
        try (MockWebServer answers = new MockWebServer()) {
            answers.enqueue(new MockResponse().setResponseCode(204));
            answers.enqueue(new MockResponse().setBody("{uid:'10001',account:'player1',type:2}"));
            RetrofitManager.BASE_HOST_URL = answers.url("/v2/").toString();
            login(false);
            MainGiantActivity main = started(game, MainGiantActivity.class);
            phone(main, "13800000001", AccountMobileRegisterActivity.class);
            AccountLoginSwitchActivity s = phone(main, "13800000001", AccountLoginSwitchActivity.class);
            assertEquals("player1", s.getIntent().getStringExtra("account"));
        }
    }

    @Test
    public void pickerWithoutTheStoredAccountShowsACachedOneAndQuickLoginWithNoneEnds() throws Exception {
        guest();
        // Pointing the stored uid at 10009, which no stored account has, makes the picker fall
        // back to a cached account.
        ZTSharedPrefs.putPair(game, GiantConsts.UserInfo.GIANT_USER_UID, "10009");
        login(false);
        AccountSwitchActivity picker = started(game, AccountSwitchActivity.class);
        ListView rows = rows(picker);
        ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(1).performClick();
        started(picker, MainGiantActivity.class);
        // A fresh picker with no accounts at all: pressing quick login leaves no dialog showing.
        click(Robolectric.buildActivity(AccountSwitchActivity.class).setup().get(), "tv_login");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountPickerPicksQuickLogsInAndDeletesToTheLast() throws Exception {
        guest();
        passportFromPicker();
        login(true);
        AccountSwitchActivity picker = started(game, AccountSwitchActivity.class);
        // The latest login, player1, is the account preselected.
        assertEquals("player1", ((TextView) view(picker, "tv_downlist_account")).getText().toString());
        // Row 1 holds the older guest account.
        rows(picker).performItemClick(null, 1, 1);
        assertEquals("guest10001", ((TextView) view(picker, "tv_downlist_account")).getText().toString());
        click(picker, "tv_login");
        assertEquals("10001", accid(message(1)));

        // Logging player1 in elsewhere makes its stored code stale, so quick login moves on to
        // verification.
        elsewhere(Url.REQ_URL_POST_PASSPORT_LOGIN, "account", "player1", "password", "secret1");
        rows(picker).performItemClick(null, 0, 0);
        click(picker, "tv_login");
        next(picker, AccountVerificationActivity.class);

        // Deleting row 0 twice removes both stored accounts, after which the picker falls back to
        // the first login screen.
        for (int i = 0; i < 2; i++) {
            ListView rows = rows(picker);
            ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(1).performClick();
        }
        assertEquals(0, GiantUtil.getAccountCount(game));
        started(picker, MainGiantActivity.class);
    }

    @Test
    public void scanCodeLoginEndsInMessage25() throws Exception {
        guest();
        // A scan code login runs through the same picker, but the result arrives as message 25
        // instead of 1.
        IZTLibBase.getInstance().scanCodeLogin();
        click(started(game, AccountSwitchActivity.class), "tv_login");
        assertEquals("10001", accid(message(25)));
    }

    @Test
    public void rejectedConversionIsMessageOneWithErrcodeMinusOne() throws Exception {
        login(true);
        MainGiantActivity main = started(game, MainGiantActivity.class);
        // An account with a token the server never issued: onLoginComplete turns it into message 1
        // with error code -1 and leaves the first login screen open.
        AccountBean forged = new AccountBean("10001", "guest10001", null, 0, "guest10001", null);
        forged.setToken("forged");
        GiantSdkApi.getInstance().onLoginComplete(main, 0, forged);
        assertEquals(-1, message(1)[0]);
        assertFalse(main.isFinishing());
    }

    /**
     * Uses fixed server arguments; auto is passed as the auto login flag.
     */
    private static void login(boolean auto) {
        IZTLibBase.getInstance().loginQuadaNia("s1", "server", auto);
    }

    /**
     * Needs no stored account, so that login(true) opens the first login screen; ll_phone_login
     * there opens a dialog whose tv_start finishes the guest login, and the resulting message 1 is
     * returned.
     */
    private Object[] guest() throws Exception {
        login(true);
        click(started(game, MainGiantActivity.class), "ll_phone_login");
        click(ShadowDialog.getLatestDialog(), "tv_start");
        return message(1);
    }

    /** With one stored account, opens the picker and logs player1 in by passport. */
    private void passportFromPicker() throws Exception {
        server.addPassport("player1", "secret1", null);
        login(false);
        AccountSwitchActivity picker = started(game, AccountSwitchActivity.class);
        click(picker, "ll_passport_login");
        passport(started(picker, LoginPassportActivity.class), "player1", "secret1");
        assertEquals(0, message(1)[0]);
    }

    /** With player1 (uid 10001) on the server only, the passport screen from the first login screen. */
    private LoginPassportActivity passportScreen() throws Exception {
        server.addPassport("player1", "secret1", null);
        login(false);
        MainGiantActivity main = started(game, MainGiantActivity.class);
        click(main, "ll_passport_login");
        return started(main, LoginPassportActivity.class);
    }

    private static void passport(LoginPassportActivity p, String account, String password) throws Exception {
        // Fills both fields before clicking, so the screen's checks see the pair together.
        type(p, "et_passport", account, "et_input_password", password);
        click(p, "tv_login");
    }

    /** From a login screen, queries the number and returns the screen that follows. */
    private static <T extends Activity> T phone(Activity from, String mobile, Class<T> type) throws Exception {
        // The first login screen and the picker place the phone query behind different ids.
        click(from, from instanceof MainGiantActivity ? "main_guest_login_tv" : "ll_phone_login");
        AccountMobileActivity query = started(from, AccountMobileActivity.class);
        type(query, "et_phone_number", mobile);
        click(query, "tv_mobile_next");
        // The screen that follows depends on the server's answer for the number, so the caller
        // names the expected type.
        return next(query, type);
    }

    /** Sends the SMS code from the screen and returns it. */
    private String sms(Activity screen, String mobile) throws Exception {
        click(screen, "tv_account_send");
        // The code appears on the server helper only after the send request is handled, so poll
        // for it.
        waitFor(() -> server.smsCode(mobile) != null);
        return server.smsCode(mobile);
    }

    private static ListView rows(AccountSwitchActivity picker) throws Exception {
        click(picker, "tv_downlist_account");
        // The account list opens in a popup, whose content view is the ListView.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String accid(Object[] message) throws Exception {
        return json(message).getString("accid");
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // A start that follows a network answer arrives later, so poll until one is queued before
        // taking it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from, type);
    }

    private static void type(Activity screen, String... idAndText) {
        // Arguments come in pairs of view id then text; an odd count throws
        // ArrayIndexOutOfBoundsException on the last id.
        for (int i = 0; i < idAndText.length; i += 2) {
            ((EditText) view(screen, idAndText[i])).setText(idAndText[i + 1]);
        }
    }

    private static void toast(Activity screen, String stringName) {
        // Compares with the screen's string resource looked up by name, so the check follows the
        // resource text.
        assertEquals(screen.getString(ResourceUtil.getStringId(screen, stringName)), ShadowToast.getTextOfLatestToast());
    }

    /** Another device logs the account in, so the auth code stored here goes stale. */
    private void elsewhere(String path, String... form) throws Exception {
        // Builds the form from name and value pairs in the same order as type's arguments.
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // Posts on the same /v2/ path the SDK uses and closes the response unread, since only the
        // server's change of state matters.
        new OkHttpClient().newCall(new Request.Builder().url(server.url("/v2/" + path)).post(body.build()).build())
                .execute().close();
    }
}
