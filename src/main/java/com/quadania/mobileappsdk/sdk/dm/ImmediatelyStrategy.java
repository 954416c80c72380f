/*
 * Sends one event at once to the single-upload endpoint; if that fails, appends the event to the
 * batch file so it goes out with the next batch upload. onEvent puts base data with the app id, a
 * signature and the event fields into form parameters. It keeps base_data and sign in fields so
 * the failure path can reuse them. A send succeeds only when the response is JSON with code 0; any
 * other reply, a parse error or a network failure calls write.
 */
package com.quadania.mobileappsdk.sdk.dm;

import android.content.Context;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.quadania.mobileappsdk.sdk.dm.data.BaseData;
import com.quadania.mobileappsdk.sdk.dm.data.BaseInfoUtil;
import com.quadania.mobileappsdk.sdk.dm.data.GADeviceData;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Immediate stragegy, write failure to a file
 */
public class ImmediatelyStrategy extends Strategy{
	
	/**
	 * Filled by onEvent before the request is sent, and read later by write from the response
	 * callback.
	 */
	private JSONObject base_data = new JSONObject();
	private String sign = "";
	
	public ImmediatelyStrategy(Context ctx, String gameId, String eventType, String eventdata,
			int policyType, boolean isCollectBasedata) {
		super(ctx, gameId, eventType, eventdata, policyType, isCollectBasedata);
	}
	
	/**
	 * Returns "" for null or empty text or if encoding throws; otherwise gives the URL-encoded
	 * form, for example "a b" becomes "a+b".
	 */
	public static String toURLEncoded(String text){
		if(text == null || text.equals("")){
			return "";
		}

		String encoded = "";

		try {			
			encoded = URLEncoder.encode(new String(text.getBytes(), "UTF-8"), "UTF-8");
			
			
		} catch (Exception e) {
			ZTLog.d("toURLEncoded error:"+text);
		}
		return encoded;
	}

	@Override
	public void onEvent() {
		
		// set params
		RequestParams mRequestParams = new RequestParams();

		try {
			
			// base_data
			if(isCollectBasedata){
				base_data = BaseData.baseInfo(ctx);
			} else {
				base_data = BaseData.baseMustInfo(ctx);
			}
			
			// appid
			base_data.put("appid", gameId);			
			// base_data and extra_data are sent URL-encoded as parameter values, while event_type
			// and sign go as plain values.
			mRequestParams.put("base_data", toURLEncoded(base_data.toString()));
			
			// event_type
			mRequestParams.put("event_type", eventType);
			
			// sign
			sign = BaseInfoUtil.getAppunid(GADeviceData.getInstance().getUnixtime(),
					GADeviceData.getInstance().getImei(), GADeviceData.getInstance().getMac());
			mRequestParams.put("sign", sign);
			
			// extra_data
			mRequestParams.put("extra_data", toURLEncoded(eventdata));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ZTLog.i("ImmediatelyStrategy", mRequestParams.toString());
		
		// set timeout
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.setTimeout(1000 * 60);
		
		mAsyncHttpClient.post(DMConsts.BASE_URL + DMConsts.Stat.SINGLE_UPLAOD, mRequestParams, new DMAsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// check the result
				try {
					JSONObject result = new JSONObject(content);

					if(result.has("code") && result.getInt("code") == 0){
						ZTLog.i("ImmediatelyStrategy", eventType+"单条上传成功");
					} else {
						write(content);
					}
				} catch (Exception e) {
					write(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				write(content);
			}
			
		});
		
	}
	
	/**
	 * base_data (with appid) is kept as a nested object, not a string as BatchStrategy does.
	 */
	private void write(String content){
		ZTLog.i("ImmediatelyStrategy", eventType+"单条上传失败" + content);
		
		// Uses the same batch file as BatchStrategy, so the failed event is sent again by the next
		// batch upload.
		String fileLocation = GAStatFile.FILE_BATCH;
		
		JSONObject outerJson = new JSONObject();
		
		try {
			
			// base_data
			outerJson.put("base_data", base_data);
			
			// event_type
			outerJson.put("event_type", eventType);
			
			// sign
			outerJson.put("sign", sign);
			
			// extra_data
			outerJson.put("extra_data", eventdata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			GAStatFile.write(ctx, fileLocation, outerJson.toString());
		} catch (Exception e) {
			ZTLog.e("DMAgent", "写batch文件失败");
		}
	}

}
