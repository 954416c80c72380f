/*
 * Base for the MVP sign-in screens. onCreate first makes sure the shared static DBManager exists,
 * then builds this screen's presenter and attaches the screen as its view. onDestroy detaches the
 * presenter again. Subclasses get a progress dialog that is built lazily and reused, toast helpers
 * that map network exceptions to messages, and a countdown that locks the send-code button. A
 * subclass must implement the view interface V, because attachView is given this activity cast to
 * V.
 */
package com.sdk.autolayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.galbevel.gamesdk.sqlDb.DBManager;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 登录界面的基类：创建 presenter 并绑定本界面，提供加载框、提示、验证码倒计时和共用的账号数据库
 */
public abstract class AutoLayoutActivity<V extends MvpView, P extends MvpPresenter<V>> extends Activity implements MvpView {

    /**
     * 所有界面共用，第一个打开的界面（或 SDK 初始化时读账号文件）创建
     */
    public static DBManager db;

    /**
     * Set in onCreate and kept until onDestroy; getPresenter returns null before onCreate has run.
     */
    private P presenter;
    private ProgressDialog dialog;

    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the application context so the shared database does not hold on to this
        // activity once the activity is gone.
        if (db == null) {
            db = new DBManager(getApplicationContext());
        }
        presenter = createPresenter();
        // The cast to V is unchecked; a subclass that does not implement V only fails later, when
        // the presenter calls a view method.
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView(false);
        super.onDestroy();
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * 按名称查找本应用包中的 id
     */
    public <T extends View> T findCastViewById(String idName) {
        // The return type T is inferred at the call site and not checked, so asking for the wrong
        // view type throws ClassCastException at the caller; an unknown id name gives null.
        return findViewById(ResourceUtil.getId(this, idName));
    }

    public void showDialog() {
        showDialog(true);
    }

    public void showDialog(boolean cancelable) {
        // One dialog per screen, so repeated calls reuse it and only change whether it can be
        // cancelled.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showToast(String msg) {
        ZTGiantCommonUtils.ZTToast.showShort(this, msg);
    }

    public void showNetError(Throwable t) {
        // Any throwable that is not one of the three checked types, including one that is not an
        // IO error, gets the generic IO message.
        String msg = ZTException.IOException;
        if (t instanceof UnknownHostException) {
            msg = ZTException.UnknownHostException;
        } else if (t instanceof SocketTimeoutException) {
            msg = ZTException.SocketTimeoutException;
        } else if (t instanceof ConnectException) {
            msg = ZTException.ConnectException;
        }
        showToast(msg);
    }

    /**
     * 验证码已发送：按钮在 lockTime 秒内不可点，显示剩余秒数，结束后恢复原文字
     */
    public void sendCaptchaSucc(long lockTime, final TextView sendButton) {
        final CharSequence text = sendButton.getText();
        sendButton.setEnabled(false);
        // lockTime is in seconds: 60 gives a 60000 ms timer with a tick every 1000 ms.
        new CountDownTimer(lockTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the first tick shows the full count: 59998 ms left gives
                // (59998+999)/1000 = 60, and 200 ms left gives 1, never 0.
                sendButton.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // Puts back the label that was captured before the countdown began.
                sendButton.setText(text);
                sendButton.setEnabled(true);
            }
        }.start();
    }
}
