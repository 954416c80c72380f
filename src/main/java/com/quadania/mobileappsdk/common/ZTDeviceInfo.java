/*
 * One shared instance reads the device model, ANDROID_ID, the first IPv4 address and the wlan0
 * hardware address. The id lookup uses the context of the current plugin instance, so that
 * instance must exist first.
 */
package com.quadania.mobileappsdk.common;

import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息（型号、设备 id、IP、MAC）
 */
public class ZTDeviceInfo {
	private static ZTDeviceInfo instance = new ZTDeviceInfo();

	public static ZTDeviceInfo getInstance() {
		return instance;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 设备 id（ANDROID_ID），没有时为 ""，请求参数中不能为 null
	 */
	public String getDeviceId() {
		String id = Settings.Secure.getString(IZTLibBase.getInstance().getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getAppIp() {
		try {
			// Returns the first non-loopback address whose raw form is 4 bytes, which skips IPv6.
			// It returns "" when none is found or enumeration fails.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getAppMac() {
		try {
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			if (mac != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// Each byte becomes two lowercase hex digits joined by colons; %02x prints a
					// negative byte unsigned, e.g. -1 prints ff.
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
