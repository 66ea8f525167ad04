package com.mellelia.jackpot.notification;

/**
 * Jackpot proxy (meta-data value com.mellelia.jackpot.JackpotActivityProxy) that keeps whether the
 * game is in the background, so TimerNotificationService knows whether to post a notification or
 * hand the notification to the game.
 */
public class ActivityCallback {
    /** True until the activity first resumes, so an alarm that starts the process notifies. */
    public static volatile boolean sInBackground = true;

    private ActivityCallback() {}

    public static void onResume() {
        sInBackground = false;
    }

    public static void onStop() {
        sInBackground = true;
    }
}
