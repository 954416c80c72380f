/*
 * Image captcha dialog. On creation it asks the server for a captcha for this device, shows the
 * returned Base64 image, and stores the response's valid_hash and captcha_id. On submit, valid
 * checks locally that the MD5 of captcha_id followed by the trimmed, lowercased input equals
 * valid_hash. Only then does it pass captcha_id and the input to the registered IGiantCaptchaBack
 * and close. Refresh repeats the request and overwrites the stored values. The back icon
 * dismisses, while the back key and outside touches cannot.
 */
package com.galbevel.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.gamesdk.utils.Base64Utils;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.sdk.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiantCaptchaDialog extends Dialog implements View.OnClickListener {


    private EditText et_card;
    private ImageView iv_card;
    private ImageView img_captcha;
    private TextView tv_refresh_captcha;
    private Button btn_finish;
    private ImageView iv_back;
    private ProgressBar img_progress;
    private TextView img_tv_tips;
    private Context context;
    /**
     * Both values are replaced by each successful captcha response and are used by valid for the
     * local check.
     */
    private String validhash = "";
    private String captcha_id = "";
    /**
     * Set through setmIGiantCaptchaBack. While it is null, a correct answer leaves the dialog
     * open.
     */
    private IGiantCaptchaBack mIGiantCaptchaBack;

    public GiantCaptchaDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "com_galbevel_dialog_captcha"));
        et_card = (EditText) findViewById(ResourceUtil.getId(context, "et_card"));
        iv_card = (ImageView) findViewById(ResourceUtil.getId(context, "iv_card"));
        img_captcha = (ImageView) findViewById(ResourceUtil.getId(context, "img_captcha"));
        tv_refresh_captcha = (TextView) findViewById(ResourceUtil.getId(context, "tv_refresh_captcha"));
        btn_finish = (Button) findViewById(ResourceUtil.getId(context, "btn_finish"));
        iv_back = (ImageView) findViewById(ResourceUtil.getId(context, "iv_back"));
        img_progress = (ProgressBar) findViewById(ResourceUtil.getId(context, "img_progress"));
        img_tv_tips = (TextView) findViewById(ResourceUtil.getId(context, "img_tv_tips"));

        btn_finish.setOnClickListener(this);
        tv_refresh_captcha.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // The first captcha request is sent when the dialog is created, which is on its first
        // show.
        imageCaptchas();
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name through ResourceUtil at runtime, so they are compared against
        // view.getId() instead of constants.
        if (view.getId() == ResourceUtil.getId(context, "iv_back")) {
            dismiss();
        } else if (view.getId() == ResourceUtil.getId(context, "tv_refresh_captcha")) {
            imageCaptchas();
        } else if (view.getId() == ResourceUtil.getId(context, "btn_finish")) {
            // 点提交按钮的时候
             valid();
        }
    }

    /**
     * 校验
     */
    private void valid() {
        try {
            String input = et_card.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_valid_failure_empty")));
            } else {
                // Example: captcha_id "a1" and input "XyZ " hash the string "a1xyz". The server's
                // valid_hash must equal that digest string exactly.
                if (validhash.equals(Md5Util.strMD5(captcha_id + input.toLowerCase()))){
                    // 说明和服务端上的是一样的
                    if (mIGiantCaptchaBack != null) {
                        mIGiantCaptchaBack.onBack(captcha_id, input);
                        dismiss();
                    }
                } else {
                    GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_valid_failure")));
                }
            }
        } catch (Exception e) {
            // Any exception thrown during the check is reported to the user as an ordinary
            // validation failure.
            GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_valid_failure")));
        }
    }

    /**
     * 请求图片验证码
     */
    private void imageCaptchas(){
        // The spinner shows and both the old image and the failure tip hide until a response
        // arrives.
        img_progress.setVisibility(View.VISIBLE);
        img_captcha.setVisibility(View.GONE);
        img_tv_tips.setVisibility(View.GONE);
        Map<String, Object> map = new HashMap<>();
        map.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_IMAGE_CAPTCHAS, map, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                try {
                    // Each key is read on its own, so a missing key keeps the earlier value.
                    // Without image_data the spinner stays visible.
                    if (jsonObject.has("image_data")){
                        String imagedata = jsonObject.optString("image_data");
                        img_progress.setVisibility(View.GONE);
                        setCaptchaImage(imagedata);
                        img_captcha.setVisibility(View.VISIBLE);
                    }
                    if (jsonObject.has("valid_hash")){
                        validhash = jsonObject.optString("valid_hash");
                    }
                    if (jsonObject.has("captcha_id")){
                        captcha_id = jsonObject.optString("captcha_id");
                    }
                } catch (Exception e) {
                    // An exception while showing the image, such as image data without a comma,
                    // skips the later keys, so valid_hash and captcha_id keep their earlier
                    // values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // The tip text appears so the user can request a new captcha with refresh.
                img_progress.setVisibility(View.GONE);
                img_tv_tips.setVisibility(View.VISIBLE);
                // 请求失败点击刷新
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context,"captcha_request_failure")));
            }

            @Override
            public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                img_progress.setVisibility(View.GONE);
                img_tv_tips.setVisibility(View.VISIBLE);
                // 请求失败点击刷新
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context,"captcha_request_failure")));
            }
        });
    }

    /**
     * 图片设置
     * @param base64Str
     */
    private void setCaptchaImage(String base64Str) {
        if (!TextUtils.isEmpty(base64Str)) {
            // The data is expected in data-URI form, and only the text after the first comma is
            // decoded as Base64.
            String[] split = base64Str.split(",");
            // 传过来base64的String 转图片
            Bitmap bitmap = Base64Utils.base64ToBitmap(split[1]);
            // A payload that doesn't decode leaves the previous image in place.
            if (bitmap != null) {
                img_captcha.setImageBitmap(bitmap);
            }
        }
    }

    public void setmIGiantCaptchaBack(IGiantCaptchaBack mIGiantCaptchaBack) {
        // Can be set before or after show; valid reads it only when the user submits.
        this.mIGiantCaptchaBack = mIGiantCaptchaBack;
    }

    /**
     * 验证码校验通过回调
     */
    public interface IGiantCaptchaBack {
        /**
         * Receives the captcha id and the trimmed input as typed, after the local hash check has
         * passed.
         */
        void onBack(String captcha_id, String input);
    }
}
