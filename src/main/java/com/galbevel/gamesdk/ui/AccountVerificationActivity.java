/*
 * Re-verifies a passport or mobile account before login; AccountSwitchActivity opens it on a 401
 * with login_type, login_view_name and login_mobile extras. Type 1 shows a password field, and
 * type 2 shows an SMS-code field whose code is sent with getVerifierCode. The login button goes
 * through a storage-permission step into loginVeri, which validates the input and calls
 * passportLogin or mobileRegister on the presenter. Results arrive at onRegisterSuccess for a
 * login, onSuccess for a sent SMS, and onFailure or onNetError for errors.
 */
package com.galbevel.gamesdk.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.mvpView.LoginPhoneView;
import com.galbevel.gamesdk.presenter.LoginPhonePresenter;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

/**
 *   作用 ：输入密码验证或者手机验证（通行证和手机登录成功的验证界面）
 */
public class AccountVerificationActivity extends AutoLayoutActivity<LoginPhoneView, LoginPhonePresenter> implements View.OnClickListener, LoginPhoneView, LoginConvertView {
    private EditText et_card, et_password;
    private TextView tv_acc_verifi_timeout, tv_recycle_send, tv_login, tv_forget_password;
    private View  ll_login_mobile, ll_login_passport;
    private ImageView iv_back, iv_eye;

    /**
     * Read from the launch extras in initView. A type other than 1 or 2 leaves both input layouts
     * as the layout file sets them, and loginVeri then does nothing.
     */
    private int login_type;
    private String login_view_name;
    private String login_mobile;


    /*密码可见不可见*/
    private boolean eyeOpen = false;  //默认状态下是闭目的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_account_verification"));
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//全屏显示
        initView();
    }

    private void initView() {
        ll_login_mobile = findCastViewById("ll_login_mobile");
        ll_login_passport = findCastViewById("ll_login_passport");

        iv_back = findCastViewById("iv_back");
        tv_acc_verifi_timeout = findCastViewById("tv_acc_verifi_timeout");
        tv_recycle_send = findCastViewById("tv_recycle_send");
        tv_login = findCastViewById("tv_login");
        tv_forget_password = findCastViewById("tv_forget_password");

        et_card = findCastViewById("et_card");
        et_password = findCastViewById("et_password");
        iv_eye = findCastViewById("iv_eye");
        iv_eye.setOnClickListener(this);


        tv_recycle_send.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // getExtras() is dereferenced directly, so the activity must be started with these extras.
        login_view_name = getIntent().getExtras().getString("login_view_name");
        login_mobile = getIntent().getExtras().getString("login_mobile");
        login_type = getIntent().getExtras().getInt("login_type");
        if (login_type == 1) {//通行证登录
            ll_login_passport.setVisibility(View.VISIBLE);
            ll_login_mobile.setVisibility(View.GONE);

            tv_forget_password.setVisibility(View.VISIBLE);
            // The hint text is built from the view name for passport accounts and from the phone
            // number for mobile accounts.
            tv_acc_verifi_timeout.setText(GiantUtil.getVerificationInfo(login_view_name));
        } else if (login_type == 2) {//手机登录
            ll_login_passport.setVisibility(View.GONE);
            ll_login_mobile.setVisibility(View.VISIBLE);

            tv_forget_password.setVisibility(View.GONE);
            tv_acc_verifi_timeout.setText(GiantUtil.getVerificationInfo(login_mobile));
        }
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if (id == ResourceUtil.getId(this, "tv_login")) {
            loginVeriSwitch();
        } else if (id == ResourceUtil.getId(this, "tv_forget_password")) {
            // Opens the web view for the account's view name, with mode 1.
            GiantUtil.gotoWebviewAc(AccountVerificationActivity.this, login_view_name, 1);
        } else if (id == ResourceUtil.getId(this, "tv_recycle_send")) {//发送短信验证
            //判断是否符合手机号码的验证
            boolean result = GiantUtil.checkPhoneNum(login_mobile);
            if (!result) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_phone_error")));
                return;
            }
            // Sent with the register SMS type; success lands in onSuccess, which starts the resend
            // countdown.
            getPresenter().getVerifierCode(login_mobile, GiantConsts.SmsType.GIANT_SMS_REGISTER);
        } else if (id == ResourceUtil.getId(this, "iv_back")) {//返回
            finish();
        }


        // Handled outside the chain above. When the password is masked, a tap shows it and sets
        // eyeOpen to true; the next tap masks it again.
        if (id == ResourceUtil.getId(this, "iv_eye")) {
            if (eyeOpen) {
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(AccountVerificationActivity.this, "com_galbevel_ic_eye_in"));
                eyeOpen = false;
            } else {
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(AccountVerificationActivity.this, "com_galbevel_ic_eye_on"));
                eyeOpen = true;
            }
            // 切换后将EditText光标置于末尾
            et_password.setSelection(TextUtils.isEmpty(et_password.getText()) ? 0 : et_password.length());
        }

    }


    @Override
    @NonNull
    public LoginPhonePresenter createPresenter() {
        return new LoginPhonePresenter();
    }


    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String auth) {
        //登录成功
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            // GiantUtil.loginSuccessData stores the login using the response, auth and db.
            GiantUtil.loginSuccessData(this, jsonObject, auth, db);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        //发送短信验证码
        long lock_time = 0;
        if (jsonObject != null) {
            if (jsonObject.has("lock_time")) {
                lock_time = jsonObject.optLong("lock_time");
            } else {
                lock_time = 0;
            }
        }

        sendCaptchaSucc(lock_time, tv_recycle_send);
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
        //通知登录失败
        GiantSdkApi.getInstance().onLoginComplete(this, 1, new AccountBean());
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }


    @Override
    public void loginConvertSuccess() {//登录切号的成功
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {//转化失败
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Login validation runs after the permission dialog whatever the grant result.
        loginVeri();
    }

    private void loginVeriSwitch() {
        final String[] permissions = PermissionUtils.storagePermissions();//获取读写权限
        // When checkPermissions returns false, verification runs at once; otherwise the
        // permissions are requested with code 1 and resumed in onRequestPermissionsResult.
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            loginVeri();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

    }

    private void loginVeri() {
        if (login_type == 1) {//通行证登录
            // The password is trimmed before checking, so input that is only spaces counts as
            // empty, and a 5-character password such as "abc12" is rejected by the length check.
            String password = et_password.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ZTGiantCommonUtils.ZTToast.showShort(AccountVerificationActivity.this, getString(ResourceUtil.getStringId(this, "hint_input_password")));
                //输入的密码不能为空
            } else if (password.length() < 6) {
                ZTGiantCommonUtils.ZTToast.showShort(AccountVerificationActivity.this, getString(ResourceUtil.getStringId(this, "giant_account_error")));
            } else {
                showDialog();
                getPresenter().passportLogin(login_view_name, password, null, null, null, null);
            }

        } else if (login_type == 2) {//手机登录
            // The code must be non-empty, and the phone number is checked again before the request
            // because it comes from the intent rather than user input.
            if (TextUtils.isEmpty(et_card.getText().toString().trim())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "captcha_valid_failure_empty")));
                //请正确输入验证码
            } else {
                boolean result = GiantUtil.checkPhoneNum(login_mobile);
                if (!result) {
                    ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_phone_error")));
                    return;
                }
                showDialog();
                // The trimmed code is submitted with the phone number; a successful login returns
                // through onRegisterSuccess.
                getPresenter().mobileRegister(login_mobile, et_card.getText().toString().trim(), null, null);
            }
        }
    }

}
