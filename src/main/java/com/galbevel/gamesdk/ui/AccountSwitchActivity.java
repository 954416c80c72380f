/*
 * Presents the accounts cached in the local database as a switch-account login screen. initData
 * loads them in reverse query order, picks the one to show from the stored login UID, and keeps it
 * in oldAccount. Tapping login goes through a storage-permission step and sends that account's
 * auth code to the presenter. The presenter answers through onAutoLoginSuccess, onFailure or
 * onNetError, and a 401 for a non-guest account opens the verification screen. A drop-down popup
 * picks or deletes cached accounts, and a deletion is applied to the list, the map, the database
 * and the account file in that order; child login screens return through onActivityResult, which
 * reloads everything.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.AccountSwitchView;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.presenter.AccountSwitchPresenter;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.utils.Base64Utils;
import com.galbevel.gamesdk.widget.PopwinSwitchAccount;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来实现账号列表缓存，类似于登录页面
 */
public class AccountSwitchActivity extends AutoLayoutActivity<AccountSwitchView, AccountSwitchPresenter>
        implements View.OnClickListener, AccountSwitchView, LoginConvertView {

    private ImageView acc_switch_account_image;
    private LinearLayout ll_more, ll_downlist_layout;
    private TextView tv_downlist_account, tv_login;
    private LinearLayout ll_passport_login, ll_phone_login;
    private ImageView img_acc_login_type, main_logo;


    /**
     * Account that "quick login" submits; a tap on a list row or deleting the current one
     * reassigns it. Null only when no accounts are cached.
     */
    AccountBean oldAccount = new AccountBean();
    private PopwinSwitchAccount popwinSwitchAccount;
    /**
     * Accounts in the reverse of the order db.queryAll returns them. Popup row positions index
     * straight into this list, so its order must match the rows shown.
     */
    private List<AccountBean> beanList;
    /**
     * Same accounts keyed by UID, used to check whether the stored login UID is still cached. If
     * two rows share a UID, the one put last in initData's loop wins.
     */
    private Map<String, AccountBean> accountBeanMap;//保存数据库的Map,

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, like every view and drawable here, is resolved by name at runtime through
        // ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_switch_account_login"));
        // initView must run before initData, because initData writes to the views and fills the
        // map that initView creates.
        initView();
        initData();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        acc_switch_account_image = findCastViewById("acc_switch_account_image");
        ll_downlist_layout = findCastViewById("ll_downlist_layout");
        tv_downlist_account = findCastViewById("tv_downlist_account");

        tv_login = findCastViewById("tv_login");
        ll_passport_login = findCastViewById("ll_passport_login");
        ll_phone_login = findCastViewById("ll_phone_login");
        ll_more = findCastViewById("ll_more");
        main_logo = findCastViewById("main_logo");

        img_acc_login_type = findCastViewById("img_acc_login_type");

        tv_downlist_account.setOnClickListener(this);
        acc_switch_account_image.setOnClickListener(this);

        tv_login.setOnClickListener(this);
        ll_passport_login.setOnClickListener(this);
        ll_phone_login.setOnClickListener(this);
        ll_more.setOnClickListener(this);

        // initData later replaces beanList but keeps filling this same map, which is why
        // onActivityResult clears the map before reloading.
        accountBeanMap = new HashMap<>();
        beanList = new ArrayList<>();

    }

    private void initData() {
        beanList = db.queryAll();
        // Reversed so that the row the query returns last sits at index 0, which both the fallback
        // selection below and the popup's first row use.
        Collections.reverse(beanList);//逆序
        if (beanList != null && beanList.size() > 0) {
            for (int i = 0; i < beanList.size(); i++) {
                AccountBean bean = beanList.get(i);
                accountBeanMap.put(bean.getUid(), bean);
            }
        }

        // Values stored at the last login; they are shown as they are when the UID is still among
        // the cached accounts.
        String loginUID = ZTSharedPrefs.getString(AccountSwitchActivity.this, GiantConsts.UserInfo.GIANT_USER_UID);
        String loginViewName = ZTSharedPrefs.getString(AccountSwitchActivity.this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        int loginType = ZTSharedPrefs.getInt(AccountSwitchActivity.this, GiantConsts.UserInfo.GIANT_USER_LEVEL);

        // With no stored UID, or one that is not cached, the first account in the reversed list is
        // shown, so the screen never opens blank or on an account it cannot log in while cached
        // accounts exist.
        if ((TextUtils.isEmpty(loginUID) || !accountBeanMap.containsKey(loginUID)) && beanList != null && beanList.size() > 0) {
            AccountBean bean = beanList.get(0);
            loginUID = bean.getUid();
            loginViewName = bean.getView_name();
            loginType = bean.getType();
        }
        tv_downlist_account.setText(loginViewName);
        setLoginTypeImg(loginType);

        // Looked up by UID rather than taken from beanList; null only when nothing is cached.
        oldAccount = accountBeanMap.get(loginUID);

    }

    /**
     * Drops entries with the given UID from beanList; an empty or null UID leaves the list
     * untouched.
     */
    private void removeCurrentAccount(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < beanList.size(); i++) {
                if (uid.equals(beanList.get(i).getUid())) {
                    beanList.remove(i);
                }
            }
        }
    }

    /**
     * login image set
     */
    private void setLoginTypeImg(int imgType) {
        // Type 1 and type 2 each get their own icon, and any other value gets the third one;
        // onFailureMes treats type 0 as a guest.
        if (imgType == 1) {
            img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_item_acc_txz"));
        } else if (imgType == 2) {
            img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_item_acc_mobile"));
        } else {
            img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_item_acc_youke"));
        }
    }

    /**
     * set pic logo
     */
    private void setGiantLogo(String base64Str) {
        // Shows the decoded bitmap, falling back to the default switch-login logo when the string
        // is empty or decoding returns null.
        if (!TextUtils.isEmpty(base64Str)) {
            //主ui
            Bitmap bitmap = Base64Utils.base64ToBitmap(base64Str);
            if (bitmap != null) {
                main_logo.setImageBitmap(bitmap);
            } else {
                main_logo.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_logo_switch_login"));
            }
        } else {
            main_logo.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_logo_switch_login"));
        }
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()) {//双击时不响应事件
            return;
        }
        final int id = v.getId();
        // IDs are resolved by name at runtime, so each branch compares against a looked-up ID
        // rather than a constant.
        if (id == ResourceUtil.getId(this, "tv_login")) {//账号快速登录
            loginAutoSwitch();
        } else if (id == ResourceUtil.getId(this, "ll_passport_login")) {//通行证账号登录
            Intent mIntent = new Intent(this, LoginPassportActivity.class);
            // Request code 1; every child result comes back through onActivityResult, which
            // reloads the account data.
            startActivityForResult(mIntent, 1);
        } else if (id == ResourceUtil.getId(this, "ll_phone_login")) {//手机号码登录
            Intent mIntent = new Intent(this, AccountMobileActivity.class);
            startActivityForResult(mIntent, 1);
        } else if (id == ResourceUtil.getId(this, "ll_more")) {//更多登录选项，不做处理
        } else if (id == ResourceUtil.getId(this, "acc_switch_account_image") ||
                id == ResourceUtil.getId(this, "tv_downlist_account")) {//账号列表缓存
            accountPopShow();
        }
    }

    //弹出pop选择登录账号
    private void accountPopShow() {
        // Built lazily and then reused. onActivityResult and onDestroy set it back to null, so the
        // next tap builds it again on the current list, sized to the drop-down row's current width
        // and height.
        if (popwinSwitchAccount == null && beanList != null && beanList.size() > 0) {
            popwinSwitchAccount = new PopwinSwitchAccount(
                    this, beanList, ll_downlist_layout.getWidth(), ll_downlist_layout.getHeight());
            popwinSwitchAccount.setOnPopItemClickListener(new PopwinSwitchAccount.OnPopItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a row only changes what quick login will submit; nothing is sent
                    // until tv_login is tapped.
                    oldAccount = beanList.get(position);
                    tv_downlist_account.setText(oldAccount.getView_name());
                    setLoginTypeImg(oldAccount.getType());
                    popwinSwitchAccount.dismiss();
                }
            });

            popwinSwitchAccount.setOnPopClickListener(new PopwinSwitchAccount.OnPopClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's delete control carries its list position as its tag.
                    int position = (int) v.getTag();
                    AccountBean delBean = beanList.get(position);
                    // The list and the map are updated first so the checks below already see the
                    // account gone.
                    removeCurrentAccount(delBean.getUid());
                    accountBeanMap.remove(delBean.getUid());

                    //从数据库中删除该账号
                    if (db == null) {
                        db = new DBManager(AccountSwitchActivity.this);
                    }
                    // The row is removed from the database before the list file is rewritten
                    // below, so readDBDataToFile sees the row already gone.
                    db.deleteByUID(delBean.getUid());


                    popwinSwitchAccount.updateAdapter(position);
                    // If the deleted account was the selected one, selection moves to the new
                    // first entry. With an empty list, oldAccount keeps the deleted bean and the
                    // screen is left just below.
                    if (oldAccount.getUid().equals(delBean.getUid())) {
                        if (beanList != null && beanList.size() > 0) {
                            oldAccount = beanList.get(0);
                            tv_downlist_account.setText(oldAccount.getView_name());
                            setLoginTypeImg(oldAccount.getType());
                        }
                    }

                    // If the deleted account is also the stored last login, the stored login
                    // values are cleared.
                    if (delBean.getUid().equals(ZTSharedPrefs.getString(AccountSwitchActivity.this, GiantConsts.UserInfo.GIANT_USER_UID))) {
                        GiantUtil.saveAccountIntoSPNull(AccountSwitchActivity.this);
                    }

                    // Rewrites the account file from the database, after the row was deleted
                    // above.
                    GiantAccountUtil.readDBDataToFile(AccountSwitchActivity.this, db);

                    // When the last account is removed, the stored account id and login values are
                    // reset, the logout flag is set, and the main login screen replaces this one.
                    if (beanList != null && beanList.size() == 0) {//账号列表已清空，回到主登录页
                        popwinSwitchAccount.dismiss();
                        IZTLibBase.getUserInfo().set("accid", null);
                        ZTSharedPrefs.putPair(AccountSwitchActivity.this, "covert_accid", "");//记录accid之前的数值
                        ZTSharedPrefs.putPair(AccountSwitchActivity.this, "giant_user_is_logout", true);//user登出（True）
                        GiantUtil.saveAccountIntoSPNull(AccountSwitchActivity.this);
                        Intent intent = new Intent(AccountSwitchActivity.this, MainGiantActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

        // With no cached accounts, a tap on the drop-down shows nothing.
        if (popwinSwitchAccount != null && beanList != null && beanList.size() > 0) {
            popwinSwitchAccount.showPop(ll_downlist_layout);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup if it is showing, and drops the reference so a later instance never
        // shows a popup bound to this activity.
        if (popwinSwitchAccount != null) {
            popwinSwitchAccount.dismiss();
        }
        popwinSwitchAccount = null;
    }


    @Override
    @NonNull
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        // Only dismisses the progress dialog; login results arrive through onAutoLoginSuccess.
        dismissDialog();
    }

    @Override
    public void onFailure(int statusCode, String content) {
        // No phone number is known here, so onFailureMes falls back to the account's stored
        // mobile.
        onFailureMes(statusCode, content, null);
    }

    @Override
    public void onFailure(int statusCode, String content, JSONObject extra) {
        try {
            // The stored mobile is the default. A phonenum in extra replaces it only when exactly
            // 11 characters long, so a 10-character value is ignored. If reading it throws, the
            // stack trace is printed and no message or redirect follows.
            String phone = oldAccount.getMobile();
            if (extra != null && extra.has("phonenum")) {
                if (extra.getString("phonenum").length() == 11) {
                    phone = extra.getString("phonenum");
                }
            }
            onFailureMes(statusCode, content, phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Always dismisses the dialog and shows the server text. Only a 401 for an account whose type
     * is not 0 opens the verification screen, passing type, view name and phone, with the phone
     * falling back to oldAccount's mobile when null or empty.
     */
    private void onFailureMes(int statusCode, String content, String phone) {
        dismissDialog();
        showToast(content);
        if (statusCode == 401) {//出现401时，需要重新验证
            if (oldAccount.getType() != 0) {//不是游客
                Intent intent = new Intent(this, AccountVerificationActivity.class);
                intent.putExtra("login_type", oldAccount.getType());
                intent.putExtra("login_view_name", oldAccount.getView_name());
                if (!TextUtils.isEmpty(phone)) {
                    intent.putExtra("login_mobile", phone);//手机号码
                } else {
                    intent.putExtra("login_mobile", oldAccount.getMobile());//手机号码
                }
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }


    @Override
    public void onAutoLoginSuccess(JSONObject jsonObject, String auth) {//登录成功
        // Passes the response, auth and db to GiantUtil.loginAutoOrSwitchData, which handles
        // storing the login.
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.loginAutoOrSwitchData(this, jsonObject, auth, db);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The accounts, label, icon and selection are reloaded whatever the result, because a child
        // screen may have stored a different login; the popup is rebuilt on the reloaded list.
        if (popwinSwitchAccount != null) {
            popwinSwitchAccount.dismiss();
            popwinSwitchAccount = null;
        }
        accountBeanMap.clear();
        initData();

        // Result code 1 from a child means it logged in; that result is passed on to this screen's
        // caller and this screen closes.
        if (resultCode == 1) {//正常登录成功
            setResult(1);
            finish();
        }
    }

    @Override
    public void loginConvertSuccess() {//登录切号的成功
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {//转化失败
        dismissDialog();
        // The message shown is built by ZTException.ServerFail from the failure code.
        showToast(ZTException.ServerFail(null, code));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Login proceeds after the permission dialog whatever grantResults holds.
        loginAuto();
    }

    private void loginAutoSwitch() {
        final String[] permissions = PermissionUtils.storagePermissions();//获取读写权限
        // When checkPermissions returns false the login runs at once; otherwise the permissions
        // are requested with code 1 and onRequestPermissionsResult starts the login.
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            loginAuto();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private void loginAuto() {
        showDialog();
        try {
            // A callback dismisses the progress dialog shown above; on an error here (e.g. no
            // cached account) it is dismissed at once.
            getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
        }

    }


}
