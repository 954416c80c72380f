/*
 * First login screen. It offers a guest login behind a tips dialog, a passport login screen and an
 * AccountMobileActivity screen. Both child screens are started with request code 1, and a returned
 * result code of 1 closes this screen. Guest login reads a visitor account from shared
 * preferences, falls back to a file, and sends it to the presenter after a storage-permission
 * check. On guest success, the returned account is written to both stores before the shared
 * login-success handling runs. A captcha request opens a dialog whose answer retries guest login
 * with the visitor read from the file.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.mvpView.LoginGuestView;
import com.galbevel.gamesdk.presenter.LoginGuestPresenter;
import com.galbevel.gamesdk.utils.Base64Utils;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import com.galbevel.gamesdk.view.TipsDialog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class MainGiantActivity extends AutoLayoutActivity<LoginGuestView, LoginGuestPresenter>
        implements View.OnClickListener, LoginGuestView, LoginConvertView {

    private TextView main_guest_login_tv;
    private ImageView main_logo;
    private LinearLayout ll_passport_login, ll_phone_login, ll_more;
    /**
     * Held in a field so its own callback can dismiss it. Each click on ll_phone_login replaces it
     * with a new dialog.
     */
    private TipsDialog tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_main_visitors_login"));
        initView();
    }

    @Override
    @NonNull
    public LoginGuestPresenter createPresenter() {
        return new LoginGuestPresenter();
    }

    private void initView() {
        main_guest_login_tv = findCastViewById("main_guest_login_tv");
        main_logo = findCastViewById("main_logo");
        ll_passport_login = findCastViewById("ll_passport_login");
        ll_phone_login = findCastViewById("ll_phone_login");
        ll_more = findCastViewById("ll_more");

        main_guest_login_tv.setOnClickListener(this);
        ll_passport_login.setOnClickListener(this);
        ll_phone_login.setOnClickListener(this);
        ll_more.setOnClickListener(this);
    }

    /**
     * 根据Base64字符串设置Logo，为空或解析失败时使用默认Logo
     */
    private void setGiantLogo(String logo) {
        if (TextUtils.isEmpty(logo)) {
            main_logo.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_logo_first_login"));
        } else {
            // A null bitmap, for example from undecodable input, falls back to the same default
            // drawable as an empty string.
            Bitmap bitmap = Base64Utils.base64ToBitmap(logo);
            if (bitmap != null) {
                main_logo.setImageBitmap(bitmap);
            } else {
                main_logo.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_logo_first_login"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!GiantUtil.isFastDoubleClick()) {
            if (v.getId() == ResourceUtil.getId(this, "ll_phone_login")) { //提示后游客登录
                tipsDialog = new TipsDialog(MainGiantActivity.this, new TipsDialog.TipsDialogCallBack() {
                    @Override
                    public void startGame() {
                        if (tipsDialog != null) {
                            tipsDialog.dismiss();
                        }
                        // Guest login starts only from the dialog's startGame callback, not from
                        // the click itself.
                        loginGuestSwitch();
                    }
                });
                tipsDialog.show();
            } else if (v.getId() == ResourceUtil.getId(this, "ll_passport_login")) { //通行证的方式登录
                Intent mIntent = new Intent(this, LoginPassportActivity.class);
                startActivityForResult(mIntent, 1);
            } else if (v.getId() == ResourceUtil.getId(this, "main_guest_login_tv")) { //注册账号
                Intent mIntent = new Intent(this, AccountMobileActivity.class);
                startActivityForResult(mIntent, 1);
            } else if (v.getId() == ResourceUtil.getId(this, "ll_more")) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes whenever a child returns 1, whatever the request code. LoginPassportActivity
        // does this after its own child returns 1.
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onSuccess(JSONObject response,String auth) {
        // Only dismisses the progress dialog; guest success is handled in onGuestSuccess.
        dismissDialog();
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
        GiantSdkApi.getInstance().onLoginComplete(this, 1, new AccountBean());
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override
    public void onGuestSuccess(JSONObject response,String auth) {
        // As with any JSONObject, toString is at least "{}", so this passes for any non-null
        // response.
        if(!TextUtils.isEmpty(response.toString())){
            //保存游客账号
            try {
                Gson gson = new Gson();
                // Throws JSONException if there is no "account" key. That is caught below, so
                // nothing is saved and loginSuccessData is skipped.
                AccountBean accountBean = gson.fromJson(response.get("account").toString(), AccountBean.class);
                GiantAccountUtil.saveVisitorToFile(this, accountBean.getAccount()); //存储本地
                // Written under the same preference key that loginGuest reads first, so the next
                // guest login reuses this account.
                ZTSharedPrefs.putPair(this, "giant_visitor_login_info", accountBean.getAccount());
                GiantUtil.loginSuccessData(this, response, auth, db);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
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
                showDialog();
                // The retry reads only the file copy, not the shared-preferences value that
                // loginGuest tries first.
                String visitor = GiantAccountUtil.getVisitorFromFile(MainGiantActivity.this);
                getPresenter().guestLogin(MainGiantActivity.this, visitor, captchaId, captcha);
            }
        });
        mGiantcaptchaDialog.show();
    }

    //登录转换失败
    @Override
    public void loginConvertFailure(int statusCode) {
        dismissDialog();
        showToast(ZTException.ServerFail(null, statusCode));
    }

    //登录转换成功
    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // As on the passport screen, guest login runs after any permission answer.
        loginGuest();
    }

    private void loginGuestSwitch() { //取消时，还是可以继续访问
        String[] permissions = PermissionUtils.storagePermissions();
        boolean check = PermissionUtils.checkPermissions(this, permissions);
        // When the check is false, login runs at once. When it is true, permissions are requested
        // with code 1 and onRequestPermissionsResult continues the login.
        if (!check) {
            loginGuest();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    //游客登录
    private void loginGuest() {
        // The dialog is shown before the lookup and is dismissed by the presenter's callbacks.
        showDialog();
        String visitor = ZTSharedPrefs.getString(this, "giant_visitor_login_info");
        if (TextUtils.isEmpty(visitor)) {
            // Used only when the preference is empty. Whatever the file lookup returns is then
            // passed to the presenter unchecked.
            visitor = GiantAccountUtil.getVisitorFromFile(this);
        }
        getPresenter().guestLogin(this, visitor, null, null);
    }
}
