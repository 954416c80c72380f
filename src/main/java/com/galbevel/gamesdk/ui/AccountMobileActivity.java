/*
 * Asks for a phone number, asks the server which accounts belong to it, and opens the account
 * switch page when at least one comes back, otherwise the mobile registration page with the typed
 * number. The activity is the view for its presenter. nextStep starts the query, and the answer
 * comes back through LoginQuerySuccess, onFailure, onNetError or onVerificationImage, each of
 * which first dismisses the progress dialog. When the server asks for an image captcha, the same
 * query is sent again with the captcha id and code. A result code of 1 from the next page is
 * passed back to this activity's caller.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginMobileView;
import com.galbevel.gamesdk.presenter.LoginMobilePresenter;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机登录
 */
public class AccountMobileActivity extends AutoLayoutActivity<LoginMobileView, LoginMobilePresenter> implements View.OnClickListener , LoginMobileView{

    private ImageView iv_back;
    private EditText et_phone_number;
    private TextView tv_mobile_next;

    //账号列表信息
    private List<AccountBean> accountList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, view ids and strings are all looked up by name through ResourceUtil rather
        // than through R constants.
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_mobile_account"));
        // Makes the window fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }
    @NonNull
    @Override
    public LoginMobilePresenter createPresenter() {
        return new LoginMobilePresenter();
    }
    private void initView(){
        iv_back= findCastViewById("iv_back");
        et_phone_number= findCastViewById("et_phone_number");
        // Limits the keyboard to digits.
        et_phone_number.setInputType(InputType.TYPE_CLASS_NUMBER);
        tv_mobile_next=findCastViewById("tv_mobile_next");
        tv_mobile_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // Starts empty; LoginQuerySuccess replaces it with the parsed server result.
        accountList=new ArrayList<AccountBean>();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored, so one tap cannot send two queries or open two pages.
        if(GiantUtil.isFastDoubleClick())return;
        int id = v.getId();
        // The ids are values looked up at runtime, not constants, so an if-chain is used instead
        // of a switch.
        if (id == ResourceUtil.getId(this, "tv_mobile_next")) { //下一步
            nextStep();
        }else if (id == ResourceUtil.getId(this, "iv_back")) { //返回键
            finish();
        }

    }

    /**
     * 根据手机号查询账号列表
     */
    private void nextStep(){
       String account=et_phone_number.getText().toString().trim();
       if (TextUtils.isEmpty(account)) {
           ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_empty")));
           return;
       }

       // The number's format is checked by GiantUtil before any network call is made.
       if(!GiantUtil.checkPhoneNum(account)){
           ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_error")));
           return;
       }
       // The dialog stays up until a presenter callback dismisses it. The captcha id and code are
       // null on this first attempt.
       showDialog();
       getPresenter().queryLoginAccount(account,null,null);
    }

    @Override
    public void LoginQuerySuccess(JSONObject jsonObject, JSONArray jsonArray) {
        // The object form is preferred and the array form is the fallback. If both are null, only
        // the dialog is dismissed and the user stays on this page.
        Object object=jsonObject!=null?jsonObject:jsonArray;
        dismissDialog();
        if(object!=null){
            Gson gson=new Gson();
            // The payload is parsed as a list of AccountBean: an object naming an account is read as
            // a list of that one account, any other object (e.g. a 204's empty body) as no accounts.
            String list=jsonObject==null?object.toString():jsonObject.has("account")?"["+jsonObject+"]":"[]";
            accountList= gson.fromJson(list,new TypeToken<List< AccountBean > >() {}.getType());
            // Example: an array of two accounts gives a two-element list and opens the switch page
            // for the first one. {"account":...} gives one element. {} gives an empty list, and so
            // the registration page.
            if(accountList!=null&&accountList.size()>0){
                //已注册，跳入登录页面
                gotoPage(1);
            }else{
                //未注册，跳入注册页面
                gotoPage(0);
            }

        }
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
        // The server's "detail" text is turned into a message with the status code and shown. A
        // JSON error is only printed, and the captcha dialog still opens.
        if(jsonObject!=null&& jsonObject.has("detail")){
            try {
                String detail=jsonObject.getString("detail");
                String msg=ZTException.ServerFail(detail,code);
                showToast(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Its callback re-reads the phone field, so the query is resent with the number as it
        // reads at that moment.
        GiantCaptchaDialog mGiantcaptchaDialog=new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String verificationcode) {
                showDialog();
                getPresenter().queryLoginAccount(et_phone_number.getText().toString().trim(),captchaId,verificationcode);
            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    /**
     * 页面跳转
     * @param type 0:跳转到手机注册 1:跳转到手机登录（切换账号页）
     */
    private void gotoPage(int type){
        Intent mIntent=new Intent();
        // Type 1 is only chosen with a non-empty list, so get(0) has an element to return.
        if(type==0){
            mIntent.setClass(this,AccountMobileRegisterActivity.class);
            mIntent.putExtra("account",et_phone_number.getText().toString().trim());
        }else{
            mIntent.setClass(this,AccountLoginSwitchActivity.class);
            mIntent.putExtra("account",accountList.get(0).getAccount());
        }
        startActivityForResult(mIntent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is forwarded; the request code is not checked. Any other result, such
        // as backing out, leaves this page open for another number.
        if(resultCode==1){
           setResult(resultCode);
           this.finish();
        }
    }
}
