/*
 * Schedules local notifications through AlarmManager from the NotificationData stored under an id,
 * and handles their delivery. startAlarm loads the data, copies its fields into intent extras, and
 * sets a JST calendar to the stored weekday and time. It then cancels on a clock or zone change,
 * fires missed alarms after boot, and pushes past repeating times a week ahead. onHandleIntent
 * reads back the same extra keys. It deletes one-shot data, then posts a system notification in
 * the background or passes the extras to UnityBridge in the foreground.
 */
package com.mellelia.jackpot.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mellelia.jackpot.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class TimerNotificationService extends IntentService {
	private static final String TAG = TimerNotificationService.class.getSimpleName();
	
	/**
	 * Passes an empty action, which matches none of the time-change or boot checks, so only the
	 * normal scheduling path runs.
	 */
	public static synchronized void startAlarm(Context context, int id) {
		startAlarm(context, id, "");
	}

	public static synchronized void startAlarm(Context context, int id, String action) {
		NotificationData data = NotificationUtil.getNotificationData(context, id);
		// An id with no stored data schedules nothing.
		if (data == null) {
			return;
		}

		boolean isRepeat = data.isRepeat();

		Intent intent = NotificationUtil.getNotificationIntent(context, isRepeat);

		intent.putExtra("jackpot_notification", true);
		intent.putExtra("jackpot_notification_id", id);
		intent.putExtra("title", data.getTitle());
		intent.putExtra("message", data.getMessage());
		intent.putExtra("sound_name", data.getSoundName());
		intent.putExtra("user_info", data.getUserInfo());

		PendingIntent pendingIntent = NotificationUtil.getPendingIntent(context, intent, id, isRepeat);

		// MILLISECOND is left at the current value. Setting DAY_OF_WEEK moves to that day within
		// the current week, so the result can lie in the past.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("JST"));
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.DAY_OF_WEEK, data.getDayOfWeek());
		calendar.set(Calendar.HOUR_OF_DAY, data.getHour());
		calendar.set(Calendar.MINUTE, data.getMinutes());
		calendar.set(Calendar.SECOND, data.getSecond());

		// 端末の時刻が変更された場合はアラーム登録しなおし
		if ((Intent.ACTION_TIME_CHANGED.equals(action))
				|| (Intent.ACTION_TIMEZONE_CHANGED.equals(action))) {
			// After a clock or zone change, the old alarm is dropped, and a one-shot entry's stored
			// data with it. A repeating entry keeps its data and is re-registered below.
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);

			if (!isRepeat && !NotificationUtil.removeNotificationData(context, id)) {
				Log.e("remove notification data fail.");
			}

			if (!isRepeat) {
				// 1回のみ登録タイプの場合は削除
				return;
			}
		}
	    
	    // The time has already passed. Example: on Friday, a stored Monday 09:00 resolves to this
	    // week's Monday, so a repeating entry moves to next Monday 09:00 and a one-shot entry is
	    // not scheduled.
	    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
	    	if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
	    		// 再起動による通知設定の場合は時間を過ぎていたので通知を自動発行
	    		NotificationUtil.notify(context,
	    								id,
	    								data.getTitle(),
	    								data.getMessage(),
	    								data.getSoundName(),
	    								data.getUserInfo());
	    	}
	    	
	    	if (isRepeat) {
	    		// リピートタイプの場合は1週間後に設定
	    		calendar.add(Calendar.DATE, 7);
	    	} else {
	    		// 1回のみ登録タイプの場合はそのまま終了
	    		return;
	    	}
	    }

	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    // A repeating entry fires at the computed time and then every 7 days. A one-shot entry
	    // fires once.
	    if (isRepeat) {
	    	alarmManager.setRepeating(
	    			AlarmManager.RTC_WAKEUP,
		    		calendar.getTimeInMillis(),
		            AlarmManager.INTERVAL_DAY * 7,
		            pendingIntent);
	    } else {
	    	alarmManager.set(
		    		AlarmManager.RTC_WAKEUP,
			    	calendar.getTimeInMillis(),
			    	pendingIntent);	    	
	    }
	}
	/**
	 * IntentService needs a no-argument constructor. TAG names its worker thread.
	 */
	public TimerNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing id extra reads as 0.
        int id = intent.getIntExtra("jackpot_notification_id", 0);

        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String soundName = intent.getStringExtra("sound_name");
        String userInfo = intent.getStringExtra("user_info");

        Context context = getApplicationContext();
        NotificationData data = NotificationUtil.getNotificationData(context, id);

        // One-shot data is deleted once it fires. Repeating data is kept for the next weekly
        // alarm.
        if ((data != null) && (!data.isRepeat())) {
        	NotificationUtil.removeNotificationData(context, id);
        }

        // In the background a system notification is posted. In the foreground all extras go to
        // Unity, and nothing happens if the intent has no extras.
        if (ActivityCallback.sInBackground) {
        	NotificationUtil.notify(context, id, title, message, soundName, userInfo);
        } else {
        	Bundle bundle = intent.getExtras();
        	if (bundle != null) {
        		UnityBridge.onReceiveNotification(bundle);
        	}
        }
    }
}
