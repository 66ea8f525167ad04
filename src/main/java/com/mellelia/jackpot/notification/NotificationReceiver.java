package com.mellelia.jackpot.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registers the alarms of every stored notification again after boot and after the clock or the
 * time zone changes.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        for (int id : NotificationUtil.getNotificationIds(context)) {
            TimerNotificationService.startAlarm(context, id, intent.getAction());
        }
    }
}
