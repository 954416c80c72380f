/*
 * An Android login screen for a mobile account passed in through the launching intent, letting the
 * user sign in with a password or with an SMS captcha. Taps on the two tab labels switch the mode,
 * show the matching input block and slide an underline between tabs. The login button first goes
 * through a storage-permission check, then validates the input, shows a dialog and calls the
 * presenter. The presenter reports back through the view callbacks below, which dismiss the
 * dialog, start the captcha countdown, store a successful login or report failure to the SDK.
 */
package com.galbevel.gamesdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.mvpView.LoginRegisterView;
import com.galbevel.gamesdk.presenter.LoginRegisterPresenter;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

public class AccountLoginSwitchActivity extends AutoLayoutActivity<LoginRegisterView, LoginRegisterPresenter> implements View.OnClickListener, LoginRegisterView, LoginConvertView {
    private ImageView iv_back, iv_eye;
    private TextView tv_login_account;
    private TextView tv_account_send;
    private TextView tv_login_btn;
    private TextView tv_login_verification;
    private TextView tv_login_password;
    private EditText et_login_password, ed_login_captcha;
    private LinearLayout mobile_password_lay;
    private LinearLayout mobile_verification_lay;
    private View ac_btn_line;
    /**
     * Login mode chosen by the tabs: 0 means password login, any other value means captcha login;
     * it starts at password.
     */
    private int loginType = 0;
    /**
     * Taken from the intent extra "account"; it stays null when there are no extras, and then
     * captcha sending and login both stop with a toast.
     */
    private String mobileAccount;
    /**
     * Tracks whether the password is currently shown as plain text; it is flipped by the eye icon.
     */
    private boolean eyeOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(this,"com_galbevel_login_verification_password"));
        // MATCH_PARENT for both width and height, so the window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views must be bound before initData runs, because initData writes into tv_login_account.
        initView();
        initData();
    }

    @NonNull
    @Override
    public LoginRegisterPresenter createPresenter() {
        return new LoginRegisterPresenter();
    }

    private void initData() {
        // Without extras the account label shows the failure text instead of an account.
        if (getIntent().getExtras() != null) {
            mobileAccount = getIntent().getExtras().getString("account");
            tv_login_account.setText(mobileAccount);
        } else {
            tv_login_account.setText(getResources().getString(ResourceUtil.getStringId(this,"mobile_account_get_fail")));
            showToast(getResources().getString(ResourceUtil.getStringId(this,"mobile_account_get_fail")));
        }
    }


    private void initView() {
        iv_back = findCastViewById("iv_back");
        tv_login_verification = findCastViewById("tv_login_verification");
        tv_login_password = findCastViewById("tv_login_password");
        tv_login_account = findCastViewById("tv_login_account");
        tv_account_send = findCastViewById("tv_account_send");
        tv_login_btn = findCastViewById("tv_login_btn");
        et_login_password = findCastViewById("et_login_password");
        ed_login_captcha = findCastViewById("ed_login_captcha");
        mobile_password_lay = findCastViewById("mobile_password_lay");
        mobile_verification_lay = findCastViewById("mobile_verification_lay");
        ac_btn_line = findCastViewById("ac_btn_line");
        iv_eye = findCastViewById("iv_eye");
        iv_eye.setOnClickListener(this);

        tv_login_btn.setOnClickListener(this);
        tv_account_send.setOnClickListener(this);
        tv_login_verification.setOnClickListener(this);
        tv_login_password.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast after the previous one are dropped, so a double tap cannot start
        // two requests.
        if (GiantUtil.isFastDoubleClick())
            return;
        int id = v.getId();
        if (id == ResourceUtil.getId(this,"tv_login_btn")) {
            loginAccountSwitch();
        } else if (id == ResourceUtil.getId(this,"tv_account_send")) {
            sendCaptcha(v);
        } else if (id == ResourceUtil.getId(this,"tv_login_verification")) {
            switchLoginType(1);
        } else if (id == ResourceUtil.getId(this,"tv_login_password")) {
            switchLoginType(0);
        } else if (id == ResourceUtil.getId(this,"iv_back")) {
            finish();
        }else if (id==ResourceUtil.getId(this,"iv_eye")){
            if (eyeOpen) {
                et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this,"com_galbevel_ic_eye_in"));
                eyeOpen=false;
            } else {
                et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this,"com_galbevel_ic_eye_on"));
                eyeOpen=true;
            }
            // Changing the transformation method rebuilds the displayed text, so the cursor is
            // moved to the end of the text, or to 0 when it is empty.
            et_login_password.setSelection(!TextUtils.isEmpty(et_login_password.getText())?et_login_password.length():0);
        }
    }

    private void sendCaptcha(View v) {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this,"mobile_account_get_fail")));
            return;
        }
        // The captcha is requested for the account from the intent with the register SMS type; no
        // dialog is shown here, though onSuccess dismisses one.
        getPresenter().getVerifierCode(mobileAccount, GiantConsts.SmsType.GIANT_SMS_REGISTER);
    }

    private void loginAccount() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this,"mobile_account_get_fail")));
            return;
        }

        // Password mode: the trimmed password must be non-empty and at least 6 characters, so
        // "abc12" (5 characters) only gets an error toast and sends no request.
        if (loginType == 0) {
            String password = et_login_password.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,"hint_input_password")));
                return;
            } else if (password.length() < 6) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,"giant_account_error")));
                return;
            }
            // The progress dialog is shown just before the request; the callbacks below dismiss
            // it.
            showDialog();
            getPresenter().passportLogin(mobileAccount, password,null,null,null,null);
        } else {
            // Captcha mode only checks that the trimmed captcha is non-empty before sending it
            // with the account.
            String captcha = ed_login_captcha.getText().toString().trim();
            if (TextUtils.isEmpty(captcha)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this,"captcha_valid_failure_empty")));
                return;
            }
            showDialog();
            getPresenter().mobileRegister(mobileAccount, captcha, null,null);
        }
    }

    private void switchLoginType(int type) {
        moveViewWithAnimation(type);
        loginType = type;
        // The selected tab label gets the accent colour and the other one gray, while only the
        // matching input block stays visible.
        if (type == 0) {//登录密码
            mobile_verification_lay.setVisibility(View.GONE);
            mobile_password_lay.setVisibility(View.VISIBLE);
            tv_login_password.setTextColor(Color.parseColor("#ed6d4a"));
            tv_login_verification.setTextColor(Color.parseColor("#454545"));
        } else {
            mobile_verification_lay.setVisibility(View.VISIBLE);
            mobile_password_lay.setVisibility(View.GONE);
            tv_login_verification.setTextColor(Color.parseColor("#ed6d4a"));
            tv_login_password.setTextColor(Color.parseColor("#454545"));
        }
    }

    /**
     * Underline offsets in pixels, kept between calls so each slide can start from where the
     * previous one ended.
     */
    int line_start_x, line_end_x, line_width;

    /**
     * Switching to captcha always slides from 0 to minus the line width; switching back starts
     * from the last end point, so with a 200 px line it goes 0 to -200, then -200 to 0.
     */
    private void moveViewWithAnimation(int type) {
        line_width = ac_btn_line.getWidth();
        if (type == 0) {
            line_start_x = line_end_x;
            line_end_x = 0;
        } else {
            line_start_x = 0;
            line_end_x = -line_width;
        }
        TranslateAnimation anim = new TranslateAnimation(line_start_x, line_end_x, 0, 0);
        anim.setDuration(500);
        // A TranslateAnimation moves only the drawing and not the view's layout, so fill-after
        // keeps the line at its end offset.
        anim.setFillAfter(true);
        ac_btn_line.startAnimation(anim);
    }

    @Override
    public void onRegisterSuccess(JSONObject resultData, String auth) {
        if (!TextUtils.isEmpty(resultData.toString())) {
            // Hands the result, the auth value and the inherited db to GiantUtil.loginSuccessData,
            // which stores the login.
            GiantUtil.loginSuccessData(AccountLoginSwitchActivity.this, resultData, auth, db);
        }
    }

    @Override
    public void onSuccess(JSONObject resultData, String content) {
        // lock_time stays 0 when the result is null or has no "lock_time" key; it goes with the
        // send button to sendCaptchaSucc.
        long lock_time = 0;
        if (resultData != null) {
            if (resultData.has("lock_time")) {
                lock_time = resultData.optLong("lock_time");
            } else {
                lock_time = 0;
            }
        }
        sendCaptchaSucc(lock_time, tv_account_send);
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this,"verifi_code_send")));
    }

    @Override
    public void onFailure(int status, String message) {
        dismissDialog();
        showToast(message);
        // After the dialog and toast, any failure is also reported to GiantSdkApi as login
        // completion with code 1 and an empty AccountBean.
        GiantSdkApi.getInstance().onLoginComplete(this, 1, new AccountBean());

    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();
        // The server code is turned into a user message by ZTException.ServerFail.
        showToast(ZTException.ServerFail(null, code));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Login goes ahead after any permission result, whatever the request code or the grant
        // results.
        loginAccount();
    }

    private void loginAccountSwitch() {
        // Entry point of the login button: when checkPermissions returns false, login runs at
        // once; otherwise the storage permissions are requested with code 1 and login resumes in
        // onRequestPermissionsResult.
        String[] permissions = PermissionUtils.storagePermissions();
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            loginAccount();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

}
