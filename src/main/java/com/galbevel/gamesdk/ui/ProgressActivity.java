/*
 * Runs an automatic login for an account passed in the launching intent and falls back to the
 * manual account switch screen when that login can't go ahead. onCreate reads the AccountBean
 * extra and calls loginAutoSwitch. When checkPermissions returns false, loginAutoSwitch logs in at
 * once; otherwise it requests storage permissions, and onRequestPermissionsResult continues with
 * loginAuto. The presenter's callbacks dismiss the progress dialog and choose the next screen. A
 * 401 failure for a non-zero account type opens verification for a result, and other failures open
 * AccountSwitchActivity and finish. backFinishAc decides whether the back key may close the
 * screen.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.AccountSwitchView;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.presenter.AccountSwitchPresenter;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ZTException;

import org.json.JSONObject;

public class ProgressActivity extends AutoLayoutActivity<AccountSwitchView, AccountSwitchPresenter> implements AccountSwitchView, LoginConvertView {

    AccountBean oldAccount = new AccountBean();
    /**
     * Only loginConvertFailure sets this to true, so the back key is ignored while the automatic
     * login runs.
     */
    private boolean  backFinishAc = false;//默认不自动销毁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A wrong-typed extra throws a ClassCastException here. A missing extra leaves
            // oldAccount null, and the direct loginAuto call then throws. The catch below turns
            // either case into manual switching.
            oldAccount = (AccountBean) getIntent().getSerializableExtra("AccountBean");
            loginAutoSwitch();
        } catch (Exception e) {
            // 如果传进来的数据是个空的
            Intent intent = new Intent(ProgressActivity.this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void loginConvertSuccess() {
        backFinishAc = false;
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        backFinishAc = true;
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));
        // 如果切换失败就用户手动切换
        Intent intent = new Intent(ProgressActivity.this, AccountSwitchActivity.class);
        startActivity(intent);
        finish();
    }

    @NonNull
    @Override
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        backFinishAc = false;
        dismissDialog();
    }

    @Override
    public void onFailure(int state, String msg) {
        dismissDialog();
        showToast(msg);
        // Request code 1 routes the verification result to onActivityResult. Type 0 accounts and
        // every other status skip verification and go straight to manual switching.
        if (state == 401 && oldAccount.getType() != 0) {
            // 授权失效时进入账号验证页面
            Intent intent = new Intent(ProgressActivity.this, AccountVerificationActivity.class);
            intent.putExtra("login_type", oldAccount.getType());
            intent.putExtra("login_view_name", oldAccount.getView_name());
            intent.putExtra("login_mobile", oldAccount.getMobile());
            intent.putExtra("login_failure_msg", msg);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(ProgressActivity.this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onFailure(int state, String msg, JSONObject jb) {
        // The extra JSON is ignored and the failure follows the two-argument path.
        onFailure(state, msg);
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override
    public void onAutoLoginSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            // db is not declared here and comes from the base activity. The login data and auth
            // token are handed to GiantUtil together with it.
            GiantUtil.loginAutoOrSwitchData(ProgressActivity.this,jsonObject, auth, db);
        } else {
            Intent intent = new Intent(ProgressActivity.this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Verification reporting result code 1 closes this screen. Any other code, including a
        // cancelled result, sends the user to manual switching; requestCode is not checked.
        if (resultCode == 1) {
            finish();
        } else {
            Intent intent = new Intent(ProgressActivity.this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // loginAuto runs whatever grantResults contain, so a denied permission still proceeds to
        // login.
        loginAuto();
    }

    private void loginAutoSwitch() {
        String[] permissions = PermissionUtils.storagePermissions();
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            loginAuto();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private void loginAuto() {
        showDialog(false);
        // Only the saved auth code is sent; the other two presenter arguments are null.
        getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
    }

    @Override
    public void onBackPressed() {
        // 告诉用户正在自动登录 不让点击返回键
        if (backFinishAc) {
            finish();
        }
    }
}
