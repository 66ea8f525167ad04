package com.mellelia.jackpot.notification;

/**
 * One stored local notification: what it shows and when it fires. The day of week uses Calendar's
 * numbering (Calendar.SUNDAY to Calendar.SATURDAY); the time is read as JST by
 * TimerNotificationService. A repeating entry fires every week.
 */
public class NotificationData {
    private final String mTitle;
    private final String mMessage;
    private final String mSoundName;
    private final String mUserInfo;
    private final int mDayOfWeek;
    private final int mHour;
    private final int mMinutes;
    private final int mSecond;
    private final boolean mRepeat;

    public NotificationData(String title, String message, String soundName, String userInfo,
                            int dayOfWeek, int hour, int minutes, int second, boolean repeat) {
        mTitle = title;
        mMessage = message;
        mSoundName = soundName;
        mUserInfo = userInfo;
        mDayOfWeek = dayOfWeek;
        mHour = hour;
        mMinutes = minutes;
        mSecond = second;
        mRepeat = repeat;
    }

    public String getTitle() { return mTitle; }

    public String getMessage() { return mMessage; }

    public String getSoundName() { return mSoundName; }

    public String getUserInfo() { return mUserInfo; }

    public int getDayOfWeek() { return mDayOfWeek; }

    public int getHour() { return mHour; }

    public int getMinutes() { return mMinutes; }

    public int getSecond() { return mSecond; }

    public boolean isRepeat() { return mRepeat; }
}
