/*
 * Runs account-and-password login. Clicks pass a fast-double-click guard and are dispatched by the
 * resource id of the clicked view. Back closes the screen, the forgot link opens the web view
 * activity with the typed account and type 1, and the eye toggles password masking. Login first
 * passes through a storage-permission check, then field validation, then a call to the presenter.
 * Presenter callbacks finish the flow: success goes to GiantUtil.loginSuccessData, failure shows a
 * toast and reports login completion, and a captcha request opens a dialog whose answer retries
 * the same login. A child result of 1 is passed upward and closes this screen.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.mvpView.LoginPassportView;
import com.galbevel.gamesdk.presenter.LoginPassportPresenter;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import com.galbevel.gamesdk.widget.CleanEditText;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通行证登录
 */
public class LoginPassportActivity extends AutoLayoutActivity<LoginPassportView, LoginPassportPresenter>
        implements View.OnClickListener, LoginPassportView, LoginConvertView {

    private ImageView iv_back, iv_password, iv_eye;
    private CleanEditText et_passport;
    private EditText et_input_password;
    private TextView tv_login, tv_forget_password, tv_login_title;
    /**
     * false means the password is masked, which matches the first state the toggle switches away
     * from.
     */
    private boolean eyeOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_login_passport"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        iv_back = findCastViewById("iv_back");
        et_passport = findCastViewById("et_passport");
        iv_password = findCastViewById("iv_password");
        et_input_password = findCastViewById("et_input_password");
        tv_login = findCastViewById("tv_login");
        tv_forget_password = findCastViewById("tv_forget_password");
        tv_login_title = findCastViewById("tv_login_title");
        iv_eye = findCastViewById("iv_eye");

        iv_eye.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);

        // The button text and enabled state are set in code, replacing whatever the layout
        // declared.
        tv_login.setText("登录");
        tv_login.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive too fast are ignored as a whole, so no branch runs twice.
        if (!GiantUtil.isFastDoubleClick()) {
            // IDs are resolved by name at runtime through ResourceUtil, so each comparison looks
            // the id up again.
            if (v.getId() == ResourceUtil.getId(this, "iv_back")) {
                finish();
            } else if (v.getId() == ResourceUtil.getId(this, "tv_login")) {//登录
                loginPassportSwitch();
            } else if (v.getId() == ResourceUtil.getId(this, "tv_forget_password")) {//跳转忘记密码页
                String loginAccount = et_passport.getText().toString().trim();
                // The account is trimmed and may be empty. The 1 is the type value that
                // GiantWebviewActivity maps to its password URL.
                GiantUtil.gotoWebviewAc(this, loginAccount, 1);
            } else if (v.getId() == ResourceUtil.getId(this, "iv_eye")) { //密码可见与不可见
                if (eyeOpen) {
                    et_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_in"));
                    eyeOpen = false;
                } else {
                    // HideReturnsTransformationMethod shows the password as plain text;
                    // PasswordTransformationMethod above masks it again.
                    et_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_on"));
                    eyeOpen = true;
                }
                // Puts the cursor back at the end after the transformation change. Empty text and
                // length() both give 0, so the two branches agree in that case.
                et_input_password.setSelection(TextUtils.isEmpty(et_input_password.getText()) ? 0 :et_input_password.length());
            }
        }
    }

    @Override
    @NonNull
    public LoginPassportPresenter createPresenter() {
        return new LoginPassportPresenter();
    }

    @Override
    public void onSuccess(JSONObject response,String auth) {
        // toString of a JSONObject is at least "{}", so this passes for any non-null response.
        if (!TextUtils.isEmpty(response.toString())) {
            GiantUtil.loginSuccessData(this, response, auth, db);
        }
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
        // Reports completion to the SDK with code 1 and an empty AccountBean after showing the
        // server message.
        GiantSdkApi.getInstance().onLoginComplete(this, 1, new AccountBean());
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is handled, and it is re-set here so MainGiantActivity, which
        // finishes on result 1, closes as well. Other result codes leave this screen open.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
        // The server's detail text is shown only if present, but the captcha dialog opens in every
        // case.
        if (jsonObject != null && jsonObject.has("detail")) {
            try {
                String msg = jsonObject.getString("detail");
                showToast(ZTException.ServerFail(msg, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captcha) {
                // The fields are re-read when the captcha is answered, so edits made since the
                // first attempt are sent. The length checks in loginPassport are not applied
                // again.
                String account = et_passport.getText().toString().trim();
                String password = et_input_password.getText().toString().trim();
                showDialog();
                // Same call as the first attempt, but with the captcha id and text filled in.
                getPresenter().passportLogin(account, password, captchaId, captcha, null, null);
            }
        });
        mGiantcaptchaDialog.show();
    }

    //登录转换成功
    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    //登录转换失败
    @Override
    public void loginConvertFailure(int statusCode) {
        dismissDialog();
        showToast(ZTException.ServerFail(null, statusCode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Login runs after any permission answer, whatever the grant results are.
        loginPassport();
    }

    private void loginPassportSwitch(){
        String[] permissions = PermissionUtils.storagePermissions();
        // When checkPermissions returns false, login runs at once. When it returns true,
        // permissions are requested with code 1 and login continues in onRequestPermissionsResult.
        boolean check = PermissionUtils.checkPermissions(this, permissions);
        if (!check) {
            loginPassport();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    //登录
    private void loginPassport() {
        String account = et_passport.getText().toString().trim();
        String password = et_input_password.getText().toString().trim();

        // Checks run in order (empty account, empty password, then length), and each shows its own
        // toast and stops.
        if (TextUtils.isEmpty(account)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_account")));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "hint_input_password")));
            return;
        }

        // Both values must be at least 6 characters after trimming. For example, the 5-character
        // account "abc12" fails here even with a valid password.
        if (account.length() < 6 || password.length() < 6) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "giant_account_password_error")));
            return;
        }
        // The progress dialog is dismissed by the failure, network-error, captcha and convert
        // callbacks.
        showDialog();
        getPresenter().passportLogin(account, password, null, null, null, null);
    }
}
