/*
 * Lazily created singleton that starts a payment. initSDK must store an activity first; pay hands
 * the order map and screen orientation to GammPayFactory and opens WebPayActivity. The static
 * callback or report later deliver the result to the stored CommonCallback.
 */
package com.quadania.websdk.payment.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.quadania.websdk.payment.ui.WebPayActivity;
import com.quadania.websdk.payment.util.GammPayFactory;

public class SDKLibPlatform {

	private static SDKLibPlatform instance;
	/**
	 * Static so report can reach it from the payment clients; a later pay replaces it, and results
	 * arriving with no callback set are dropped.
	 */
	public static CommonCallback mCommonCallback;
	private Activity mActivity;

	public static SDKLibPlatform getInstance() {
		if (instance == null) {
			instance = new SDKLibPlatform();
		}
		return instance;
	}

	public void initSDK(Activity activity) {
		mActivity = activity;
	}

	// 打开支付页面，结果回调给 callback
	public void pay(LibPlatform platform, CommonCallback callback) {
		mCommonCallback = callback;
		GammPayFactory factory = GammPayFactory.getInstance();
		factory.setMap(platform.getMap());
		factory.setmIsHorizontalScreen(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		mActivity.startActivity(new Intent(mActivity, WebPayActivity.class));
	}

	public static void callback(int status, PayCallbackInfo info) {
		if (mCommonCallback != null) {
			mCommonCallback.callback(status, info);
		}
	}

	// 支付客户端的结果回调给游戏，关闭支付页面
	public static void report(int status) {
		PayCallbackInfo info = new PayCallbackInfo();
		info.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
		callback(status, info);
		// exit marks the result as sent so the closing pages do not report again, then finishes
		// them.
		GammPayFactory.getInstance().exit();
	}
}
