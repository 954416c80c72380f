/*
 * Runs one payment through the PayTask library for a prepared order string and reports success or
 * failure to the payment flow.
 */
package com.quadania.websdk.payment.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.common.SDKLibPlatform;

import java.util.Map;

//支付宝客户端支付
public class AlipayUtil {

	private Activity mActivity;
	private String mOrderInfo;

	public AlipayUtil(Activity activity, String orderInfo) {
		mActivity = activity;
		mOrderInfo = orderInfo;
	}

	// 支付宝的支付调用会阻塞，放到子线程，结果回到主线程
	public void pay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> result = new PayTask(mActivity).payV2(mOrderInfo, true);
				// Any resultStatus other than "9000", including a missing one, is reported as
				// failure. The report runs on the UI thread because it closes the payment pages.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 9000 为支付成功
						SDKLibPlatform.report("9000".equals(result.get("resultStatus")) ? CommonCallback.SUCCESS : CommonCallback.FAILE);
					}
				});
			}
		}).start();
	}
}
