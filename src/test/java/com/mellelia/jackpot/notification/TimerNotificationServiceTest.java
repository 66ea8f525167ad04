/*
 * Tests the timer notification flow. Entries saved through NotificationUtil hold a weekday, hour,
 * minute, second and repeat flag in Tokyo time. TimerNotificationService.startAlarm turns a saved
 * entry into an RTC_WAKEUP alarm, and firing the alarm's intent through onHandleIntent either
 * posts a notification or, when a game activity is in front, sends the entry to the game as JSON.
 * One-shot entries are deleted once delivered; weekly ones stay and repeat every seven days. The
 * time-change and boot broadcasts reschedule saved entries, and on boot a missed entry is notified
 * at once.
 */
package com.mellelia.jackpot.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mellelia.jackpot.JackpotActivity;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TimerNotificationServiceTest {
    /**
     * One day in milliseconds; a weekly alarm repeats every seven of these.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    /**
     * Captured when the test instance is built, so tearDown can restore the zone that setUp
     * replaces.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Context context;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The device is not in JST, so the alarm must still fire at the JST time.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // As after a process start; other tests may leave a game activity resumed.
        ActivityCallback.sInBackground = true;
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Stores an entry at the JST weekday and time of the given instant. */
    private void store(int id, long at, boolean repeat) {
        // Weekday and time are taken in Tokyo time whatever the default zone is, so the entry
        // names the Tokyo weekday and time of at.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        c.setTimeInMillis(at);
        NotificationUtil.setNotificationData(context, id, new NotificationData("title" + id,
                "message" + id, "none", "info" + id, c.get(Calendar.DAY_OF_WEEK),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), repeat));
    }

    /** Today (JST) at this time: 0 gives 00:00:00, which has passed; 1 gives 23:59:59. */
    private static long today(int end) {
        // Only hour, minute and second are multiplied by end; milliseconds keep their current
        // value.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        c.set(Calendar.HOUR_OF_DAY, 23 * end);
        c.set(Calendar.MINUTE, 59 * end);
        c.set(Calendar.SECOND, 59 * end);
        return c.getTimeInMillis();
    }

    private static int idOf(ScheduledAlarm alarm) {
        // Gives -1 when the intent lacks the id extra, so a missing id shows up as a failed
        // equality.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("jackpot_notification_id", -1);
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        // Broadcast receivers run on the main looper, so it is idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fire(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // Calls onHandleIntent directly on a created service, so the work runs on the test thread
        // and is done when this returns.
        Robolectric.buildIntentService(TimerNotificationService.class, intent).create().get()
                .onHandleIntent(intent);
    }

    @Test
    public void weeklyEntryRepeatsAtNextJstWeekdayAndPastOneShotSetsNone() {
        // Yesterday's weekday comes next in six days.
        long next = System.currentTimeMillis() + 6 * DAY;
        // Six days ahead falls on yesterday's weekday; stored entries keep whole seconds only, so
        // the alarm should come within a second of next.
        store(1, next, true);
        store(2, today(0), false);
        TimerNotificationService.startAlarm(context, 1);
        TimerNotificationService.startAlarm(context, 2);

        // Entry 2 is a one-shot whose time has already passed today, so startAlarm schedules
        // nothing for it and only entry 1 is listed.
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(1, idOf(alarm));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue("off by " + (alarm.triggerAtTime - next), Math.abs(alarm.triggerAtTime - next) < 1000);
        // A weekly entry repeats every 7 days.
        assertEquals(7 * DAY, alarm.interval);
    }

    @Test
    public void firedAlarmNotifiesInBackgroundAndTellsTheGameInForeground() throws Exception {
        // Both entries fall at 23:59:59 today, which is still ahead, so each gets an alarm; 3 is
        // one-shot and 4 weekly.
        store(3, today(1), false);
        store(4, today(1), true);
        TimerNotificationService.startAlarm(context, 3);
        fire(alarms.getNextScheduledAlarm());

        // With no game in front, the fired alarm posts a notification under the entry's id;
        // tapping it opens PenguinActivity with the user info, and the one-shot entry is deleted.
        Notification notification = notifications.getNotification(3);
        assertEquals("title3", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.telrezo.penguin.PenguinActivity", open.getComponent().getClassName());
        assertEquals("info3", open.getStringExtra("user_info"));
        assertNull(NotificationUtil.getNotificationData(context, 3));

        // The game's activity calls this proxy from the manifest's meta-data.
        ActivityController<JackpotActivity> game = Robolectric.buildActivity(JackpotActivity.class).setup();
        TimerNotificationService.startAlarm(context, 4);
        fire(alarms.getNextScheduledAlarm());

        // With the game resumed nothing is posted; the last Unity log line instead carries the
        // message to the JackpotNotification object, and its JSON holds the id and the user info.
        assertNull(notifications.getNotification(4));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        String sent = logs.get(logs.size() - 1).msg;
        String prefix = "UnitySendMessage JackpotNotification OnReceiveNotification ";
        assertTrue(sent, sent.startsWith(prefix));
        JSONObject json = new JSONObject(sent.substring(prefix.length()));
        assertEquals(4, json.getInt("jackpot_notification_id"));
        assertEquals("info4", json.getString("user_info"));
        // The weekly entry survives delivery with its hour intact.
        assertEquals(23, NotificationUtil.getNotificationData(context, 4).getHour());
        // Stopping the game sets the background flag again.
        game.stop();
        assertTrue(ActivityCallback.sInBackground);
    }

    @Test
    public void timeChangeDropsOneShotAndSetsWeeklyAgain() {
        store(5, today(1), false);
        store(6, today(0), true);
        TimerNotificationService.startAlarm(context, 5);
        TimerNotificationService.startAlarm(context, 6);

        // A clock change removes one-shot entry 5, and cancels its alarm, even though its time is
        // still ahead, while weekly entry 6 is scheduled again.
        broadcast(Intent.ACTION_TIME_CHANGED);

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(6, idOf(scheduled.get(0)));
        assertNull(NotificationUtil.getNotificationData(context, 5));
        assertNotNull(NotificationUtil.getNotificationData(context, 6));
    }

    @Test
    public void bootNotifiesMissedEntryAtOnce() {
        store(7, today(0), false);

        // Entry 7's time passed before boot, so the boot broadcast posts it at once with its
        // message text and leaves no alarm behind.
        broadcast(Intent.ACTION_BOOT_COMPLETED);

        assertEquals("message7",
                notifications.getNotification(7).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
