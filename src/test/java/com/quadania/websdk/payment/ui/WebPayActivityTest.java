/*
 * Exercises the web payment page under Robolectric: SDKLibPlatform.pay starts WebPayActivity from
 * a plain game activity, the page loads a URL built from the order, and the links it would
 * navigate to are handed straight to its WebViewClient. The pay callback appends each status to
 * statuses and order3rd:exceptionMsg to msgs, which is how the tests read what the game is told.
 * setUp clears the GammPayFactory singleton and initialises the SDK on a fresh game activity.
 * Plug-in downloads come from an OkHttp MockWebServer, and asynchronous reports are awaited by
 * polling.
 */
package com.quadania.websdk.payment.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galbevel.giantmobile.wxapi.WXPayEntryActivity;
import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.common.LibPlatform;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.quadania.websdk.payment.util.ApkUtil;
import com.quadania.websdk.payment.util.GammPayFactory;
import com.quadania.websdk.payment.util.ReflectUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPayActivityTest {

    private final List<Integer> statuses = new ArrayList<>();
    private final List<String> msgs = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Field f = GammPayFactory.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKLibPlatform.getInstance().initSDK(game);
    }

    /**
     * Places a fixed order (order3rd ord42, fee 6.00, subject gems) and returns the page already
     * set up; fails unless pay started WebPayActivity.
     */
    private ActivityController<WebPayActivity> pay() {
        LibPlatform order = new LibPlatform("app1", "p1", "170", null, "https://n.example.com/cb", "u1", "6.00", "ord42", "1", "1.0", "sig");
        order.setSubject("gems");
        SDKLibPlatform.getInstance().pay(order, (status, info) -> {
            statuses.add(status);
            msgs.add(info.getOrder3rd() + ":" + info.getExceptionMsg());
        });
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebPayActivity.class, intent).setup();
    }

    private WebView web(Activity page) {
        return page.findViewById(ReflectUtils.getId(page, "gsdkweb_webview"));
    }

    // the page navigates to its pay link
    private void openLink(Activity page, String query) {
        // true means the page's client handled the gsdkweb link itself instead of letting the
        // WebView load it.
        assertTrue(navigate(page, "gsdkweb://pay?" + query));
    }

    private boolean navigate(Activity page, String url) {
        return shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), url);
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so posted
     * reports run; it stops at the first status and never fails by itself, leaving that to the
     * assertions.
     */
    private void awaitReport() throws InterruptedException {
        for (int i = 0; i < 500 && statuses.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Marks that package as installed so the page takes the installed path for wxpay links;
     * without it the page offers the plug-in instead.
     */
    private void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wx);
    }

    @Test
    public void payOpensPageWithOrderInUrl() {
        WebPayActivity page = pay().get();
        // The base_url resource followed by the order fields in a fixed order, then subject and
        // is_client=0; values are not URL-encoded, so the notify URL appears as given.
        assertEquals(page.getString(ReflectUtils.getStringId(page, "base_url")) + "?appid=app1&pid=p1&timestamp=170&notify=https://n.example.com/cb"
                + "&uid=u1&fee=6.00&order3rd=ord42&viewtype=1&v=1.0&sign=sig&subject=gems&is_client=0",
                shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGameGetsLandscapePage() {
        // Under the land qualifier the page asks for landscape instead of the portrait seen by
        // default.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pay().get().getRequestedOrientation());
    }

    @Test
    public void weChatLinkIsAnsweredUnpaid() {
        installWeChat();
        WebPayActivity page = pay().get();
        openLink(page, "schemename=wxpay&wxstr="
                + b64("appid=wx1&partnerid=p&prepayid=pp&noncestr=n&timestamp=1&package=Sign=WXPay&sign=s"));
        // A decodable wxpay payload with the app installed starts WXPayEntryActivity; setting that
        // up reports FAILE with no exception message and finishes both screens.
        Intent answer = shadowOf(page).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals(List.of(CommonCallback.FAILE), statuses);
        assertEquals("ord42:null", msgs.get(0));
        assertTrue(entry.isFinishing() && page.isFinishing());
    }

    @Test
    public void pageOpeningWeChatReportsWeChatCallbackOnReturn() {
        ActivityController<WebPayActivity> page = pay();
        assertFalse(navigate(page.get(), "https://n.example.com/next"));
        // A weixin: link is taken over and sent out as an Intent with the same URL; returning to
        // the page (pause, then resume) reports WEIXIN_CALLBACK and closes it.
        assertTrue(navigate(page.get(), "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(page.get()).getNextStartedActivity().getDataString());
        page.pause().resume();
        assertEquals(List.of(CommonCallback.WEIXIN_CALLBACK), statuses);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void alipayLinkIsAnsweredUnpaid() throws Exception {
        WebPayActivity page = pay().get();
        openLink(page, "schemename=alipay.dut&alipaystr=" + b64("app_id=1&biz_content={}&sign=x"));
        // The alipay.dut result arrives asynchronously, hence awaitReport; an unpaid result
        // reports FAILE.
        awaitReport();
        assertEquals(List.of(CommonCallback.FAILE), statuses);
        assertTrue(page.isFinishing());
    }

    @Test
    public void leavingReportsExitOnce() {
        ActivityController<WebPayActivity> page = pay();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast; the second finishes the page,
        // and destroying it afterwards must not report again.
        assertTrue(page.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次  退出支付", ShadowToast.getTextOfLatestToast());
        assertTrue(statuses.isEmpty());
        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.get().isFinishing());
        page.destroy();
        // closed by the system instead: onDestroy reports it
        pay().destroy();
        // One EXIT per page, so the back-press path and onDestroy do not both report the same
        // page.
        assertEquals(List.of(CommonCallback.EXIT, CommonCallback.EXIT), statuses);
        assertEquals(List.of("ord42:中途退出", "ord42:中途退出"), msgs);
    }

    @Test
    public void badLinksAndRefusedPlugin() {
        WebPayActivity page = pay().get();
        // An empty alipaystr only shows the retry toast; without the app installed, a wxpay link
        // asks to install the plug-in, and the negative button reports a message for ord42.
        openLink(page, "schemename=alipay.dut&alipaystr=");
        assertEquals("请重新尝试", ShadowToast.getTextOfLatestToast());
        openLink(page, "schemename=wxpay&wxstr=x");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ord42:取消安装插件"), msgs);
        installWeChat();
        // With the app installed, an empty wxstr on a new page shows a different toast instead.
        openLink(pay().get(), "schemename=wxpay&wxstr=");
        assertEquals("订单失效，请退出重新尝试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingWeChatDownloadsPluginAndInstallsIt() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 9};
        MockWebServer server = new MockWebServer();
        // The first request gets 404 and the second gets the body, so the first page sees a failed
        // download and the second a successful one; both use the same download link.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Colons and slashes are percent-encoded by hand so the whole server URL travels as one
        // download value in the pay link.
        String download = server.url("/wx.apk").toString().replace(":", "%3A").replace("/", "%2F");
        // the plug-in is not there: the player is told and the page closes
        WebPayActivity missing = pay().get();
        openLink(missing, "schemename=wxpay&wxstr=x&download=" + download);
        // Accepting the prompt starts the download; the 404 is reported for ord42 and the page
        // closes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitReport();
        assertEquals(List.of("ord42:下载插件失败"), msgs);
        assertTrue(missing.isFinishing());
        statuses.clear();
        msgs.clear();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma as the decimal separator
        WebPayActivity page = pay().get();
        // Restored in finally so a failure cannot leave the default locale changed for later
        // tests.
        try {
            openLink(page, "schemename=wxpay&wxstr=x&download=" + download);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            awaitReport();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("/wx.apk", server.takeRequest().getPath());
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // kept in the app's own folder, not in shared storage
        assertEquals(page.getExternalFilesDir(null), new File(install.getData().getPath()).getParentFile());
        // The saved file holds exactly the served bytes, and a single report for ord42 comes
        // before the page closes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals("1.0.3", new ApkUtil(page).getVersion());
        assertEquals(List.of("ord42:下载插件成功"), msgs);
        assertTrue(page.isFinishing());
        server.shutdown();
    }
}
