/*
 * Holds one statistics snapshot of device data as strings behind read-only getters. BaseInfoUtil
 * writes the package-private fields directly and replaces the static instance, so the class holds
 * no logic of its own.
 */
package com.quadania.mobileappsdk.sdk.dm.data;

/**
 * 统计用的设备数据，由 BaseInfoUtil 按设备上报的内容填写；设备取不到的项为空
 */
public class GADeviceData {

	/**
	 * Replaced by each initEmptyGADeviceData call, so getInstance returns the newest snapshot
	 * while older references keep their old values.
	 */
	static GADeviceData instance = new GADeviceData();

	/**
	 * Every value is a String, numeric ones such as screen size and memory included, and items the
	 * device did not supply are null.
	 */
	String unixtime, imei, mac, eventtime, packageName, clientversion, osversion, hardware, isp, net;
	String screenwidth, screenhight, ppi, cpu, memory, glrender, glversion, androidid, advertisingid;
	String ua, adid, channel, ip, badid, bssid, mcc, mnc, lac, cellid, bsss;

	public static GADeviceData getInstance() {
		return instance;
	}

	public String getUnixtime() {
		return unixtime;
	}

	public String getImei() {
		return imei;
	}

	public String getMac() {
		return mac;
	}

	public String getEventtime() {
		return eventtime;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClientversion() {
		return clientversion;
	}

	public String getOsversion() {
		return osversion;
	}

	public String getHardware() {
		return hardware;
	}

	public String getIsp() {
		return isp;
	}

	public String getNet() {
		return net;
	}

	public String getScreenwidth() {
		return screenwidth;
	}

	public String getScreenhight() {
		return screenhight;
	}

	public String getPpi() {
		return ppi;
	}

	public String getCpu() {
		return cpu;
	}

	public String getMemory() {
		return memory;
	}

	public String getGlrender() {
		return glrender;
	}

	public String getGlversion() {
		return glversion;
	}

	public String getAndroidid() {
		return androidid;
	}

	public String getAdvertisingid() {
		return advertisingid;
	}

	public String getUa() {
		return ua;
	}

	public String getAdid() {
		return adid;
	}

	public String getChannel() {
		return channel;
	}

	public String getIp() {
		return ip;
	}

	public String getBadid() {
		return badid;
	}

	public String getBssid() {
		return bssid;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public String getLac() {
		return lac;
	}

	public String getCellid() {
		return cellid;
	}

	public String getBsss() {
		return bsss;
	}
}
