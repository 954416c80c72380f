/*
 * An IntentService that, when started with ACTION, uploads the batch file through GAStatFile if
 * that file exists. DMAgent.pureUpload and GAStatScheduler's alarm both start it with this action.
 */
package com.quadania.mobileappsdk.sdk.dm;

import android.app.IntentService;
import android.content.Intent;

/**
 * Backup service, uploads the batch file if it exists
 */
public class GAStatScheduleService extends IntentService {

	public static final String ACTION = "com.quadania.giant.scheduleService";
	
	public GAStatScheduleService(String name) {
		super(name);
	}

	public GAStatScheduleService() {
		super("stat_schedule_service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents with any other action are ignored.
		if (intent.getAction().equals(ACTION)) {
			if (GAStatFile.isExist(getBaseContext(), GAStatFile.FILE_BATCH)) {
				GAStatFile.pureUpload(getBaseContext(), GAStatFile.FILE_BATCH);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
