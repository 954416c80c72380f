/*
 * Runs an Android screen where the signed-in user binds a phone number, replaces an already bound
 * phone, or, as a level-0 user opened with a "bind_type" extra, attaches an account name and
 * password. onCreate finds the views first, then initData reads mobile, level and uid from shared
 * preferences, and setLayout picks which panels and buttons are visible. Clicks validate input and
 * call the presenter, whose results come back through the BindPhoneView callbacks. Replacing a
 * phone takes two steps: onMobileKeysSuccess keeps the returned key and switches to new-number
 * entry, and btn_finish later sends that key. Successful binds store the returned account and auth
 * code, then finish with result 3.
 */
package com.galbevel.gamesdk.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantConvert;
import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.BindPhoneView;
import com.galbevel.gamesdk.presenter.BindPhonePresenter;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.valrovo.plugin.ZTLibGiant;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机或绑定游客账号的界面（绑定用户中心账号）
 */

public class AccountBindActivity extends AutoLayoutActivity<BindPhoneView, BindPhonePresenter> implements View.OnClickListener, BindPhoneView {
    private EditText ed_change_captcha;
    private EditText ed_mobile;
    private EditText et_captcha;
    private TextView tv_origin_send;
    private TextView tv_recycle_send;
    private TextView tv_title;
    private TextView tv_bind_tip;
    private Button btn_finish;
    private Button btn_finish1;
    private Button btn_next;
    private EditText et_account;
    private EditText et_input_password;
    private ImageView iv_eye;
    private ImageView iv_back;
    private LinearLayout rel_change_bind;
    private LinearLayout rel_bind;
    private LinearLayout lin_captcha;
    private LinearLayout rel_guset_pw;
    private LinearLayout lin_guest_account;

    /**
     * User level read in initData. Values 0, 1 and 2 each select a layout in setLayout and a
     * request in the btn_finish branch; other values match none of those branches.
     */
    private int login_type = 0;
    /**
     * Recomputed in initData from whether the stored mobile is empty. setLayout's parameter of the
     * same name shadows this field.
     */
    private boolean txzNoMobile = true; // 是否未绑定手机（或是否需要绑定手机）默认未绑定
    private String login_mobile,uid;
    /**
     * Set only in onMobileKeysSuccess and sent with changeBindPhone; it stays null until a
     * change_mobile_key has arrived.
     */
    private String replaceMobileKey;  //修改绑定的钥匙
    /**
     * Only onMobileKeysSuccess sets this to true, and the next setLayout call reads it and then
     * resets it to false.
     */
    private boolean inputNewPhone = false; // 是否输入新手机号（或是输入原手机号，默认为输入原手机号）
    /**
     * True while the password field shows plain text; the field starts masked.
     */
    private boolean eyeOpen = false; // 是否开眼


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_bind_account"));
        // Stretches the window to match the parent in both width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // initView must run before initData, because setLayout writes to the views that initView
        // looks up.
        initView();
        initData();
    }


    @NonNull @Override public BindPhonePresenter createPresenter() {
        // Returns a new presenter on each call; the click handlers reach it through
        // getPresenter().
        return new BindPhonePresenter();
    }

    public void initData() {
        login_mobile = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_MOBILE);
        login_type = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        // A missing or empty stored mobile both count as "no phone bound".
        txzNoMobile = TextUtils.isEmpty(login_mobile);
        setLayout(login_type, txzNoMobile);
    }

    /**
     * 设置布局
     */
    private void setLayout(int type, boolean txzNoMobile) {
        // Level 0 has two modes, chosen by whether the intent carries a non-empty "bind_type"
        // extra: the account/password panel with btn_finish1, or the phone plus captcha panel with
        // btn_finish.
        if (type==0) {
            if(!TextUtils.isEmpty(getIntent().getStringExtra("bind_type"))){
                tv_title.setText("绑定巨人通行证");
                tv_bind_tip.setVisibility(View.VISIBLE);
                tv_bind_tip.setText(getString(ResourceUtil.getStringId(this, "text_bind_txz_tip")));
                rel_guset_pw.setVisibility(View.VISIBLE);
                lin_guest_account.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.GONE);
                btn_finish.setVisibility(View.GONE);
                btn_finish1.setVisibility(View.VISIBLE);
            }else{
                tv_title.setText("绑定手机账号");
                // 绑定
                tv_bind_tip.setVisibility(View.VISIBLE);
                tv_bind_tip.setText(getString(ResourceUtil.getStringId(this, "text_bind_mobile_tip")));
                rel_bind.setVisibility(View.VISIBLE);
                lin_captcha.setVisibility(View.VISIBLE);
                rel_change_bind.setVisibility(View.GONE);
                btn_next.setVisibility(View.GONE);
                btn_finish.setVisibility(View.VISIBLE);
                btn_finish1.setVisibility(View.GONE);
            }

        } else if ((1==type)&&txzNoMobile) {
            tv_title.setText("绑定手机");
            // 绑定
            rel_bind.setVisibility(View.VISIBLE);
            lin_captcha.setVisibility(View.VISIBLE);
            rel_change_bind.setVisibility(View.GONE);
            tv_bind_tip.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
            btn_finish.setVisibility(View.VISIBLE);
            if(inputNewPhone){
                if (login_type==2) {
                    tv_title.setText("绑定手机账号");
                }
                ed_mobile.setHint("请输入新的手机号码");
            }else{
                ed_mobile.setHint("请输入手机号码");
            }
        } else if ((1==type)&&!txzNoMobile) {
            tv_title.setText("更换绑定");
            // 更换
            rel_change_bind.setVisibility(View.VISIBLE);
            tv_bind_tip.setVisibility(View.VISIBLE);
            // getColorString trims the colour resource text before it goes into the font tag that
            // Html.fromHtml renders.
            tv_bind_tip.setText(Html.fromHtml("您的账号已绑定手机:<font color='" + getColorString(getResources().getString(ResourceUtil.getColorId(this, "giant_other_font_s"))) + "'>" + getAccount(login_mobile) + "</font>"));
            btn_next.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.GONE);
        } else if (2==type) {
            tv_title.setText("更换绑定");
            // 更换
            rel_change_bind.setVisibility(View.VISIBLE);
            tv_bind_tip.setVisibility(View.VISIBLE);
            tv_bind_tip.setText(Html.fromHtml("您正在更换手机账号:<font color='" + getColorString(getResources().getString(ResourceUtil.getColorId(this, "giant_other_font_s"))) + "'>" + getAccount(login_mobile) + "</font>"));
            btn_next.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.GONE);
        }
        // Resetting here means only the layout drawn right after onMobileKeysSuccess shows the
        // "new number" hint.
        inputNewPhone = false;
    }

    public String getColorString(String color) {
        // Keeps the first character and drops the next two, e.g. "#ff12ab34" becomes "#" +
        // "12ab34" = "#12ab34". Input shorter than three characters throws.
        return color.substring(0, 1) + color.substring(3);
    }


    public String getAccount(String account) {

        // Values shorter than 11 characters come back unchanged, and null comes back as the text
        // "null". Longer ones are masked, e.g. "13812345678" gives "138" + "****" + "5678".
        if ((TextUtils.isEmpty(account) || account.length() < 11)) {
            if(account == null) account = "null";
            return account;
        }

        return account.subSequence(0, 3) + "****" + account.substring(account.length() - 4);
    }

    private void initView() {
        tv_title = findCastViewById("tv_title");
        iv_back = findCastViewById("iv_back");
        tv_bind_tip = findCastViewById("tv_bind_tip");
        rel_change_bind = findCastViewById("rel_change_bind");
        rel_bind = findCastViewById("rel_bind");
        lin_captcha = findCastViewById("lin_captcha");

        ed_change_captcha = findCastViewById("ed_change_captcha");
        tv_origin_send = findCastViewById("tv_origin_send");
        tv_recycle_send = findCastViewById("tv_recycle_send");

        ed_mobile = findCastViewById("ed_mobile");
        // Phone entry uses the numeric keyboard.
        ed_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_captcha = findCastViewById("et_captcha");
        btn_finish = findCastViewById("btn_finish");
        btn_next = findCastViewById("btn_next");

        et_account = findCastViewById("et_account");
        et_input_password = findCastViewById("et_input_password");
        lin_guest_account = findCastViewById("lin_guest_account");
        rel_guset_pw = findCastViewById("rel_guset_pw");
        btn_finish1 = findCastViewById("btn_finish1");
        iv_eye = findCastViewById("iv_eye");
        // All clickable views share this listener; onClick tells them apart by resource id.
        iv_eye.setOnClickListener(this);
        tv_recycle_send.setOnClickListener(this);
        tv_origin_send.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_finish1.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // 避免快速点击
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Ids are looked up by name through ResourceUtil on each click, not taken from R
        // constants.
        if (id == ResourceUtil.getId(this, "tv_origin_send")) { // 原手机发送验证码
            // 获取auth_code
            String auth = db.queryAuthCode(uid);
            // No typed number is sent for the old phone; the request carries only the uid and the
            // stored auth code.
            getPresenter().getVerifierCodeByPhone(GiantConsts.SmsTypePhone.GIANT_SMS_CHANGE_MOBILE, uid, auth);
        } else if (id == ResourceUtil.getId(this, "tv_recycle_send")) { // 新手机发送验证码
            if (TextUtils.isEmpty(ed_mobile.getText().toString().trim())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_empty")));
                return;
            }
            // The trimmed number is checked for emptiness first, then for format with
            // checkPhoneNum.
            if (!GiantUtil.checkPhoneNum(ed_mobile.getText().toString().trim())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_error")));
            } else {
                getPresenter().getVerifierCode(ed_mobile.getText().toString().trim(), GiantConsts.SmsType.GIANT_SMS_BIND_MOBILE);
            }
        } else if (id == ResourceUtil.getId(this, "btn_next")) { // 换绑-下一步
            if (TextUtils.isEmpty(ed_change_captcha.getText().toString().trim())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "captcha_valid_failure_empty")));
            } else {
                String auth = db.queryAuthCode(uid);
                // onMobileKeysSuccess is where a change_mobile_key from the response is taken into
                // replaceMobileKey.
                getPresenter().getMobileKeys(ed_change_captcha.getText().toString().trim(), uid, auth);
            }
        } else if (id == ResourceUtil.getId(this, "btn_finish")) { // 绑定/更换完成按钮
            if (TextUtils.isEmpty(ed_mobile.getText().toString().trim())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_empty")));
                return;
            }
            if (!GiantUtil.checkPhoneNum(ed_mobile.getText().toString().trim())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_error")));
                return;
            }
            if (TextUtils.isEmpty(et_captcha.getText().toString().trim())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "captcha_valid_failure_empty")));
                return;
            }
            // The progress dialog is shown only after every check passes, so a rejected input
            // never leaves a dialog open. The callbacks dismiss it.
            showDialog();
            String auth = db.queryAuthCode(uid);
            // Uses the same level/phone split as setLayout. login_mobile still holds the value
            // read in initData, so a level-1 user who had a phone goes to changeBindPhone even
            // after the layout switched to new-number entry.
            if ((0==login_type) || ((1==login_type) && TextUtils.isEmpty(login_mobile))) { // 普通游客绑定，新用户绑定
                getPresenter().bindPhone(ed_mobile.getText().toString().trim(), et_captcha.getText().toString().trim(), uid, auth);
            } else if ((2==login_type) || ((1==login_type) && !TextUtils.isEmpty(login_mobile))) { // 更换绑定的手机号
                // replaceMobileKey is whatever onMobileKeysSuccess last stored.
                getPresenter().changeBindPhone(replaceMobileKey, ed_mobile.getText().toString().trim(), et_captcha.getText().toString().trim(), uid, auth);
            }
        } else if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "btn_finish1")) {
            //游客绑定巨人通行证
            String auth = db.queryAuthCode(uid);
            String account = et_account.getText().toString().trim();
            String password = et_input_password.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_account")));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "hint_input_password")));
                return;
            }
            // Both values must be at least six characters after trimming, e.g. the account "abc12"
            // (five) is rejected.
            if (account.length() < 6 || password.length() < 6) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "giant_account_password_error")));
                return;
            }
            showDialog();
            // The first attempt sends null captcha fields; onVerificationImage repeats the call
            // with the captcha id and input.
            getPresenter().bindGiantAccount(account, password, null, null, uid, auth);
        }
        // A separate if, not part of the else-if chain; the iv_eye id matches none of the earlier
        // branches, so each click still runs only one action.
        if (id == ResourceUtil.getId(this, "iv_eye")) {

            //明暗文的切换
            if (eyeOpen) {
                //设置EditText文本为密文
                et_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_in"));
                eyeOpen = false;
            } else {
                // HideReturnsTransformationMethod shows the password as plain text.
                et_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_on"));
                eyeOpen = true;
            }
            // Puts the cursor at the end of the text (0 when empty), since swapping the
            // transformation method otherwise moves it.
            et_input_password.setSelection(TextUtils.isEmpty(et_input_password.getText()) ? 0 : et_input_password.length());
        }
    }

    /**
     * Generic success only closes the progress dialog.
     */
    @Override public void onSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
    }

    /**
     * The server's failure content is shown as a toast after the dialog closes.
     */
    @Override public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
    }

    @Override public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
        // A "detail" message, if present, is shown first. The captcha dialog opens either way,
        // even when jsonObject is null.
        if (jsonObject != null && jsonObject.has("detail")) {
            try {
                String detail = jsonObject.getString("detail");
                showToast(ZTException.ServerFail(detail, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                // The retry reads the account and password fields as they are when the captcha is
                // entered, not as they were on the first attempt.
                String auth = db.queryAuthCode(uid);
                String account = et_account.getText().toString().trim();
                String password = et_input_password.getText().toString().trim();
                showDialog();
                getPresenter().bindGiantAccount(account, password, captchaId, captchaInput, uid, auth);
            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override public void onSendSuccess(JSONObject jsonObject, String auth) {
        // lock_time defaults to 0 when the body is null or lacks the key, and optLong also gives 0
        // for non-numeric values. It goes to sendCaptchaSucc along with the new-phone send button.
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

    @Override public void onBindCodeSuccess(JSONObject jsonObject, String auth) {
        long lock_time = 0;
        if (jsonObject != null) {
            if (jsonObject.has("lock_time")) {
                lock_time = jsonObject.optLong("lock_time");

            } else {
                lock_time = 0;
            }
        }
        // Same handling as onSendSuccess, but it is tied to the old-phone send button.
        sendCaptchaSucc(lock_time, tv_origin_send);
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override public void onBindSuccess(JSONObject jsonObject, String auth) {
        showToast(getString(ResourceUtil.getStringId(this, "text_bind_success")));
        dismissDialog();
        // The account and auth code are saved before the guest data is cleared and the message is
        // sent.
        updateAuthCode(jsonObject, auth);
        // For level 0, the saved guest credentials are blanked both in the file and under
        // "giant_visitor_login_info" in shared preferences.
        if(login_type==0){
            //如果是游客登陆。绑定游客账号，清除缓存账号密码信息
            GiantAccountUtil.saveVisitorToFile(this, "");
            ZTSharedPrefs.putPair(this, "giant_visitor_login_info", "");
        }
        // If channel_info is present, it is converted to a ZTMessage and sent with code 33. A
        // conversion error is only printed, and the screen still finishes.
        if (jsonObject.has("channel_info")) {
            try {
                ZTMessage mMessage = GiantConvert.getZTMessage(this, jsonObject.getJSONObject("channel_info"));
                ZTLibGiant.getInstance().sendMessage(33, mMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ZTGiantCommonUtils.ZTLog.d("onBindSuccess  json is not included  channel_info");
        }
        // Both a new bind and a changed bind return result code 3 to the caller.
        setResult(3);
        finish();
    }

    @Override public void onMobileKeysSuccess(JSONObject jsonObject, String auth) {
        if (jsonObject != null && jsonObject.has("change_mobile_key")) {
            try {
                // get().toString() keeps the key as text whether the JSON holds it as a string or
                // a number.
                replaceMobileKey = jsonObject.get("change_mobile_key").toString();
                inputNewPhone =true;
                // Forces the bind-with-new-number layout whatever login_type is; btn_finish still
                // chooses the request by login_type.
                setLayout(1, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a change_mobile_key, the layout stays on the old-phone step and a failure
            // toast is shown.
            showToast(getString(ResourceUtil.getStringId(this, "text_bind_params_fail")));
        }
    }

    @Override public void onChangesBindSuccess(JSONObject jsonObject, String auth) {
        showToast(getString(ResourceUtil.getStringId(this, "text_bind_update_success")));
        dismissDialog();
        // Same storage step as onBindSuccess; no guest cleanup or channel message follows here.
        updateAuthCode(jsonObject, auth);
        setResult(3);
        finish();
    }

    /*
    * 更新auth_code
    * */
    private void updateAuthCode(JSONObject jsonObject, String auth) {
        try {
            ContentValues cv = new ContentValues();
            // A body that lacks "account" updates only the auth code. Fields Gson cannot parse are
            // not caught here.
            if (jsonObject != null && jsonObject.has("account")) {
                Gson gson = new Gson();
                // The nested "account" object is parsed into AccountBean with Gson, and its fields
                // become columns of the local row.
                AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
                cv.put("uid", accountBean.getUid());
                cv.put("viewName", accountBean.getView_name());
                cv.put("mobile", accountBean.getMobile());
                cv.put("loginType", accountBean.getType());
                cv.put("account", accountBean.getAccount());
                // Also saved to shared preferences, where initData reads mobile, level and uid the
                // next time the screen opens.
                GiantUtil.saveAccountIntoSP(this, accountBean);
            }
            // An empty auth leaves the stored auth code as it is; the row is still updated by the
            // current uid, not by the uid in the response, and left alone when there is nothing to
            // write (e.g. a 204).
            if (!TextUtils.isEmpty(auth)) {
                cv.put("authCode", auth);
            }
            if (cv.size() > 0) {
                db.updateByUid(cv, uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
