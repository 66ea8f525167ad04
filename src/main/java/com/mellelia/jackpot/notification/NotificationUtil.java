package com.mellelia.jackpot.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.mellelia.jackpot.Log;
import com.mellelia.jackpot.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the local notifications, one preferences entry per id, and builds their intents and
 * system notifications.
 */
public class NotificationUtil {
    private static final String PREFERENCES_NAME = "jackpot_notification";

    private NotificationUtil() {}

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the entry for this id, replacing an earlier one. The game calls this before
     * TimerNotificationService.startAlarm(context, id).
     */
    public static boolean setNotificationData(Context context, int id, NotificationData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", data.getTitle());
            json.put("message", data.getMessage());
            json.put("sound_name", data.getSoundName());
            json.put("user_info", data.getUserInfo());
            json.put("day_of_week", data.getDayOfWeek());
            json.put("hour", data.getHour());
            json.put("minutes", data.getMinutes());
            json.put("second", data.getSecond());
            json.put("repeat", data.isRepeat());
        } catch (JSONException e) {
            Log.e(e.getMessage(), e);
            return false;
        }
        return getPreferences(context).edit().putString(String.valueOf(id), json.toString()).commit();
    }

    /**
     * Returns the stored entry for this id, or null when there is none or it cannot be read.
     */
    public static NotificationData getNotificationData(Context context, int id) {
        String value = getPreferences(context).getString(String.valueOf(id), null);
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            return new NotificationData(
                    json.optString("title", null),
                    json.optString("message", null),
                    json.optString("sound_name", null),
                    json.optString("user_info", null),
                    json.getInt("day_of_week"),
                    json.getInt("hour"),
                    json.getInt("minutes"),
                    json.getInt("second"),
                    json.getBoolean("repeat"));
        } catch (JSONException e) {
            Log.e(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns true when the entry for this id was stored and has been removed.
     */
    public static boolean removeNotificationData(Context context, int id) {
        SharedPreferences preferences = getPreferences(context);
        String key = String.valueOf(id);
        return preferences.contains(key) && preferences.edit().remove(key).commit();
    }

    static List<Integer> getNotificationIds(Context context) {
        List<Integer> ids = new ArrayList<>();
        for (String key : getPreferences(context).getAll().keySet()) {
            ids.add(Integer.valueOf(key));
        }
        return ids;
    }

    /**
     * The intent that runs TimerNotificationService. A repeating and a one-shot entry get the same
     * intent, so an entry that changes kind replaces its alarm.
     */
    public static Intent getNotificationIntent(Context context, boolean repeat) {
        return new Intent(context, TimerNotificationService.class);
    }

    /**
     * The PendingIntent that starts the service, with the id as its request code so each id has
     * its own alarm.
     */
    public static PendingIntent getPendingIntent(Context context, Intent intent, int id, boolean repeat) {
        return PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts a system notification under this id. Tapping it opens the app's launcher activity with
     * the extras that TimerNotificationService puts.
     */
    public static void notify(Context context, int id, String title, String message, String soundName, String userInfo) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.jackpot_default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.fcm_fallback_notification_channel_label),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("jackpot_notification", true);
        intent.putExtra("jackpot_notification_id", id);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("sound_name", soundName);
        intent.putExtra("user_info", userInfo);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The named sound when the app has a raw sound of that name, else the default sound.
        int soundId = (soundName == null) ? 0
                : context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
        Uri sound = (soundId != 0)
                ? Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId)
                : Settings.System.DEFAULT_NOTIFICATION_URI;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(sound)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
