/*
 * Arms and cancels a one-shot alarm that starts GAStatScheduleService with its ACTION, so the
 * batch file is uploaded after a delay. Both methods build the same PendingIntent from the same
 * request code 10000, service and action, which lets stop match and cancel the alarm that start
 * set.
 */
package com.quadania.mobileappsdk.sdk.dm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * Scheduler
 */
public class GAStatScheduler{
	
	private Context context;
	private long alarmInterval;
	
	/**
	 * interval is the delay in milliseconds, added to the time since boot when the alarm is armed.
	 */
	public GAStatScheduler(Context context, long interval){
		Log.i("giant", "GAStatScheduler---------new");
		this.context = context;
		this.alarmInterval = interval;
	}
	public void start() {
		Log.i("giant", "GAStatScheduler---------start");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, GAStatScheduleService.class);
		intent.setAction(GAStatScheduleService.ACTION);
		PendingIntent alarmIntent = PendingIntent.getService(context, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Fires once, alarmInterval after now (time since boot); it does not wake the device.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + alarmInterval, alarmIntent);
	}

	public void stop() {
		Log.i("giant", "GAStatScheduler---------stop");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, GAStatScheduleService.class);
		intent.setAction(GAStatScheduleService.ACTION);
		// Without FLAG_UPDATE_CURRENT this still refers to the alarm's PendingIntent, because
		// matching uses the request code, component and action.
		PendingIntent alarmIntent = PendingIntent.getService(context, 10000, intent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(alarmIntent);
	}	
}
