/*
 * Walks IZTLibBase's account and pay flows end to end under Robolectric on top of SdkTestBase,
 * which provides the game activity, the test server, the messages list and helpers such as
 * message, started, click and waitFor. Tests drive real screens by typing into and clicking views
 * looked up by resource name, then check what the game was told through message(n), whose first
 * element is the errcode. guest, passport, passportScreen, center, bind and pay chain those steps
 * into journeys that many tests reuse. The @Before step consumes message 8, which must carry
 * errcode 0, before any test begins.
 */
package com.valrovo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galbevel.gamesdk.SdkTestBase;
import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantJsObject;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.gamesdk.ui.AccountBindActivity;
import com.galbevel.gamesdk.ui.AccountManagerActivity;
import com.galbevel.gamesdk.ui.AccountMobileActivity;
import com.galbevel.gamesdk.ui.AccountMobileRegisterActivity;
import com.galbevel.gamesdk.ui.AccountSwitchActivity;
import com.galbevel.gamesdk.ui.GiantWebviewActivity;
import com.galbevel.gamesdk.ui.LoginPassportActivity;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.gamesdk.view.TermsWebviewDialog;
import com.galbevel.giantmobile.wxapi.WXPayEntryActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.websdk.payment.ui.WebPayActivity;
import com.quadania.websdk.payment.util.ReflectUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends SdkTestBase {
    /**
     * Lenient single-quoted JSON that org.json accepts; the bad-order test drops pid from it.
     */
    private static final String ORDER = "{appid:'app1',pid:'p1',timestamp:'170',notify:'https://n.example.com/cb',uid:'u1',"
            + "fee:'6.00',order3rd:'ord42',viewtype:1,v:'1.0',sign:'sig'}";
    private IZTLibBase lib;

    @Before
    public void inited() throws Exception {
        // Taking message 8 first keeps it out of what each test then checks, which the
        // empty-messages assertions rely on.
        assertEquals(0, message(8)[0]);
        lib = IZTLibBase.getInstance();
    }

    @Test
    public void switchAccountSendsSevenAndLogsInAgainOnTheSwitchScreen() throws Exception {
        // Before any login, switching starts no screen; after a guest login it sends message 7
        // with errcode 0, logs out and opens the switch screen listing the stored guest account.
        lib.switchAccountQuadaNia();
        assertNull(shadowOf(game).getNextStartedActivity());
        guest();
        lib.switchAccountQuadaNia();
        assertEquals(0, message(7)[0]);
        assertFalse(lib.isLogined());
        AccountSwitchActivity sw = started(game, AccountSwitchActivity.class);
        assertEquals("guest10001", text(sw, "tv_downlist_account"));
        // Logging in again from that screen reports message 1 for the same accid and closes it.
        click(sw, "tv_login");
        assertEquals("10001", ok(1).getString("accid"));
        assertTrue(sw.isFinishing());
    }

    @Test
    public void logoutKeepsUserCenterAndSwitchClosed() throws Exception {
        guest();
        center();
        // After logout, user center and account switch do nothing: even after idling, no screen
        // starts and no message is sent.
        lib.logoutQuadania();
        assertEquals(0, message(7)[0]);
        assertFalse(lib.isLogined());
        lib.enterCenterQuadaNia();
        lib.switchAccountQuadaNia();
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void userCenterShowsTheBlocksOfEachLevel() throws Exception {
        guest();
        AccountManagerActivity m = center();
        assertEquals("guest10001", text(m, "acc_tv_account"));
        // A guest sees only the bind-account block; after a phone is bound it is replaced by the
        // change-binding and real-name blocks.
        assertEquals("acc_lay_binding_account", shown(m));
        click(m, "acc_btn_binding_account_lay");
        bind(m, started(m, AccountBindActivity.class), "13700000001");
        assertEquals("acc_lay_replace_binding acc_lay_real_name", shown(m));
        // Logging out from the center sends message 7 and opens the switch screen, from which the
        // passport login continues.
        click(m, "acc_btn_logout_lay");
        assertEquals(0, message(7)[0]);
        passport(started(m, AccountSwitchActivity.class));
        m = center();
        // A passport account without a phone sees the bind-phone and real-name blocks instead, and
        // switching from the center again sends message 7.
        assertEquals("acc_lay_binding_phone acc_lay_real_name", shown(m));
        assertEquals(View.VISIBLE, view(m, "acc_btn_binding_phone_lay").getVisibility());
        click(m, "acc_btn_switch_account_tv");
        assertEquals(0, message(7)[0]);
        started(m, AccountSwitchActivity.class);
    }

    @Test
    public void passportBindsPhoneThenChangesIt() throws Exception {
        passport(main());
        AccountManagerActivity m = center();
        click(m, "acc_btn_binding_phone_lay");
        AccountBindActivity b = started(m, AccountBindActivity.class);
        // A seven-digit number is refused with the phone-error toast, and a valid number without a
        // captcha is refused at finish.
        type(b, "ed_mobile", "1390000");
        click(b, "tv_recycle_send");
        assertEquals(string("toast_input_phone_error"), ShadowToast.getTextOfLatestToast());
        type(b, "ed_mobile", "13900000001");
        click(b, "btn_finish");
        assertEquals(string("captcha_valid_failure_empty"), ShadowToast.getTextOfLatestToast());
        bind(m, b, "13900000001");
        assertEquals(string("text_bind_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(m, "acc_btn_binding_phone_lay2").getVisibility());
        // Changing the number first proves the old one: its SMS code is typed and, after next, the
        // rel_bind section appears for entering the new number.
        click(m, "acc_btn_binding_phone_lay2");
        AccountBindActivity c = started(m, AccountBindActivity.class);
        click(c, "tv_origin_send");
        waitFor(() -> server.smsCode("13900000001") != null);
        type(c, "ed_change_captcha", server.smsCode("13900000001"));
        click(c, "btn_next");
        waitFor(() -> view(c, "rel_bind").getVisibility() == View.VISIBLE);
        bind(m, c, "13900000002");
        assertEquals(string("text_bind_update_success"), ShadowToast.getTextOfLatestToast());
        // The new number replaces the old one in shared prefs.
        assertEquals("13900000002", ZTSharedPrefs.getString(game, GiantConsts.UserInfo.GIANT_USER_MOBILE));
    }

    @Test
    public void guestBindsPassportAndGetsMessage33() throws Exception {
        guest();
        AccountManagerActivity m = center();
        click(m, "acc_btn_logout_lay_2");
        AccountBindActivity b = started(m, AccountBindActivity.class);
        // The account play is refused with the account-password error toast, while player02 binds.
        type(b, "et_account", "play");
        type(b, "et_input_password", "secret2");
        click(b, "btn_finish1");
        assertEquals(string("giant_account_password_error"), ShadowToast.getTextOfLatestToast());
        type(b, "et_account", "player02");
        click(b, "btn_finish1");
        // Binding reports message 33 carrying the guest's accid and the new account, closes the
        // screen and stores level 1.
        JSONObject bound = ok(33);
        assertEquals("10001", bound.getString("accid"));
        assertEquals("player02", bound.getString("account"));
        assertTrue(b.isFinishing());
        assertEquals(1, ZTSharedPrefs.getInt(game, GiantConsts.UserInfo.GIANT_USER_LEVEL));
    }

    @Test
    public void forgotPasswordPageLoadsItsUrlAndClosesFromThePage() throws Exception {
        LoginPassportActivity p = passportScreen(main());
        click(p, "tv_forget_password");
        GiantWebviewActivity w = started(p, GiantWebviewActivity.class);
        // The URL is the forget-password prefix followed by the account and source=game1.
        assertEquals(GiantConsts.WebViewUrl.URL_FORGET_PASSWORD + "player01&source=game1", shadowOf(web(w)).getLastLoadedUrl());
        // closePage is the JavaScript bridge method; calling it directly finishes the activity as
        // the page would.
        page(w).closePage();
        assertTrue(w.isFinishing());
    }

    @Test
    public void realNameAuthPageReauthenticatesWithMessage34() throws Exception {
        guest();
        lib.realNameAuth();
        GiantWebviewActivity w = started(game, GiantWebviewActivity.class);
        String url = shadowOf(web(w)).getLastLoadedUrl();
        // The page is served by the test server, and an Authentication cookie holding a
        // 36-character value of hex digits and dashes is set for the server's /v2/ path.
        assertTrue(url, url.startsWith(server.url("/v2/idcard/authentication?_")));
        assertTrue(CookieManager.getInstance().getCookie(server.url("/v2/")).matches("Authentication=[-0-9a-f]{36}"));
        // The first realNameSuccess reports message 34 for the accid and closes the page.
        page(w).realNameSuccess();
        assertEquals("10001", ok(34).getString("accid"));
        assertTrue(w.isFinishing());
        page(w).realNameSuccess(); // that auth code is spent now: 401
        assertEquals(-1, message(34)[0]);
        // A server that answers with this body still yields -1; try-with-resources shuts it down
        // after the check.
        try (MockWebServer refusing = new MockWebServer()) {
            refusing.enqueue(new MockResponse().setBody("{account:{uid:'10001'},channel_info:{code:1,entity:{openid:'10001'}}}"));
            RetrofitManager.BASE_HOST_URL = refusing.url("/v2/").toString();
            page(w).realNameSuccess();
            assertEquals(-1, message(34)[0]);
        }
    }

    @Test
    public void termsDialogShowsTheLicenseAndRegisteringNeedsTheAgreement() throws Exception {
        MainGiantActivity main = main();
        click(main, "main_guest_login_tv");
        AccountMobileActivity a = started(main, AccountMobileActivity.class);
        type(a, "et_phone_number", "13700000001");
        click(a, "tv_mobile_next");
        // Sending the phone number is asynchronous, so waitFor polls until the register screen has
        // been started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        AccountMobileRegisterActivity r = started(a, AccountMobileRegisterActivity.class);
        // Both links open the same titled dialog showing the license page, and each closes through
        // its own back control.
        for (String link : new String[]{"tv_service", "tv_privacy"}) {
            click(r, link);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof TermsWebviewDialog && d.isShowing());
            assertEquals("服务条款与隐私政策", ((TextView) d.findViewById(ResourceUtil.getId(r, "webview_title"))).getText().toString());
            WebView web = (WebView) ((ViewGroup) d.findViewById(ResourceUtil.getId(r, "webview_content"))).getChildAt(0);
            assertEquals(GiantConsts.WebViewUrl.URL_LICENSE, shadowOf(web).getLastLoadedUrl());
            click(d, link.equals("tv_service") ? "webview_back" : "iv_back");
            assertFalse(d.isShowing());
        }
        // Tapping img_agree_disagree withdraws the agreement, so registering shows the agreement
        // toast and no message reaches the game.
        click(r, "img_agree_disagree");
        type(r, "ed_account_register_captcha", "123456");
        click(r, "tv_register_account");
        assertEquals(string("text_agree"), ShadowToast.getTextOfLatestToast());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void offlineLoginNeedsAStoredAccount() throws Exception {
        // Offline login fails with -1 until a guest login has stored an account, then reports
        // message 32 for it.
        lib.offlineLogin();
        assertEquals(-1, message(32)[0]);
        guest();
        lib.offlineLogin();
        assertEquals("10001", ok(32).getString("accid"));
    }

    @Test
    public void floatingButtonFollowsTheGameAndOpensUserCenter() throws Exception {
        guest();
        lib.toolBarQuadaNia();
        // The floating button is reached through ZTGiantFab's private fab field.
        Field f = ZTGiantFab.class.getDeclaredField("fab");
        f.setAccessible(true);
        View fab = (View) f.get(ZTGiantFab.getInstance());
        // It sits on the game's decor view, hides on pause, shows on resume and opens the user
        // center when clicked.
        assertSame(game.getWindow().getDecorView(), fab.getParent());
        lib.onPauseQuadaNia();
        assertEquals(View.GONE, fab.getVisibility());
        lib.onResumeQuadaNia();
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        started(game, AccountManagerActivity.class);
        // hideToolBar detaches it; showing it again attaches the current fab view, which
        // destroyQuadaNia detaches in turn.
        lib.hideToolBar();
        assertNull(fab.getParent());
        lib.toolBarQuadaNia();
        View again = (View) f.get(ZTGiantFab.getInstance());
        assertSame(game.getWindow().getDecorView(), again.getParent());
        lib.destroyQuadaNia();
        assertNull(again.getParent());
        // isShowFloating is static, so it is reset for later tests.
        setStatic(GiantSdkApi.class, "isShowFloating", false);
    }

    @Test
    public void loginUserInfoIsEmptyUntilLogin() throws Exception {
        // Before login the accid is null; afterwards each field mirrors the guest login's message
        // 1 JSON, with channel 1.
        assertNull(lib.getLoginUserInfo().getAccid());
        JSONObject login = guest();
        GiantUserInfo info = lib.getLoginUserInfo();
        assertEquals("10001", info.getAccid());
        assertEquals("1", info.getChannel());
        assertEquals(login.getString("token"), info.getToken());
        assertEquals(login.getString("sign"), info.getSign());
        assertEquals(login.getJSONObject("entity").toString(), info.getEntity());
    }

    @Test
    public void payOpensThePageAndUnpaidOrBadOrdersGiveMinusOne() throws Exception {
        ZTPayInfo bad = new ZTPayInfo();
        // Without pid the order is refused with -1 and no page opens.
        bad.setExtra(ORDER.replace("pid:'p1',", ""));
        lib.payQuadaNia(bad);
        assertEquals(-1, message(3)[0]);
        assertNull(shadowOf(game).getNextStartedActivity());
        WebPayActivity page = pay().get();
        assertTrue(shadowOf(webPay(page)).getLastLoadedUrl().contains("&fee=6.00&order3rd=ord42&viewtype=1&"));
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wx);
        // An installed wxpay app and a decodable payload lead to WXPayEntryActivity, whose unpaid
        // answer is reported as -1.
        link(page, "gsdkweb://pay?schemename=wxpay&wxstr="
                + b64("appid=wx1&partnerid=p&prepayid=pp&noncestr=n&timestamp=1&package=Sign=WXPay&sign=s"));
        Intent answer = shadowOf(page).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals(-1, message(3)[0]);
    }

    @Test
    public void payResultsMapToErrcodes() throws Exception {
        // PayTask.resultStatus is static: 9000 maps to errcode 0, and finally puts back 6001 for
        // the tests that follow.
        PayTask.resultStatus = "9000";
        try {
            WebPayActivity page = pay().get();
            link(page, "gsdkweb://pay?schemename=alipay.dut&alipaystr=" + b64("app_id=1&biz_content={}&sign=x"));
            assertEquals(0, message(3)[0]);
        } finally {
            PayTask.resultStatus = "6001";
        }
        ActivityController<WebPayActivity> page = pay();
        // Returning to the page after a weixin link maps to errcode 3.
        link(page.get(), "weixin://wap/pay?prepayid=1");
        page.pause().resume();
        assertEquals(3, message(3)[0]);
    }

    /** Guest login from the first login screen; returns message 1. */
    private JSONObject guest() throws Exception {
        MainGiantActivity main = main();
        click(main, "ll_phone_login");
        // The phone-login entry opens a dialog whose tv_start finishes the guest login.
        click(ShadowDialog.getLatestDialog(), "tv_start");
        return ok(1);
    }

    /** The game's next message, which must be {@code what} with errcode 0; returns its JSON. */
    private JSONObject ok(int what) throws Exception {
        Object[] m = message(what);
        assertEquals(0, m[0]);
        return json(m);
    }

    /**
     * Starts login and returns the first login screen it opens.
     */
    private MainGiantActivity main() throws Exception {
        lib.loginQuadaNia("s1", "server", true);
        return started(game, MainGiantActivity.class);
    }

    /** Passport login (player01, no phone) from a screen with ll_passport_login. */
    private void passport(Activity from) throws Exception {
        // Registers player01 with password secret1 and no phone on the test server before logging
        // in.
        server.addPassport("player01", "secret1", null);
        LoginPassportActivity p = passportScreen(from);
        type(p, "et_input_password", "secret1");
        click(p, "tv_login");
        assertEquals(1, ok(1).getInt("type"));
    }

    /**
     * Opens the passport screen from any activity that has ll_passport_login and fills in
     * player01, leaving the password to the caller.
     */
    private static LoginPassportActivity passportScreen(Activity from) throws Exception {
        click(from, "ll_passport_login");
        LoginPassportActivity p = started(from, LoginPassportActivity.class);
        type(p, "et_passport", "player01");
        return p;
    }

    private AccountManagerActivity center() throws Exception {
        lib.enterCenterQuadaNia();
        return started(game, AccountManagerActivity.class);
    }

    /** Binds the new phone with the SMS code the server sent, and hands the result back to the user center. */
    private void bind(Activity center, AccountBindActivity b, String mobile) throws Exception {
        type(b, "ed_mobile", mobile);
        // Sending is asynchronous, so the code is typed only once the test server holds one for
        // this number, and the result is read only after the screen finishes.
        click(b, "tv_recycle_send");
        waitFor(() -> server.smsCode(mobile) != null);
        type(b, "et_captcha", server.smsCode(mobile));
        click(b, "btn_finish");
        waitFor(b::isFinishing);
        // The bind screen's result is handed to the center by hand through the shadow, so the
        // center can react to it.
        shadowOf(center).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), null);
    }

    /** The user center's optional blocks that are shown. */
    private static String shown(Activity m) {
        // Joins the visible ids with single spaces in a fixed order; for example, with the
        // bind-phone and real-name blocks shown it gives acc_lay_binding_phone acc_lay_real_name,
        // and with none shown it gives an empty string.
        StringBuilder s = new StringBuilder();
        for (String id : new String[]{"acc_lay_binding_account", "acc_lay_binding_phone", "acc_lay_replace_binding", "acc_lay_real_name"}) {
            if (view(m, id).getVisibility() == View.VISIBLE) {
                s.append(' ').append(id);
            }
        }
        return s.toString().trim();
    }

    /**
     * Pays with the full ORDER and returns the started page already set up; fails unless
     * WebPayActivity was started.
     */
    private ActivityController<WebPayActivity> pay() throws Exception {
        ZTPayInfo info = new ZTPayInfo();
        info.setExtra(ORDER);
        lib.payQuadaNia(info);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebPayActivity.class, intent).setup();
    }

    private static WebView webPay(Activity page) {
        return page.findViewById(ReflectUtils.getId(page, "gsdkweb_webview"));
    }

    /** The pay page navigating to a link. */
    private static void link(Activity page, String url) {
        // Asserts the page's client takes the link over rather than letting the WebView load it.
        assertTrue(shadowOf(webPay(page)).getWebViewClient().shouldOverrideUrlLoading(webPay(page), url));
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    private static WebView web(Activity w) {
        // The page's WebView is read as the first child of webview_content_ac.
        return (WebView) ((ViewGroup) view(w, "webview_content_ac")).getChildAt(0);
    }

    /**
     * Returns the bridge registered as forgetpwJsObject, through which tests act as the page; both
     * the forget-password and real-name pages use it.
     */
    private static GiantJsObject page(Activity w) {
        GiantJsObject js = (GiantJsObject) shadowOf(web(w)).getJavascriptInterface("forgetpwJsObject");
        assertNotNull(js);
        return js;
    }

    private static void type(Activity a, String id, String s) {
        ((TextView) view(a, id)).setText(s);
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * Looks the resource up by name against the game, so expected toasts follow the app's own
     * strings.
     */
    private String string(String name) {
        return game.getString(ResourceUtil.getStringId(game, name));
    }
}
