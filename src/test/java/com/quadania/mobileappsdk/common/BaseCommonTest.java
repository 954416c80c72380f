/*
 * Checks the common helpers one by one: the server-error text built from a message and a code, a
 * preferences cache with defaults for missing keys, a singleton that flattens JSON into dotted
 * keys, MD5 hashing, and the form validators, which show their error as a toast.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseCommonTest {

    @Test
    public void serverFailRules() {
        // Without a usable message the generic network text is used. The bracketed number is 10404
        // for 404, 10500 for 500, and 10001 for -1.
        assertEquals("网络异常，请稍后重试(10001)", ZTException.ServerFail(null, -1));
        assertEquals("网络异常，请稍后重试(10404)", ZTException.ServerFail("", 404));
        assertEquals("密码错误(10401)", ZTException.ServerFail("密码错误", 401));
        // A message that already ends with a bracketed code is returned unchanged; otherwise the
        // code is appended, e.g. 401 gives "(10401)".
        assertEquals("密码错误(123)", ZTException.ServerFail("密码错误(123)", 401));
        // This 51-character message is replaced by the generic text, so an overlong server message
        // is not shown.
        assertEquals("网络异常，请稍后重试(10500)",
                ZTException.ServerFail("012345678901234567890123456789012345678901234567890", 500));
    }

    @Test
    public void sharedPrefsCacheKeepsWhatWasPut() {
        Context ctx = RuntimeEnvironment.getApplication();
        ZTSharedPrefs.putPair(ctx, "k_str", "v");
        ZTSharedPrefs.putPair(ctx, "k_int", 3);
        ZTSharedPrefs.putPair(ctx, "k_bool", true);
        assertEquals("v", ZTSharedPrefs.getString(ctx, "k_str"));
        assertEquals(3, ZTSharedPrefs.getInt(ctx, "k_int"));
        assertTrue(ZTSharedPrefs.getBoolean(ctx, "k_bool"));
        // Missing keys read as "" for strings and -1 for ints, and a deleted key reads as missing.
        assertEquals("", ZTSharedPrefs.getString(ctx, "k_missing"));
        assertEquals(-1, ZTSharedPrefs.getInt(ctx, "k_missing_int"));
        ZTSharedPrefs.deleteValue(ctx, "k_str");
        assertEquals("", ZTSharedPrefs.getString(ctx, "k_str"));
    }

    @Test
    public void parseJsonFlattensOneLevel() {
        ZTUserInfo info = ZTUserInfo.getInstance();
        // Nested objects give "parent.child" keys. Only one level is flattened: config.deep stays
        // as its JSON text, and the number 2 is read back as the string "2".
        info.parseJson("{\"config\":{\"channel_id\":\"7\",\"deep\":{\"x\":1}},\"top\":2}");
        assertEquals("7", info.get("config.channel_id"));
        assertEquals("{\"x\":1}", info.get("config.deep"));
        assertEquals("2", info.get("top"));
        // Malformed JSON adds nothing, so a key named in the broken text reads as null.
        info.parseJson("{\"after_error\":\"1\" broken");
        assertEquals(null, info.get("after_error"));
    }

    @Test
    public void md5AndValidators() {
        // MD5 is returned as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ZTGiantCommonUtils.getMD5Str("abc"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each failed check returns false and shows a toast, so the latest toast text names the
        // rule that failed.
        assertFalse(ZTGiantCommonUtils.loginValidate(activity, "", "pw"));
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(ZTGiantCommonUtils.loginValidate(activity, "user", "pw"));
        // A five-digit password fails registration while "abc123" passes.
        assertFalse(ZTGiantCommonUtils.registValidate(activity, "user", "12345"));
        assertEquals("密码格式错误，请输入数字或者字母", ShadowToast.getTextOfLatestToast());
        assertTrue(ZTGiantCommonUtils.registValidate(activity, "user", "abc123"));
        assertFalse(ZTGiantCommonUtils.registerPhoneValidate(activity, "13800000000", ""));
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // A new password that contains a space is rejected.
        assertFalse(ZTGiantCommonUtils.changePasswordBySMSValidate(activity, "138", "1234", "a b"));
        assertFalse(ZTGiantCommonUtils.changePasswordValidate(activity, "acc", "", "abc123"));
        assertTrue(ZTGiantCommonUtils.changePasswordValidate(activity, "acc", "old", "abc123"));
    }
}
