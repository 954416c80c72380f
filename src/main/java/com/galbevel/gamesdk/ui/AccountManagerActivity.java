/*
 * An account-management panel that reads the stored user level, mobile number and display name
 * from shared preferences and shows only the sections that fit that level. Each button leads to
 * another screen: phone or account binding, a web view for password change or real-name checks, or
 * a logout that clears the session and opens the account-switch screen. When a binding screen
 * returns, the stored values are read again and the sections are rebuilt only if the level or
 * mobile changed. The window lets touches outside it pass through, and a touch outside closes the
 * panel.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

/**
 * for account's manager
 */
public class AccountManagerActivity extends AutoLayoutActivity<MvpView, MvpPresenter<MvpView>> implements View.OnClickListener {
    private ImageView acc_img_account, iv_close;
    private TextView acc_tv_account, acc_btn_switch_account_tv,acc_tv_replace;
    private LinearLayout acc_btn_binding_phone_lay, acc_btn_binding_phone_lay2, acc_btn_update_password_lay, acc_lay_binding_phone, acc_btn_replace_binding_lay,
            acc_btn_password_set_lay, acc_lay_replace_binding, acc_btn_real_name_lay, acc_btn_logout_lay, acc_lay_real_name;
    private LinearLayout acc_btn_binding_account_lay, acc_btn_logout_lay_2, acc_lay_binding_account;
    /**
     * Cached copy of the stored user level; it picks which sections layoutShowHide shows.
     */
    private int layout_type = 0;
    /**
     * Cached stored mobile number; an empty value selects the bind-phone entry for level 1.
     */
    private String bindMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not-touch-modal lets touches outside the window reach what lies behind it, and
        // watch-outside-touch still delivers them here as ACTION_OUTSIDE, which onTouchEvent uses
        // to close.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);        // 用标识设置
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);    // 用标识设置
        setContentView(ResourceUtil.getLayoutId(this,"com_galbevel_account_manager"));
        initView();
    }

    private void initView() {
        acc_img_account = findCastViewById("acc_img_account");
        acc_tv_account = findCastViewById("acc_tv_account");
        acc_btn_switch_account_tv = findCastViewById("acc_btn_switch_account_tv");
        acc_btn_binding_phone_lay = findCastViewById("acc_btn_binding_phone_lay");
        acc_btn_binding_phone_lay2 = findCastViewById("acc_btn_binding_phone_lay2");
        acc_btn_update_password_lay = findCastViewById("acc_btn_update_password_lay");
        acc_lay_binding_phone = findCastViewById("acc_lay_binding_phone");
        acc_btn_replace_binding_lay = findCastViewById("acc_btn_replace_binding_lay");
        acc_btn_password_set_lay = findCastViewById("acc_btn_password_set_lay");
        acc_lay_replace_binding = findCastViewById("acc_lay_replace_binding");
        acc_btn_real_name_lay = findCastViewById("acc_btn_real_name_lay");
        acc_btn_logout_lay = findCastViewById("acc_btn_logout_lay");
        acc_lay_real_name = findCastViewById("acc_lay_real_name");
        acc_btn_binding_account_lay = findCastViewById("acc_btn_binding_account_lay");
        acc_btn_logout_lay_2 = findCastViewById("acc_btn_logout_lay_2");
        acc_lay_binding_account = findCastViewById("acc_lay_binding_account");
        iv_close = findCastViewById("iv_close");
        acc_tv_replace=findCastViewById("acc_tv_replace");

        iv_close.setOnClickListener(this);
        acc_btn_switch_account_tv.setOnClickListener(this);
        acc_btn_binding_phone_lay.setOnClickListener(this);
        acc_btn_binding_phone_lay2.setOnClickListener(this);
        acc_btn_update_password_lay.setOnClickListener(this);
        acc_btn_replace_binding_lay.setOnClickListener(this);
        acc_btn_password_set_lay.setOnClickListener(this);
        acc_btn_real_name_lay.setOnClickListener(this);
        acc_btn_logout_lay.setOnClickListener(this);
        acc_btn_binding_account_lay.setOnClickListener(this);
        acc_btn_logout_lay_2.setOnClickListener(this);

        layout_type = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);//用户等级 0：游客，1：天籁账号，2：天宫绑定
        bindMobile = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_MOBILE);

        // Both cached fields are read before this call because layoutShowHide depends on them.
        layoutShowHide();

        String account = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        acc_tv_account.setText(account);//显示的账号
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick())
            return;

        int id = v.getId();
        ZTGiantCommonUtils.ZTLog.i("onClick", "id: " + id + " " + ResourceUtil.getId(this, "acc_btn_switch_account_tv"));
        // Several buttons share a destination: switch-account and logout both log out, and three
        // binding buttons open the same bind screen.
        if (id == ResourceUtil.getId(this, "acc_btn_switch_account_tv")) {
            gotoAccountSwitchAc();
        } else if (id == ResourceUtil.getId(this, "acc_btn_binding_phone_lay")) {
            gotoAccountBindAc();
        } else if (id == ResourceUtil.getId(this, "acc_btn_update_password_lay")) {
            gotoPasswordSetAc();
        } else if (id == ResourceUtil.getId(this, "acc_btn_replace_binding_lay") || id ==  ResourceUtil.getId(this, "acc_btn_binding_phone_lay2")) {
            gotoAccountBindAc();
        } else if (id == ResourceUtil.getId(this, "acc_btn_password_set_lay")) {
            gotoPasswordSetAc();
        } else if (id == ResourceUtil.getId(this, "acc_btn_real_name_lay")) {
            gotoRealName();
        } else if (id == ResourceUtil.getId(this, "acc_btn_binding_account_lay")) {
            gotoAccountBindAc();
        } else if (id == ResourceUtil.getId(this, "acc_btn_logout_lay")) {
            gotoAccountSwitchAc();
        } else if (id == ResourceUtil.getId(this, "acc_btn_logout_lay_2")) {
            gotoGiantAccountBindAc();//天宫绑定
        } else if (id == ResourceUtil.getId(this, "iv_close")) {
            finish();
        }
    }

    private void layoutShowHide() {
        // All four sections are hidden first so only the branch for the current level shows
        // anything; a level other than 0, 1 or 2 leaves all of them hidden.
        acc_lay_replace_binding.setVisibility(View.GONE);
        acc_lay_real_name.setVisibility(View.GONE);
        acc_lay_binding_phone.setVisibility(View.GONE);
        acc_lay_binding_account.setVisibility(View.GONE);

        if (layout_type == 0) {//游客 有绑定天宫账号的，切换快捷登录与天宫登录
            acc_lay_binding_account.setVisibility(View.VISIBLE);
            acc_img_account.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_item_acc_youke"));
        } else if (layout_type == 2) {//天宫账号,天宫账号切换
            acc_lay_replace_binding.setVisibility(View.VISIBLE);
            acc_lay_real_name.setVisibility(View.VISIBLE);//修改密码，实名认证
            acc_img_account.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_item_acc_mobile"));
            acc_tv_replace.setText(getString(ResourceUtil.getStringId(this,"text_acc_replace_phone")));
        } else if (layout_type == 1) {//天蓝账号
            acc_lay_binding_phone.setVisibility(View.VISIBLE);
            acc_lay_real_name.setVisibility(View.VISIBLE);//修改密码，实名认证
            acc_img_account.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_item_acc_txz"));
            // Level 1 with no stored mobile shows the first bind entry; with a mobile it shows the
            // second entry and relabels it as a replacement.
            if (TextUtils.isEmpty(bindMobile)) {
                acc_btn_binding_phone_lay.setVisibility(View.VISIBLE);
                acc_btn_binding_phone_lay2.setVisibility(View.GONE);
            } else {
                acc_btn_binding_phone_lay.setVisibility(View.GONE);
                acc_btn_binding_phone_lay2.setVisibility(View.VISIBLE);
                acc_tv_replace.setText(getString(ResourceUtil.getStringId(this,"text_acc_replace_binding")));
            }
        }
    }

    private void gotoAccountSwitchAc() {
        // Order matters: the logout flag is stored and accid cleared before message 7 is sent with
        // errcode 0, then the switch screen opens and this one finishes.
        ZTSharedPrefs.putPair(AccountManagerActivity.this, "giant_user_is_logout", true);
        IZTLibBase.getUserInfo().set("accid", null);
        //退出通知回调
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        IZTLibBase.getInstance().sendMessage(7, msg);

        Intent mIntent = new Intent(this, AccountSwitchActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * 跳去天宫账号绑定
     */
    private void gotoGiantAccountBindAc() {
        Intent mIntent = new Intent(this, AccountBindActivity.class);
        // This launch adds bind_type "1" and request code 3, while the plain phone bind passes no
        // extra and uses code 1.
        mIntent.putExtra("bind_type", "1");
        startActivityForResult(mIntent, 3);
    }

    /**
     * 跳转手机绑定页
     */
    private void gotoAccountBindAc() {
        Intent mIntent = new Intent(this, AccountBindActivity.class);
        startActivityForResult(mIntent, 1);
    }

    /**
     * 跳转修改密码
     */
    private void gotoPasswordSetAc() {
        // Uses the account text shown on screen, which onActivityResult keeps in step with the
        // stored display name.
        String account = acc_tv_account.getText().toString().trim();
        GiantUtil.gotoWebviewAc(AccountManagerActivity.this, account, 1);
    }

    /**
     * 跳去实名认证
     */
    private void gotoRealName() {
        String account = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        GiantUtil.gotoWebviewAc(AccountManagerActivity.this, account, 3);
    }

    @NonNull
    @Override
    public MvpPresenter<MvpView> createPresenter() {
        // This screen does no presenter work, so an empty presenter meets the base class's need
        // for one.
        return new MvpPresenter<MvpView>() {
            @Override
            public void attachView(MvpView view) {

            }

            @Override
            public void detachView(boolean retainInstance) {

            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored: any returning screen causes the display name,
        // level and mobile to be read again from preferences.
        String account = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        acc_tv_account.setText(account);//显示的账号

        int type = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        String phone = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_MOBILE);

        // Sections are rebuilt only when the level or the bound mobile differs from the cached
        // values, and the cache is updated first.
        if (layout_type != type || !bindMobile.equals(phone)) {
            layout_type = type;
            bindMobile = phone;
            layoutShowHide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches arrive here because of the window flags set in onCreate; one closes the
        // panel and is consumed.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }


}
