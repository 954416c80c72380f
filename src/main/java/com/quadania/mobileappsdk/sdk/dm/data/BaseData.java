/*
 * Builds JSON payloads of client device data. baseInfo fills the GADeviceData singleton through
 * BaseInfoUtil and reads or creates a stored appunid. It then copies each device field into a new
 * object under a fixed key, and adds fixed os, udid, idfa and adaid values. baseMustInfo writes
 * only adid and channel, after the lighter empty initialisation. Both pass every value through
 * setParams, which writes null or empty values as empty strings, so each key is still present in
 * the result.
 */
package com.quadania.mobileappsdk.sdk.dm.data;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONObject;

/**
 * 基本客户端标准数据类
 *
 */
public class BaseData {

		/**
		 * These are the key names in the JSON output; the string values, not the field names, are
		 * what the receiver sees.
		 */
		private static String EVENTTIME = "eventtime";
		private static String PACKAGENAME = "package";
		private static String CLIENTVERSION = "clientversion";
		private static String OS = "os";
		private static String OSVERSION = "osversion";
		private static String HARDWARE = "hardware";
		private static String ISP = "isp";
		private static String NET = "net";
		private static String SCREENWIDTH = "screenwidth";
		private static String SCREENHIGHT = "screenhight";
		private static String PPI = "ppi";
		private static String CPU = "cpu";
		private static String MEMORY = "memory";
		private static String GLRENDER = "glrender";
		private static String GLVERSION = "glversion";
		private static String MAC = "mac";
		private static String IMEI = "imei";
		private static String ANDROIDID = "androidid";
		private static String ADVERTISINGID = "advertisingid";
		private static String UA = "ua";
		private static String ADID = "adid";
        private static String IP = "ip";
		private static String BADID = "badid";
		private static String BSSID = "bssid";
		private static String MCC = "mcc";
		private static String MNC = "mnc";
		private static String LAC = "lac";
		private static String CELLID = "cellid";
		private static String BSSS = "bsss";
		private static String CHANNEL = "channel";
	    private static String KEY = "key";
	    private static String APPUNID = "appunid";    
	    private static String UDID = "udid";
	    private static String IDFA = "idfa";
	    private static String ADAID = "adaid";
		public static JSONObject baseInfo(Context ctx){
			JSONObject jsonObject = new JSONObject();
			// This call fills the GADeviceData singleton that every getter below reads, so it must
			// come before them.
			BaseInfoUtil.initGADeviceData(ctx);
			// The appunid is cached in shared preferences. It is derived only when the stored
			// value is null or empty, by building it from the singleton's unixtime, IMEI and MAC.
			String appunid = ZTSharedPrefs.getString(ctx, "appunid");
			if (TextUtils.isEmpty(appunid)) {
				appunid = BaseInfoUtil.getAppunid(
						GADeviceData.getInstance().getUnixtime(),
						GADeviceData.getInstance().getImei(),
						GADeviceData.getInstance().getMac());
				// Storing the new id lets later calls reuse it instead of deriving a new one.
				ZTSharedPrefs.putPair(ctx, "appunid", appunid);
			}
			setParams(jsonObject, APPUNID, appunid);
			setParams(jsonObject, EVENTTIME, GADeviceData.getInstance().getEventtime());
			setParams(jsonObject, PACKAGENAME, GADeviceData.getInstance().getPackageName());
			setParams(jsonObject, CLIENTVERSION, GADeviceData.getInstance().getClientversion());
			setParams(jsonObject, OSVERSION,  GADeviceData.getInstance().getOsversion());
			setParams(jsonObject, HARDWARE,  GADeviceData.getInstance().getHardware());
			setParams(jsonObject, ISP,  GADeviceData.getInstance().getIsp());
			setParams(jsonObject, NET,  GADeviceData.getInstance().getNet());
			setParams(jsonObject, SCREENWIDTH,  GADeviceData.getInstance().getScreenwidth());
			setParams(jsonObject, SCREENHIGHT,  GADeviceData.getInstance().getScreenhight());
			setParams(jsonObject, PPI,  GADeviceData.getInstance().getPpi());
			setParams(jsonObject, CPU,  GADeviceData.getInstance().getCpu());
			setParams(jsonObject, MEMORY,  GADeviceData.getInstance().getMemory());
			setParams(jsonObject, GLRENDER,  GADeviceData.getInstance().getGlrender());
			setParams(jsonObject, GLVERSION,  GADeviceData.getInstance().getGlversion());
			setParams(jsonObject, MAC,  GADeviceData.getInstance().getMac());
			setParams(jsonObject, IMEI,  GADeviceData.getInstance().getImei());
			setParams(jsonObject, ANDROIDID,  GADeviceData.getInstance().getAndroidid());
			setParams(jsonObject, ADVERTISINGID,  GADeviceData.getInstance().getAdvertisingid());
			setParams(jsonObject, UA,  GADeviceData.getInstance().getUa());
			setParams(jsonObject, ADID,  GADeviceData.getInstance().getAdid());
			setParams(jsonObject, CHANNEL,  GADeviceData.getInstance().getChannel());
			setParams(jsonObject, IP,  GADeviceData.getInstance().getIp());
			setParams(jsonObject, BADID,  GADeviceData.getInstance().getBadid());
			setParams(jsonObject, BSSID,  GADeviceData.getInstance().getBssid());
			setParams(jsonObject, MCC,  GADeviceData.getInstance().getMcc());
			setParams(jsonObject, MNC,  GADeviceData.getInstance().getMnc());
			setParams(jsonObject, LAC,  GADeviceData.getInstance().getLac());
			setParams(jsonObject, CELLID,  GADeviceData.getInstance().getCellid());
			setParams(jsonObject, BSSS,  GADeviceData.getInstance().getBsss());

		    // These four keys carry fixed values, not device data. os is always "2", and udid,
		    // idfa and adaid are always empty strings.
		    setParams(jsonObject, OS,  "2");
		    setParams(jsonObject, UDID, "");
	        setParams(jsonObject, IDFA, "");
	        setParams(jsonObject, ADAID, "");
			return jsonObject;
		}
		
		/**
		 * 最基本传的基本数据结构，有些内容可以为空。平台自行处理
		 * @param ctx
		 * @return JSONObject
		 */
		public static JSONObject baseMustInfo(Context ctx){
			// This builds a minimal payload of two keys, and either value may be empty.
			JSONObject jsonObject = new JSONObject();
			// The empty initialisation is used here instead of initGADeviceData, and only adid and
			// channel are read from the singleton afterwards.
			BaseInfoUtil.initEmptyGADeviceData(ctx);
			setParams(jsonObject, ADID,  GADeviceData.getInstance().getAdid());
			setParams(jsonObject, CHANNEL,  GADeviceData.getInstance().getChannel());
			return jsonObject;
		}
		
		/**
		 * Writes the value under the key, or "" when the value is null or empty, so the key is not
		 * dropped. For example, a null IMEI gives "imei":"". Any exception from put or from
		 * logging is caught and ignored, so a failed write leaves that key out.
		 */
		private static void setParams(JSONObject jobj, String key, String value){
			try{
				if(!TextUtils.isEmpty(value))
					jobj.put(key, value);
				else
					jobj.put(key, "");
				// This logs the value that was passed in, which may be null, not the empty string
				// that was written in its place.
				ZTGiantCommonUtils.ZTLog.d(key, value);
			}catch(Exception e){
		    }
		}
		

}
