/*
 * Builds a fresh device snapshot for statistics. initEmptyGADeviceData replaces the shared
 * GADeviceData with one holding only times, ad id and channel. initGADeviceData calls it first,
 * then reads package, OS, screen, memory, GL, network, telephony and id data into that same
 * object. Because the instance is replaced, references to an older snapshot do not see the new
 * values.
 */
package com.quadania.mobileappsdk.sdk.dm.data;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.Md5Util;
import com.quadania.mobileappsdk.sdk.dm.DMConsts;

/**
 * 从 Android 读取设备数据，填入 GADeviceData
 */
public class BaseInfoUtil {

	/**
	 * 读取设备上报的全部数据；设备取不到的项留空
	 */
	public static void initGADeviceData(Context ctx) {
		initEmptyGADeviceData(ctx);
		GADeviceData d = GADeviceData.getInstance();
		d.packageName = ctx.getPackageName();
		try {
			// A failed package lookup leaves clientversion null.
			d.clientversion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		d.osversion = Build.VERSION.RELEASE;
		d.hardware = ZTDeviceInfo.getInstance().getDeviceModel();
		d.cpu = Build.HARDWARE;
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		d.screenwidth = String.valueOf(dm.widthPixels);
		d.screenhight = String.valueOf(dm.heightPixels);
		d.ppi = String.valueOf(dm.densityDpi);
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		d.memory = String.valueOf(mi.totalMem);
		d.glversion = am.getDeviceConfigurationInfo().getGlEsVersion();
		NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		d.net = ni == null ? null : ni.getTypeName();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		d.isp = tm.getNetworkOperatorName();
		String op = tm.getNetworkOperator();
		// The operator string is MCC then MNC: the first three characters go to mcc and the rest
		// to mnc, e.g. "12345" gives 123 and 45. Null or shorter strings leave both null.
		if (op != null && op.length() > 3) {
			d.mcc = op.substring(0, 3);
			d.mnc = op.substring(3);
		}
		try {
			// Android 10 起普通应用取不到 IMEI，会抛 SecurityException
			d.imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		d.mac = ZTDeviceInfo.getInstance().getAppMac();
		d.ip = ZTDeviceInfo.getInstance().getAppIp();
		d.bssid = ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
		d.androidid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The user agent comes from shared preferences, so it is only as current as the last value
		// stored there.
		d.ua = ZTSharedPrefs.getString(ctx, DMConsts.StatSPKey.DM_UA);
	}

	/**
	 * 只填时间、广告 id 和渠道，其余项为空
	 */
	public static void initEmptyGADeviceData(Context ctx) {
		GADeviceData d = GADeviceData.instance = new GADeviceData();
		// Both times share one value in whole seconds, e.g. 1700000123456 ms becomes 1700000123.
		d.unixtime = d.eventtime = String.valueOf(System.currentTimeMillis() / 1000);
		d.adid = IZTLibBase.getUserInfo().get("config.ad_id");
		d.channel = IZTLibBase.getUserInfo().get("config.channel_id");
	}

	/**
	 * The id is the MD5 of the three strings joined in order; a null argument enters the input as
	 * the text "null".
	 */
	public static String getAppunid(String unixtime, String imei, String mac) {
		return Md5Util.strMD5(unixtime + imei + mac);
	}
}
