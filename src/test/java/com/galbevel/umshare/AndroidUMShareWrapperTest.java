package com.galbevel.umshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.galbevel.service.nativechannel.NativeChannelClient;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidUMShareWrapperTest {
    /**
     * Token under which the wrapper is connected in setUp and to which every send goes.
     */
    private static final int T = 8;

    private UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        // The activity is built before connecting because the wrapper works through the current
        // Unity activity.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get(); // sets UnityPlayer.currentActivity
        NativeChannelClient.drain();
        NativeChannelClient.connect(AndroidUMShareWrapper.class.getName(), T);
    }

    /** Calls openShare (platforms a JSONArray) or shareTo (an index) with text "hi", title "t". */
    private static String share(String method, Object platforms, String icon, String target) throws Exception {
        // An array of platforms is sent as Int32[] and a single index as Int32; this choice is
        // what selects openShare or shareTo.
        NativeChannelClient.send(T, method, platforms, platforms instanceof JSONArray ? "Int32[]" : "Int32",
                "hi", "String", icon, "String", "t", "String", target, "String");
        JSONObject r = NativeChannelClient.receive();
        // The result is null when no reply was queued, so a test can tell a dropped share from a
        // failed one, e.g. "_OnShare[1,-1,...]".
        return r == null ? null : r.getString("Method") + r.getJSONArray("Args");
    }

    private static Object get(Object o, String name) throws Exception {
        // When a Class is passed, the field is read as a static, since Field.get ignores its
        // argument for statics.
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A member of the share the stand-in was last asked to open. */
    private static Object opened(String name) throws Exception {
        // ShareAction keeps its last opened share in the static "opened"; this helper reads one
        // field of that object.
        return get(get(ShareAction.class, "opened"), name);
    }

    @Test
    public void initAnswersOnInitWithManifestKeys() throws Exception {
        // Init replies "_OnInit", sets the u3d share type, turns on debug from the Boolean, and
        // registers the QQ key and secret, which come from the manifest.
        NativeChannelClient.send(T, "init", "appkey", "String", true, "Boolean");
        assertEquals("_OnInit", NativeChannelClient.receive().getString("Method"));
        assertEquals("u3d", Config.shareType);
        assertTrue(Config.DEBUG);
        String[] qq = (String[]) ((Map<?, ?>) get(PlatformConfig.class, "configs")).get(SHARE_MEDIA.QQ);
        assertArrayEquals(new String[] {"your_qq_key", "your_qq_secret"}, qq);
    }

    @Test
    public void openShareListsPlatformsWithTextAndUrlImage() throws Exception {
        // Only the first platform in the list is answered: [1,3] reports index 1. An icon that
        // starts with http is kept as a URL string in the image source.
        assertEquals("_OnShare[1,-1,\"WEIXIN client not installed\"]",
                share("openShare", new JSONArray("[1,3]"), "http://localhost/a.png", ""));
        assertArrayEquals(new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ}, (Object[]) opened("displayList"));
        assertEquals("hi", opened("text"));
        assertEquals("http://localhost/a.png", get(opened("media"), "source"));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once the WeChat package is installed, the same board answers code 200 with "success".
        shadowOf(game.getPackageManager()).installPackage(weChat);
        assertEquals("_OnShare[1,200,\"success\"]", share("openShare", new JSONArray("[1,3]"), "", ""));
    }

    @Test
    public void shareToWithTargetUrlSharesWebCard() throws Exception {
        // A non-empty target turns the share into a web card: the target is its url, "t" its
        // title, "hi" its description, and the asset icon its thumb.
        assertEquals("_OnShare[3,-1,\"QQ client not installed\"]",
                share("shareTo", 3, "assets/ztsdk_config.json", "https://localhost/page"));
        assertArrayEquals(new SHARE_MEDIA[] {SHARE_MEDIA.QQ}, (Object[]) opened("displayList"));
        Object web = opened("media");
        assertEquals("https://localhost/page", get(web, "url"));
        assertEquals("t", get(web, "title"));
        assertEquals("hi", get(web, "description"));
        assertNotNull(get(web, "thumb"));
    }

    @Test
    public void imagePathsPickTheirSource() throws Exception {
        File file = File.createTempFile("share", ".png");
        file.deleteOnExit();
        // A path to an existing file becomes a File source; a "res/" path is looked up as a
        // drawable by name and gives resource id 0 when no such drawable exists.
        share("shareTo", 0, file.getPath(), "");
        assertEquals(file, get(opened("media"), "source"));
        share("shareTo", 0, "res/icon.png", "");
        assertEquals(0, get(opened("media"), "source")); // the app ships no drawable "icon"
        // A missing file, a missing asset, a "res/" path with an empty name, and an empty path all
        // leave the media null, but the share is still answered.
        for (String bad : new String[] {file.getPath() + ".gone", "assets/none.png", "res/.png", ""}) {
            assertEquals("_OnShare[0,-1,\"SINA client not installed\"]", share("shareTo", 0, bad, ""));
            assertNull(bad, opened("media"));
        }
    }

    @Test
    public void indexOutsideListIsDroppedFromBoard() throws Exception {
        // Index 7 maps to no platform, so the board holds a null entry and no reply is queued.
        assertNull(share("openShare", new JSONArray("[7]"), "", ""));
        assertArrayEquals(new SHARE_MEDIA[] {null}, (Object[]) opened("displayList"));
        // In [9,4] the unknown 9 is skipped and 4 answers; the target URL still makes a web card.
        assertEquals("_OnShare[4,-1,\"QZONE client not installed\"]",
                share("openShare", new JSONArray("[9,4]"), "", "https://localhost/page"));
        assertEquals("https://localhost/page", get(opened("media"), "url"));
        assertNull(share("shareTo", 7, "", ""));
    }
}
