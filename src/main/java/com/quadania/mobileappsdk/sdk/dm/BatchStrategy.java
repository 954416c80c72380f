/*
 * Builds one event record as JSON and appends it as a line to the batch file instead of sending
 * it; GAStatFile uploads that file once it grows large enough. The record holds base device data
 * with the app id added, the event type, a signature from device time, IMEI and MAC, and the
 * event's own data.
 */
package com.quadania.mobileappsdk.sdk.dm;

import android.content.Context;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.sdk.dm.data.BaseData;
import com.quadania.mobileappsdk.sdk.dm.data.BaseInfoUtil;
import com.quadania.mobileappsdk.sdk.dm.data.GADeviceData;

import org.json.JSONObject;

/**
 * Batch strategy, write the event to a file
 */
public class BatchStrategy extends Strategy{
	
	public BatchStrategy(Context ctx, String gameId, String eventType, String eventdata,
			int policyType, boolean isCollectBasedata) {
		super(ctx, gameId, eventType, eventdata, policyType, isCollectBasedata);
	}

	@Override
	public void onEvent() {
		String fileLocation = GAStatFile.FILE_BATCH;
		
		JSONObject outerJson = new JSONObject();
		JSONObject base_data = new JSONObject();
		
		try {
			
			if(isCollectBasedata){
				base_data = BaseData.baseInfo(ctx);
			} else {
				base_data = BaseData.baseMustInfo(ctx);
			}
			
			// appid
			base_data.put("appid", gameId);	
			
			// base_data is stored as a JSON string rather than a nested object, unlike the lines
			// ImmediatelyStrategy writes.
			outerJson.put("base_data", base_data.toString());
			
			// event_type
			outerJson.put("event_type", eventType);
			
			// sign
			String sign = BaseInfoUtil.getAppunid(GADeviceData.getInstance().getUnixtime(), 
					GADeviceData.getInstance().getImei(), GADeviceData.getInstance().getMac());
			outerJson.put("sign", sign);
			
			// extra_data
			outerJson.put("extra_data", eventdata);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If building a field threw above, the record is still written with only the fields set
		// before the exception.
		try {
			GAStatFile.write(ctx, fileLocation, outerJson.toString());
		} catch (Exception e) {
			ZTLog.e("DMAgent", "写batch文件失败");
		}
		
	}
}
