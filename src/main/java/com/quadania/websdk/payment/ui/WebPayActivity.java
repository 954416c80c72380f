/*
 * Hosts the payment web page full screen in the orientation the shared GammPayFactory asks for,
 * passing its parameters plus an is_client flag as a query string. When the page requests a
 * payment, Web calls back into InstallAlipayClass.install, which stores the page's parameter map
 * and then starts the Alipay or WeChat payment, or offers to download a missing client through
 * ApkUtil. Every exit path reports CommonCallback.EXIT or WEIXIN_CALLBACK through SDKLibPlatform
 * and then closes through GammPayFactory.exit(). onDestroy also reports an exit while the
 * factory's send-message flag is set.
 */
package com.quadania.websdk.payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quadania.websdk.payment.alipay.AlipayUtil;
import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.common.PayCallbackInfo;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.quadania.websdk.payment.util.ApkUtil;
import com.quadania.websdk.payment.util.GammPayFactory;
import com.quadania.websdk.payment.util.Logger;
import com.quadania.websdk.payment.util.ParseOrderUtils;
import com.quadania.websdk.payment.util.ReflectUtils;
import com.quadania.websdk.payment.view.Web;

import java.util.Iterator;
import java.util.Map;

public class WebPayActivity extends Activity {

	private static String VERSION = "1.5.0";

	private IWXAPI api;//微信
	private Web mWeb;
	/**
	 * Set only in InstallAlipayClass.install; installFinish, weixinPay and the download dialog
	 * read it, so they rely on install having run first.
	 */
	private Map<String, String> alipayMap; // 参数
	/**
	 * Time of the last back press that showed the exit hint; 0 makes the first press always show
	 * the hint.
	 */
	private long exitTime = 0;// 双击返回关闭对话框

	/**
	 * Set just before the WeChat pay request is sent, so the next onResume treats returning to
	 * this screen as the end of the payment.
	 */
	private boolean isClose = false;
	
	private boolean mIsHorizontalScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			mIsHorizontalScreen = GammPayFactory.getInstance().getmIsHorizontalScreen();
			//准备横屏幕的游戏进入
			if(mIsHorizontalScreen){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			setContentView(ReflectUtils.getLayoutId(this, "gsdkweb_web"));
			GammPayFactory.getInstance().addActivity(this);
			// Arms the exit report in onDestroy for this session.
			GammPayFactory.getInstance().setSendmessge(true);
			mWeb = new Web(WebPayActivity.this);
			mWeb.setInstallAlipay(new InstallAlipayClass());
			String url = "?";
			Map<String, String> map = GammPayFactory.getInstance().getMap();
			try {
				// The flag reports whether the Alipay client is installed; any failure in the
				// check falls back to "0".
				boolean flag = isExistMsp(this);
				if (flag) {
					map.put("is_client", "1");
				} else {
					map.put("is_client", "0");
				}
			} catch (Exception e) {
				e.printStackTrace();
				map.put("is_client", "0");
			}

			// Appends each pair as key=value&. For example, {a=1, is_client=0} gives
			// "?a=1&is_client=0&", with pairs in the map's iteration order.
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				url = url + key + "=" + map.get(key) + "&";
			}
			// Drops the trailing '&'. The map always holds is_client at this point, so the leading
			// '?' is never cut.
			url = url.substring(0, url.length() - 1);
			Logger.getLogger().i(mIsHorizontalScreen+"----------> "+url);
			//横屏游戏不加载url地址
			if(GammPayFactory.getInstance().getType() != 10){
				int rid = ReflectUtils.getStringId(this, "base_url");
				String baseurl = getString(rid);
				mWeb.loadUrl(baseurl + url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Reports a mid-way exit and clears the shared factory state and the callback only
			// while the flag is set. The flag is re-armed afterwards whether or not a report was
			// sent.
			if (GammPayFactory.getInstance().isSendmessge()) {
				PayCallbackInfo info = new PayCallbackInfo();
				info.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
				info.setExceptionMsg("中途退出");
				SDKLibPlatform.callback(CommonCallback.EXIT, info);
				// 释放
				GammPayFactory.getInstance().clear();
				GammPayFactory.getInstance().setType(0);
				SDKLibPlatform.mCommonCallback=null;
			}
			GammPayFactory.getInstance().setSendmessge(true);
		} catch (Exception e) {	}
		super.onDestroy();
	}
	

	public void installFinish(String pack) {
		// Resumes the payment after a plugin install, using whichever payload the stored map
		// carries; if it holds both keys, both payments are started.
		if (alipayMap.containsKey("alipaystr")) {
			AlipayUtil alipayUtil = new AlipayUtil(this, new String(Base64.decode(alipayMap.get("alipaystr"), Base64.DEFAULT)));// 支付宝
			alipayUtil.pay();
		}
		if (alipayMap.containsKey("wxstr")) {
			weixinPay();
		}
	}

	// 判断应用是否安装
	private boolean isExistPackage(String pack) {
		boolean flag = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which leaves the flag false.
			this.getPackageManager().getPackageInfo(pack,
					PackageManager.GET_META_DATA);
			flag = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return flag;
	}

	// 下载安装
	private void downloadApk(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(WebPayActivity.this);// 获取一个AlertDialog
															// 的构造器
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ApkUtil apk = new ApkUtil(WebPayActivity.this);
				String str = alipayMap.get("download");
				str = str.replaceAll("%3A", ":").replaceAll("%2F", "/");

				apk.install(str);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				PayCallbackInfo info = new PayCallbackInfo();
				info.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
				info.setExceptionMsg("取消安装插件");
				// Declining the install counts as an exit with a cancel message, and the payment
				// flow is then closed.
				SDKLibPlatform.callback(CommonCallback.EXIT, info);
				dialog.dismiss();
				GammPayFactory.getInstance().exit();
			}
		});

		builder.show();
	}
	
	//退出应用的操作
	private void exitApp(){
		try {
			// Needs two back presses at most 2000 ms apart. A second press 1500 ms after the first
			// exits; one 2500 ms after shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次  退出支付", Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				PayCallbackInfo info = new PayCallbackInfo();
				info.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
				info.setExceptionMsg("中途退出");
				SDKLibPlatform.callback(CommonCallback.EXIT, info);
				GammPayFactory.getInstance().exit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed so the activity is never closed directly; only the first
		// down event (repeat count 0) counts as a press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		
		// This branch is not inside the try below, so its callback and exit run even if mWeb is
		// unusable. The guarded branch can also fire in the same resume.
		if(isClose){
			Logger.getLogger().i("---------onResume---weixin package");
			PayCallbackInfo info = new PayCallbackInfo();
			SDKLibPlatform.callback(CommonCallback.EXIT, info);
			GammPayFactory.getInstance().exit();
		}
		
		
		try{
			// Any exception here, including mWeb being null after a failed onCreate, is ignored so
			// the resume can finish.
			if(mWeb.isClose()){
				Logger.getLogger().i("---------onResume---weixin package");
				PayCallbackInfo info = new PayCallbackInfo();
				SDKLibPlatform.callback(CommonCallback.WEIXIN_CALLBACK, info);
				GammPayFactory.getInstance().exit();
			}
		}catch(Exception e){
		}
		
		super.onResume();
	}

	public class InstallAlipayClass implements Web.InstallAlipay {

		@Override
		public void install(Map<String, String> map) {
			try {
				// Keeps the page's parameters for the later steps (weixinPay, installFinish, the
				// download dialog).
				alipayMap = map;
				String schemename = alipayMap.get("schemename");
				// The alipaystr value is Base64-decoded to get the order string passed to
				// AlipayUtil; a missing or empty value only shows a retry hint.
				if ("alipay.dut".equals(schemename)) {
					String equal = alipayMap.get("alipaystr");
					if (equal != null && equal.length() > 0) {
						AlipayUtil alipayUtil = new AlipayUtil(
								WebPayActivity.this, new String(Base64.decode(
										equal, Base64.DEFAULT)));// 支付宝
						alipayUtil.pay();
					} else {
						Toast.makeText(WebPayActivity.this, "请重新尝试", Toast.LENGTH_LONG).show();
					}
				} else if ("wxpay".equals(schemename)) {
					//横屏游戏设置状态
					Logger.getLogger().i("------------weixin start");
					// Without the WeChat client installed, the user is offered a download instead
					// of a payment.
					boolean flag = isExistPackage("com.tencent.mm");
					if (flag) {
						// Landscape games switch the factory to type 10, the value that onCreate
						// checks before loading the page.
						if(mIsHorizontalScreen){
							GammPayFactory.getInstance().setType(10);
						}
						weixinPay();
					} else {
						downloadApk("没有微信客户端,请先下载安装");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void weixinPay() {
		String equal = alipayMap.get("wxstr");
		Logger.getLogger().i("------------weixin package");
		if (equal != null && equal.length() > 0) {
			// The Base64-decoded wxstr is parsed into a map whose appid, partnerid, prepayid,
			// noncestr, timestamp, package and sign entries fill the PayReq fields one to one.
			Map<String, String> orderInfo = ParseOrderUtils.parse(new String(Base64.decode(equal,Base64.DEFAULT)));
			api = WXAPIFactory.createWXAPI(WebPayActivity.this,null);
			api.registerApp(orderInfo.get("appid"));
			PayReq req = new PayReq();
			req.appId = orderInfo.get("appid");
			req.partnerId = orderInfo.get("partnerid");
			req.prepayId = orderInfo.get("prepayid");
			req.nonceStr = orderInfo.get("noncestr");
			req.timeStamp = orderInfo.get("timestamp");
			req.packageValue = orderInfo.get("package");
			req.sign = orderInfo.get("sign");
			// 发起支付
			isClose = true;
			GammPayFactory.getInstance().setAppid(orderInfo.get("appid"));
			api.sendReq(req);
		} else {
			Toast.makeText(WebPayActivity.this, "订单失效，请退出重新尝试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 判断是否安装支付宝
	 */
	public boolean isExistMsp(Context context) {
		PackageInfo info = null;
		boolean isExist = false;
		try {
			PackageManager manager = context.getPackageManager();
			// Looks up the Alipay client package; a missing package throws NameNotFoundException
			// and the method returns false.
			info = manager.getPackageInfo("com.eg.android.AlipayGphone",
					PackageManager.GET_META_DATA);

			if (info != null) {
				isExist = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isExist;
	}

}
