/*
 * Handles the intent the payment app sends back when it is done. onCreate passes that intent to a
 * WXAPI handler built with the app id from GammPayFactory, and the handler calls onResp with the
 * result. onResp reports success or failure to SDKLibPlatform and then closes the activity.
 */
package com.quadania.websdk.payment.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.quadania.websdk.payment.util.GammPayFactory;

//微信支付完成后打开 <包名>.wxapi.WXPayEntryActivity，这里把结果回调给游戏
public class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id must be the same one used to start the payment, otherwise the handler is not
		// expected to deliver the result to onResp.
		WXAPIFactory.createWXAPI(this, GammPayFactory.getInstance().getAppid()).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 为支付成功
		SDKLibPlatform.report(resp.errCode == 0 ? CommonCallback.SUCCESS : CommonCallback.FAILE);
		// The activity sets no content view of its own, so it finishes as soon as the result has
		// been reported.
		finish();
	}
}
