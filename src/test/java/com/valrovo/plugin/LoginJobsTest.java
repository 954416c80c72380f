package com.valrovo.plugin;

import static org.junit.Assert.assertEquals;

import com.galbevel.gamesdk.SdkTestBase;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends SdkTestBase {

    @Test
    public void guestLoginEndsInMessageOne() throws Exception {
        assertEquals(0, message(8)[0]);
        IZTLibBase.getInstance().loginQuadaNia("s1", "server", true);
        MainGiantActivity main = started(game, MainGiantActivity.class);
        click(main, "ll_phone_login");
        click(ShadowDialog.getLatestDialog(), "tv_start");
        Object[] login = message(1);
        assertEquals(0, login[0]);
        assertEquals("10001", json(login).getString("accid"));
        assertEquals(0, json(login).getInt("type"));
    }
}
