/*
 * Lazily created singleton holding the state of one payment: the order map from SDKLibPlatform,
 * the pages to close, the screen orientation, type, appid, and whether a closing page still owes a
 * result.
 */
package com.quadania.websdk.payment.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//一次支付的状态：订单参数、支付页面、屏幕方向、微信 appid
public class GammPayFactory {

	private static GammPayFactory instance;

	private Map<String, String> map = new LinkedHashMap<String, String>();
	private List<Activity> activities = new ArrayList<Activity>();
	private boolean mIsHorizontalScreen;
	private boolean sendmessge = true;// 页面关闭时是否还要回调“中途退出”
	private int type;
	private String appid;

	public static GammPayFactory getInstance() {
		if (instance == null) {
			instance = new GammPayFactory();
		}
		return instance;
	}

	public String get(String key) {
		return map.get(key);
	}

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		// Keeps the caller's map itself, not a copy, so clear also empties the LibPlatform map it
		// came from.
		this.map = map;
	}

	public void clear() {
		map.clear();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 已回调给游戏，关闭支付页面
	public void exit() {
		// The flag stays false until setSendmessge(true) is called, so the next payment must set
		// it again.
		sendmessge = false;
		type = 0;
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after finishing so a later exit does not finish the same pages again.
		activities.clear();
	}

	public boolean getmIsHorizontalScreen() {
		return mIsHorizontalScreen;
	}

	public void setmIsHorizontalScreen(boolean isHorizontalScreen) {
		mIsHorizontalScreen = isHorizontalScreen;
	}

	public boolean isSendmessge() {
		return sendmessge;
	}

	public void setSendmessge(boolean sendmessge) {
		this.sendmessge = sendmessge;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
