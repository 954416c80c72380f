/*
 * Adapts a game-platform SDK singleton to the IZTLibBase contract. The game calls the *QuadaNia
 * methods, which forward to GiantSdkApi. Results come back asynchronously through the callback
 * registered in initQuadaNia and are turned into ZTMessage objects for the host. initQuadaNia must
 * run first, because it registers that callback and creates the SDK with mActivity. Login,
 * scan-code login and account switching share one isLoggingIn flag that blocks overlapping
 * requests; it is set just before the SDK call and cleared by the login-related callbacks, by
 * onResume and by re-initialisation.
 */
package com.valrovo.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.galbevel.gamesdk.api.ConvertAccountBean;
import com.galbevel.gamesdk.api.GiantConvert;
import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.api.UserPayRet;
import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTToast;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.websdk.payment.common.LibPlatform;

import java.math.BigInteger;
import java.util.Map;

import org.json.JSONObject;

public class ZTLibGiant extends IZTLibBase {
	/**
	 * Set only after checkLoginSwitch passes; while it is true, further login or switch requests
	 * are dropped, not queued.
	 */
	private boolean isLoggingIn = false;

	@Override
	public int getPlatform() {
		// The channel id is read as a BigInteger so values beyond int range can be compared
		// without overflow; a non-numeric id throws NumberFormatException.
		BigInteger userChannelId = new BigInteger(getUserInfo().get("config.channel_id"));
		// Any id above 1000000000 collapses to 1, otherwise the id itself is returned:
		// "2000000000" gives 1, "1000000000" gives 1000000000 because compareTo yields 0, and "57"
		// gives 57.
		return userChannelId.compareTo(BigInteger.valueOf(1000000000L)) == 1 ? 1 : Integer.parseInt(getUserInfo().get("config.channel_id"));
	}

	@Override
	public String getAdapter() {
		return "quadania3";
	}

	@Override
	public String getChannelSDKVersion() {
		return "1.0.3_2017092111";
	}
 
	@Override
	public void initQuadaNia(String gameId, String channelUserName, boolean isLandScape, IZTListener ztListener) {
		super.initQuadaNia(gameId, channelUserName, isLandScape, ztListener);
		// Clears any guard left from a previous session so the first login after init is not
		// refused.
		isLoggingIn = false;
		GiantSdkApi.getInstance().onCreate(mActivity, new GiantSdkApi.IGaintCallback() {

			@Override
			public void onInitFinish(boolean initFinish) {
				ZTLog.i("onInitFinish", "初始化结果：" + initFinish);

				// 读取文件中的账号数据到数据库
				GiantAccountUtil.readFileDataToDB(mActivity, AutoLayoutActivity.db);

				// Account data is loaded into the database before the result is checked, so it
				// happens on success and failure alike; both branches report as message type 8,
				// differing only in errcode 0 or -1.
				if (initFinish) {
					// 通知主程序初始化成功
					ZTMessage msg = new ZTMessage();
					msg.errcode = 0;
					sendMessage(8, msg);

				} else {
					// 初始化失败，通知主程序
					ZTMessage msg = new ZTMessage();
					msg.errcode = -1;
					sendMessage(8, msg);
				}
			}

			@Override
			public void onLoginFinish(Activity activity, int loginCode, AccountBean account) {
				// Cleared before branching, so a code matching none of the branches still releases
				// the guard but sends nothing to the host.
				isLoggingIn = false;
				// Only failure is reported here, as type 1 with errcode -1 through the private
				// sendMessage; success passes the account to doConvertAccount, and the
				// channel-info case hands it to GiantConvert.
				if (loginCode == GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS) {
					// 成功
					GiantSdkApi.getInstance().doConvertAccount(activity, account);
				} else if (loginCode == GiantSdkApi.GiantApiStatus.LOGIN_FAILE) {
					// 失败
					sendMessage(-1);
				} else if (loginCode == GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO) {
					// 账号转换
					GiantConvert.convertSuccess(activity, account.getChannel_info(), account);
				}
			}

			@Override
			public void onSwitchFinish(Activity activity, int loginCode, AccountBean account) {
				// 处理切换账号
				isLoggingIn = false;
				// Follows the same shape as onLoginFinish with the switch-specific success and
				// failure codes; the third branch compares against the same channel-info code used
				// for login.
				if (loginCode == GiantSdkApi.GiantApiStatus.SWITCH_LOGIN_SUCCESS) {
					// 成功
					GiantSdkApi.getInstance().doConvertAccount(activity, account);
				} else if (loginCode == GiantSdkApi.GiantApiStatus.SWITCH_LOGIN_FAILE) {
					// 失败
					sendMessage(-1);
				} else if (loginCode == GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO) {
					// 账号转换
					GiantConvert.convertSuccess(activity, account.getChannel_info(), account);
				}

			}

			@Override
			public void onLoginConvertFinish(Activity activity, int state, ConvertAccountBean loginResult) {
				// state and loginResult are not inspected; the given activity always gets result
				// code 1 and is finished.
				isLoggingIn = false;
				// 处理登陆转换SDK回调
				activity.setResult(1);
				activity.finish();
			}

			@Override
			public void onPayFinish(int payCode, UserPayRet arg1) {
				// 这里处理支付相关结果
				ZTLog.i("onPayFinish", "支付相关结果code : " + payCode + " 内容: " + arg1);

				// 根据支付code 处理支付结果
				if (10 == payCode) {

					// 支付成功
					{
						// Every pay outcome goes out as message type 3 and only errcode varies:
						// payCode 10 maps to 0, 60 to 1 and 80 to 3.
						ZTMessage msg = new ZTMessage();
						msg.errcode = 0;
						sendMessage(3, msg);
					}
				} else if (60 == payCode) {
					// 支付失败
					{
						ZTMessage msg = new ZTMessage();
						msg.errcode = 1;
						sendMessage(3, msg);
					}
				} else if (80 == payCode) {
					// 支付未知结果
					{
						ZTMessage msg = new ZTMessage();
						msg.errcode = 3;
						sendMessage(3, msg);
					}
				} else {
					// 其他结果
					{
						// Any other payCode reports errcode -1, the same value a local failure in
						// postPayQuadaNia sends.
						ZTMessage msg = new ZTMessage();
						msg.errcode = -1;
						sendMessage(3, msg);
					}
				}

			}
		});
	}

	@Override
	public void loginQuadaNia(String serverId, String serverName, boolean reLogin) {
		super.loginQuadaNia(serverId, serverName, reLogin);
		ZTLog.i("loginQuadaNia", "开始登录 - isAutoLogin : " + reLogin);
		// The login mode is stored before login is attempted, so it reflects the last entry point
		// called even when the guard then refuses the request.
		ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 0x01);
		login(reLogin);
	}

	@Override
	public void scanCodeLogin() {
		ZTLog.i("scanCodeLogin", "开始扫码登录");
		ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 0x19);
		login(false);
	}

	@Override
	public void switchAccountQuadaNia() {
		super.switchAccountQuadaNia();
		// Switching is skipped silently unless the host reports a logged-in user and the
		// giant_user_is_logout preference is false.
		if(IZTLibBase.getInstance().isLogined() && !ZTSharedPrefs.getBoolean(mActivity, "giant_user_is_logout")){
			ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 0x01);
			switchAccount();
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void postPayQuadaNia() {
		ZTPayInfo payinfo = getPayInfo();
		try {
			// Every key read with getString or getInt is required; a missing or mistyped one
			// throws JSONException, which the catch below turns into a pay failure message.
			JSONObject json = payinfo.getJsonExtra();

			String appid = json.getString("appid");
			String pid = json.getString("pid");
			String timestamp = json.getString("timestamp");
			String notify = json.getString("notify");
			String clientuid = json.getString("uid");
			String total_amount = json.getString("fee");
			String trade_no = json.getString("order3rd");
			// viewtype must be numeric in the JSON, but LibPlatform takes it as a string, so 2
			// becomes "2".
			String payViewType = "" + json.getInt("viewtype");
			String v = json.getString("v");
			String sign = json.getString("sign");

			// 商品名称不传
			String productName = null;
			LibPlatform libPlatform = new LibPlatform(appid, pid, timestamp, productName, notify, clientuid, total_amount, trade_no, payViewType, v, sign);

			if (json.has("subject")) {
				libPlatform.setSubject(json.getString("subject"));
			}
			if (json.has("paypeople")) {
				libPlatform.setPaypeople(json.getString("paypeople"));
			}

			// 调用接口
			GiantSdkApi.getInstance().doPay(libPlatform);

		} catch (Exception e) {
			e.printStackTrace();

			ZTLog.d("ZTLibGiant-postPayQuadaNia", "exception : " + e.toString());

			// Reports errcode -1 under type 3 so the game still receives a pay result even when
			// the order never reached doPay.
			ZTMessage msg = new ZTMessage();
			msg.errcode = -1;
			sendMessage(3, msg);

		}

	}

	/**
	 * 游戏Activity生命周期管理
	 */
	@Override
	public void onResumeQuadaNia() {
		super.onResumeQuadaNia();
		GiantSdkApi.getInstance().onResume();
		// Resetting here means a login flow that returns without a callback cannot keep blocking
		// later requests past the next resume.
		isLoggingIn = false;
	}

	@Override
	public void onPauseQuadaNia() {
		super.onPauseQuadaNia();
		GiantSdkApi.getInstance().onPause();
	}

	@Override
	public void destroyQuadaNia() {
		super.destroyQuadaNia();
		GiantSdkApi.getInstance().onDestroy();
	}

	@Override
	public void quitQuadaNia() {
		super.quitQuadaNia();
		GiantSdkApi.getInstance().doQuit();
	}

	@Override
	public void logoutQuadania() {
		super.logoutQuadania();
		GiantSdkApi.getInstance().doLogout();
	}

	@Override
	public void enterCenterQuadaNia() {
		super.enterCenterQuadaNia();
		// 进入用户中心
		GiantSdkApi.getInstance().doUserCenter();
	}

	@Override
	public boolean isHasCenterQuadaNia() {
		return true;
	}
	
	@Override
	public boolean isHasSwitchAccountQuadaNia() {
		return true;
	}

	@Override
	public void toolBarQuadaNia() {
		super.toolBarQuadaNia();
		// 显示悬浮窗
		GiantSdkApi.getInstance().showOrHideFloating(true);
	}

	@Override
	public void hideToolBar() {
		super.hideToolBar();
		GiantSdkApi.getInstance().showOrHideFloating(false);
	}

	@Override
	public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String serverId, String serverName, Map<String, Object> extends_info) {
		super.loginOkQuadaNia(roleId, roleName, roleLevel, serverId, serverName, extends_info);
		// extends_info is only logged; nothing from it reaches the SDK, the same as in the two
		// role methods below.
		if (extends_info != null)
			ZTLog.d("loginOkQuadaNia  map = " + extends_info.toString());
	}

	@Override
	public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String serverId, String serverName, Map<String, Object> extends_info) {
		super.createRoleQuadaNia(roleId, roleName, roleLevel, serverId, serverName, extends_info);
		if (extends_info != null)
			ZTLog.d("createRoleQuadaNia  map = " + extends_info.toString());
	}

	@Override
	public void roleLevelUpQuadaNia(String roleId, String roleName, String serverId, String serverName, String nextLevel, Map<String, Object> extends_info) {
		super.roleLevelUpQuadaNia(roleId, roleName, serverId, serverName, nextLevel, extends_info);
		if (extends_info != null)
			ZTLog.d("roleLevelUpQuadaNia  map = " + extends_info.toString());
	}

	/**
	 * 过滤登录 - 网络状况、重复登录请求等
	 */
	private boolean checkLoginSwitch(){
		// Both checks always run, so with no network and a login already in progress the toast is
		// shown and the log line is written.
		boolean isok = true;
		try {
			//网络错误
			if(!ZTDeviceUtil.netIsAvailable(mActivity)){
				ZTToast.showShort(mActivity,"网络异常，请稍后重试(20007)");
				isok = false;
			}
		} catch (Exception e) {
			// An exception from the network check is swallowed and leaves isok true, so the
			// request goes ahead.
			e.printStackTrace();
		}
		
		if(isLoggingIn){
			ZTLog.d("checkLoginSwitch","正在登录中...");
			isok = false;
		}
		
		return  isok;
	}
	
	private void login(boolean reLogin) {
		//过滤登录
		if(checkLoginSwitch()){
			// Set before doLogin so that a second call arriving before any callback is rejected by
			// checkLoginSwitch.
			isLoggingIn = true;
			GiantSdkApi.getInstance().doLogin(reLogin);
		}
		
	}

	/**
	 * 注销登陆 切换账号
	 */
	private void switchAccount() {
		if(checkLoginSwitch()){
			isLoggingIn = true;
			GiantSdkApi.getInstance().doSwitch();
		}
	}

	private void sendMessage(int errcode){
		ZTLog.d("ZTLibGiant-sendMessage","登录或切换账号失败");

		ZTMessage msg = new ZTMessage();
 		msg.errcode = errcode;
 		// Sent as message type 1 with the caller's code; both callback sites pass -1.
 		getInstance().sendMessage(1, msg);
	}

	@Override
	public GiantUserInfo getLoginUserInfo(){
		//返回登录后的个性化数据：
		GiantUserInfo mGiantUserInfo = new GiantUserInfo();
		// Returns an empty GiantUserInfo when not logged in; on an exception, fields already set
		// are kept and the rest stay unset.
		if(isLogined()){
			//返回用户信息
			try {
				mGiantUserInfo.setAccid(getUserInfo().get("accid"));
				// The channel comes from getPlatform, so large channel ids appear here as "1".
				mGiantUserInfo.setChannel(String.valueOf(getPlatform()));
				mGiantUserInfo.setSign(getUserInfo().get("sign"));
				mGiantUserInfo.setToken(getUserInfo().get("token"));
				mGiantUserInfo.setEntity(getUserInfo().get("entity"));
				mGiantUserInfo.setExtraData(getUserInfo().get("extra_data"));
				mGiantUserInfo.setGaplaySign(getUserInfo().get("gaplaySign"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mGiantUserInfo;
	}

	
	@Override
	public boolean isHasOfflineLogin() {
		return true;
	}
	@Override
	public void offlineLogin() {
		super.offlineLogin();
		GiantSdkApi.getInstance().offlineLogin(mActivity);
	}
	
	@Override
	public boolean isHasRealNameAuth() {
		return true;
	}

	@Override
	public void realNameAuth() {
		super.realNameAuth();
		GiantSdkApi.getInstance().realNameAuth(mActivity);
	}
}
