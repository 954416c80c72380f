/*
 * Checks the wiring of AutoLayoutActivity under Robolectric through Screen, a minimal subclass
 * whose presenter records the view it is given. Setup must attach the activity and open the static
 * database, sendCaptchaSucc must disable the button and count down on the main looper before
 * restoring its text, and destroy must detach the view.
 */
package com.sdk.autolayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoLayoutActivityTest {

    public static class Screen extends AutoLayoutActivity<MvpView, MvpPresenter<MvpView>> {
        /**
         * Set by attachView and cleared by detachView, so binding can be seen without a real
         * presenter.
         */
        MvpView attached;

        @Override
        public MvpPresenter<MvpView> createPresenter() {
            return new MvpPresenter<MvpView>() {
                public void attachView(MvpView view) { attached = view; }
                public void detachView(boolean retainInstance) { attached = null; }
            };
        }
    }

    @Test
    public void bindsPresenterOpensDatabaseAndCountsDownTheResend() {
        // db is static, so it is cleared to prove this setup is what opens it.
        AutoLayoutActivity.db = null;
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertEquals(screen, screen.attached);
        assertNotNull(AutoLayoutActivity.db);

        TextView send = new TextView(screen);
        send.setText("获取验证码");
        // With 2 seconds, the first idle shows the starting text; idling 3 more seconds runs past
        // the end, re-enabling the button and restoring its original text.
        screen.sendCaptchaSucc(2, send);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(send.isEnabled());
        assertEquals("2秒后重新获取", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        controller.destroy();
        assertNull(screen.attached);
    }
}
