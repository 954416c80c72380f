package com.quadania.mobileappsdk.sdk.dm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

/**
 * Collect data API class
 */
public class DMAgent {

	/**
	 * Initialize the basic data collector
	 * @param ctx Context
	 */
	public static void init(Context ctx){
		
		// The user agent is read from a WebView, which must be created on the main thread; other
		// threads only log and return.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ZTLog.d("****init必须在UI主线程调用****");
		    return;
		}
		
		WebView webView = new WebView(ctx);  
		WebSettings settings = webView.getSettings();  
		String ua = settings.getUserAgentString(); 
		webView.destroy();
		
		// save the ua to xml
		ZTSharedPrefs.putPair(ctx,DMConsts.StatSPKey.DM_UA, ua);	
	}
	
		
	/**
	 * Reports the events to the DM
	 * @param ctx Context
	 * @param gameId appid
	 * @param eventType Event type
	 * @param eventdata Event data, json format
	 * @param policyType batch or immediatly
	 * @param isCollectBasedata Whether or not collect base data
	 */	
	public static void onGAEvent(final Context ctx, final String gameId, final String eventType, final String eventdata, 
			final int policyType, final boolean isCollectBasedata){
		
		// An empty gameId is only logged; the event is still sent.
		if(TextUtils.isEmpty(gameId)){
			ZTLog.d("****gameId不能为空****");
		}
		
		// Any policyType other than 0 or 1 is silently dropped.
		if(policyType == GAPolicyType.GA_IMMEDIATELY_UPLOAD) {
			new ImmediatelyStrategy(ctx, gameId, eventType, eventdata, policyType, isCollectBasedata).onEvent();
		} else if(policyType == GAPolicyType.GA_BATCH_UPLOAD) {
			new BatchStrategy(ctx, gameId, eventType, eventdata, policyType, isCollectBasedata).onEvent();
		}
		
	}	
	
	
	/**
	 * Do the upload immediately
	 * @param ctx Context
	 */
	public static void pureUpload(Context ctx){
		// Starts the schedule service, which uploads the batch file only if it exists and no
		// upload is in progress.
		try {
			 ZTLog.d("DMAgent", "pureUpload");
			 Intent intent = new Intent(ctx, GAStatScheduleService.class);
			 intent.setAction(GAStatScheduleService.ACTION);
			 ctx.startService(intent);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
