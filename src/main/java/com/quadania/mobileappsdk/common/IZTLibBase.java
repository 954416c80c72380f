/*
 * Base class of a channel plugin, loaded by class name and kept as one process-wide instance.
 * newInstance must run before anything else, since every other call reaches the plugin through
 * getInstance and reads the activity it stored. The init method keeps the game's listener, merges
 * the bundled JSON config into the shared user info, starts DMAgent and schedules the batch
 * upload. Login state, pay and event reporting then use that shared data. Results go back only
 * through sendMessage, and most hooks are empty, so a plugin overrides just what its channel
 * offers.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.dm.DMAgent;
import com.quadania.mobileappsdk.sdk.dm.GAPolicyType;
import com.quadania.mobileappsdk.sdk.dm.GAStatScheduler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道插件的基类：插件按类名创建，游戏通过 getInstance() 调用它，结果由 IZTListener 返回。
 */
public abstract class IZTLibBase {
	/** 渠道插件的类名，基础 SDK 不直接引用插件 */
	private static final String PLUGIN_CLASS = "com.valrovo.plugin.ZTLibGiant";
	/** assets 中的 SDK 配置 */
	private static final String CONFIG_FILE = "ztsdk_config.json";

	/**
	 * Null until newInstance succeeds and null again after delInstance, so getInstance callers
	 * must not run outside that window.
	 */
	private static IZTLibBase instance;

	protected Activity mActivity;
	private IZTListener mListener;
	private ZTPayInfo mPayInfo;

	public static void newInstance(Activity activity) {
		try {
			// Class.newInstance needs a public no-argument constructor, and any reflection failure
			// becomes an IllegalStateException, so a missing plugin stops startup at this call.
			instance = (IZTLibBase) Class.forName(PLUGIN_CLASS).newInstance();
			instance.mActivity = activity;
		} catch (Exception e) {
			throw new IllegalStateException("无法创建渠道插件 " + PLUGIN_CLASS, e);
		}
	}

	public static IZTLibBase getInstance() {
		return instance;
	}

	public static void delInstance() {
		instance = null;
	}

	public static ZTUserInfo getUserInfo() {
		return ZTUserInfo.getInstance();
	}

	public Context getContext() {
		return mActivity;
	}

	public abstract int getPlatform();

	public abstract String getAdapter();

	public abstract String getChannelSDKVersion();

	public boolean getDebugMode() {
		// Only the exact string "true" enables debug; a missing key or any other value gives
		// false.
		return "true".equals(getUserInfo().get("config.debug"));
	}

	public void initQuadaNia(String gameId, String channelUserName, boolean isLandScape, IZTListener ztListener) {
		mListener = ztListener;
		getUserInfo().set("game_id", gameId);
		try {
			InputStream in = mActivity.getAssets().open(CONFIG_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			getUserInfo().parseJson(out.toString("UTF-8"));
		} catch (Exception e) {
			ZTLog.e("initQuadaNia", "读取配置失败：" + e);
		}
		DMAgent.init(mActivity);
		// 一分钟后上传积存的批量文件
		new GAStatScheduler(mActivity, 60 * 1000).start();
	}

	/**
	 * 在主线程通知游戏
	 */
	public void sendMessage(final int what, final ZTMessage msg) {
		// Posting to the main Looper makes onFinished run on the UI thread whatever the calling
		// thread; mListener is read when the task runs, and a null listener drops the message.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					// errcode is a Java field of ZTMessage, not a JSON key, so it is passed
					// separately and does not appear in the object itself.
					mListener.onFinished(what, msg.errcode, msg);
				}
			}
		});
	}

	public boolean isLogined() {
		return getUserInfo().get("accid") != null;
	}

	public void loginQuadaNia(String serverId, String serverName, boolean reLogin) {
	}

	public void scanCodeLogin() {
	}

	/**
	 * 注销：清除登录状态，通知游戏（消息 7）
	 */
	public void logoutQuadania() {
		getUserInfo().set("accid", null);
		ZTMessage msg = new ZTMessage();
		msg.errcode = 0;
		sendMessage(7, msg);
	}

	public boolean isHasSwitchAccountQuadaNia() {
		return false;
	}

	public void switchAccountQuadaNia() {
	}

	public boolean isHasCenterQuadaNia() {
		return false;
	}

	public void enterCenterQuadaNia() {
	}

	public void payQuadaNia(ZTPayInfo payInfo) {
		// Saved before the hook so a plugin's postPay override can read it through getPayInfo;
		// each call replaces the previous order.
		mPayInfo = payInfo;
		postPayQuadaNia();
	}

	public ZTPayInfo getPayInfo() {
		return mPayInfo;
	}

	protected void postPayQuadaNia() {
	}

	/**
	 * 游戏事件交给 DMAgent 立即上传（失败时写入批量文件），参数全部放进 extra_data
	 */
	public void onGAEvent(String userId, String eventId, String param, Integer eventTime, Boolean isAppEvent) {
		JSONObject data = new JSONObject();
		try {
			// Android's JSONObject.put removes the key for a null value, so null arguments are
			// left out of the data rather than written as null.
			data.put("userid", userId).put("param", param).put("eventtime", eventTime).put("isappevent", isAppEvent);
		} catch (JSONException e) {
		}
		DMAgent.onGAEvent(mActivity, getUserInfo().get("game_id"), eventId, data.toString(),
				GAPolicyType.GA_IMMEDIATELY_UPLOAD, true);
	}

	public GiantUserInfo getLoginUserInfo() {
		return null;
	}

	public void quitQuadaNia() {
	}

	public void toolBarQuadaNia() {
	}

	public void hideToolBar() {
	}

	public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String serverId, String serverName, Map<String, Object> extends_info) {
	}

	public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String serverId, String serverName, Map<String, Object> extends_info) {
	}

	public void roleLevelUpQuadaNia(String roleId, String roleName, String serverId, String serverName, String nextLevel, Map<String, Object> extends_info) {
	}

	public boolean isHasOfflineLogin() {
		return false;
	}

	public void offlineLogin() {
	}

	public boolean isHasRealNameAuth() {
		return false;
	}

	public void realNameAuth() {
	}

	public void onStartQuadaNia() {
	}

	public void onRestartQuadaNia() {
	}

	public void onResumeQuadaNia() {
	}

	public void onPauseQuadaNia() {
	}

	public void onStopQuadaNia() {
	}

	public void destroyQuadaNia() {
		// stop() 按请求码和 action 找到闹钟，与间隔无关
		new GAStatScheduler(mActivity, 0).stop();
	}

	public void onConfigurationChangedQuadaNia(Configuration newConfig) {
	}

	public void onNewIntentQuadaNia(Intent intent) {
	}

	public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
