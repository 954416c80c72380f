/*
 * Finishes phone registration for the number passed in under the "account" extra. The user
 * requests an SMS code, types it, accepts the terms and submits. As the presenter's view, the
 * activity sends both the code request and the registration through it. It receives onSuccess when
 * the code is sent, onRegisterSuccess after registration, and onFailure or onNetError on errors.
 * The register button goes through a storage-permission step, and onRequestPermissionsResult runs
 * registration whatever the answer was. mobileAccount is set once in onCreate and is the number
 * both requests use.
 */
package com.galbevel.gamesdk.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.mvpView.LoginRegisterView;
import com.galbevel.gamesdk.presenter.LoginRegisterPresenter;
import com.galbevel.gamesdk.view.TermsWebviewDialog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

/**
 * 手机注册
 */
public class AccountMobileRegisterActivity extends AutoLayoutActivity<LoginRegisterView, LoginRegisterPresenter>
        implements View.OnClickListener, LoginRegisterView, LoginConvertView {

    private ImageView iv_back;
    private TextView tv_account_register_num;
    private EditText ed_account_register_captcha;
    private TextView tv_account_send;
    private TextView tv_register_account;
    private ImageView img_agree_disagree;
    private TextView tv_service;
    private TextView tv_privacy;
    /**
     * Starts true, so the terms count as accepted until the user taps the checkbox image. Each tap
     * flips the value and swaps the icon.
     */
    private boolean agreeServicePrivacy = true;
    /**
     * Null when the intent has no extras or no "account" entry. Sending a code and registering
     * then show an error toast instead of calling the presenter.
     */
    private String mobileAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_register_account"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
        // Must run after initView, because it writes into the number text view that initView
        // finds.
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobileAccount = getIntent().getExtras().getString("account");
            tv_account_register_num.setText(mobileAccount);
        } else {
            // With no extras, both the number view and a toast show the failure text, and
            // mobileAccount stays null.
            tv_account_register_num.setText(getString(ResourceUtil.getStringId(this, "mobile_get_fail")));
            showToast(getResources().getString(ResourceUtil.getStringId(this, "mobile_get_fail")));
        }
    }

    private void initView() {
        iv_back = findCastViewById("iv_back");
        img_agree_disagree = findCastViewById("img_agree_disagree");
        tv_account_register_num = findCastViewById("tv_account_register_num");
        tv_account_send = findCastViewById("tv_account_send");
        tv_register_account = findCastViewById("tv_register_account");
        tv_service = findCastViewById("tv_service");
        tv_privacy = findCastViewById("tv_privacy");
        ed_account_register_captcha = findCastViewById("ed_account_register_captcha");
        iv_back.setOnClickListener(this);
        img_agree_disagree.setOnClickListener(this);
        tv_account_send.setOnClickListener(this);
        tv_register_account.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()) return;
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "tv_register_account")) { //注册
            loginMobileSwitch();
        } else if (id == ResourceUtil.getId(this, "tv_account_send")) {//获取验证码
            sendCaptcha(v);
        } else if (id == ResourceUtil.getId(this, "tv_service") || id == ResourceUtil.getId(this, "tv_privacy")) {
            // Both links open the same terms dialog with a fixed title.
            TermsWebviewDialog dialog = new TermsWebviewDialog(this, "服务条款与隐私政策");
            dialog.show();
        } else if (id == ResourceUtil.getId(this, "iv_back")) { //返回键
            finish();
        } else if (id == ResourceUtil.getId(this, "img_agree_disagree")) {
            agreeServicePrivacy = !agreeServicePrivacy;
            if (agreeServicePrivacy) {
                img_agree_disagree.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_xieyi_agree"));
            } else {
                img_agree_disagree.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_xieyi_disagree"));
            }
        }
    }

    /**
     * Checks the number, then the code, then consent, in that order. The first check that fails
     * shows its toast and stops the request.
     */
    private void registerAccount() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "mobile_account_get_fail")));
            return;
        }
        String captcha = ed_account_register_captcha.getText().toString().trim();

        if (TextUtils.isEmpty(captcha)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "captcha_valid_failure_empty")));
            return;
        }
        if (!agreeServicePrivacy) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "text_agree")));
            return;
        }
        // The captcha id and code are passed as null.
        getPresenter().mobileRegister(mobileAccount, captcha, null, null);
    }

    private void sendCaptcha(View v) {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "mobile_account_get_fail")));
        } else {
            // Requests a code of the registration SMS type. The result arrives in onSuccess, which
            // hands the lock time and the send button to sendCaptchaSucc.
            getPresenter().getVerifierCode(mobileAccount, GiantConsts.SmsType.GIANT_SMS_REGISTER);
        }
    }

    @NonNull
    @Override
    public LoginRegisterPresenter createPresenter() {
        return new LoginRegisterPresenter();
    }

    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String token) {
        // The response and token are saved through GiantUtil.loginSuccessData together with the
        // inherited db field.
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            //保存账号信息
            GiantUtil.loginSuccessData(AccountMobileRegisterActivity.this, jsonObject, token, db);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String token) {
        // Stays 0 when the response is null or has no "lock_time". optLong also gives 0 for a
        // value that is not a number.
        long lock_time = 0;
        if (jsonObject != null) {
            if (jsonObject != null && jsonObject.has("lock_time")) {
                lock_time = jsonObject.optLong("lock_time");
            }
        }
        sendCaptchaSucc(lock_time, tv_account_send);
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        // Any failure reported by this presenter, including a failed code request, is also passed
        // to the SDK as a finished login with code 1 and an empty AccountBean.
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
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();
        // Only the status code is known here, so no detail text is passed when building the
        // message.
        showToast(ZTException.ServerFail(null, code));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Registration runs after any permission result, granted or denied, and for any request
        // code.
        registerAccount();
    }

    private void loginMobileSwitch() {
        String[] permissions = PermissionUtils.storagePermissions();
        // When checkPermissions returns false, registration starts at once. When it returns true,
        // the permissions are requested with code 1, and registration follows in
        // onRequestPermissionsResult.
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            registerAccount();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }
}
