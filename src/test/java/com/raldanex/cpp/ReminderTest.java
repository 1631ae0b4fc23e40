/*
 * Schedules reminders through WakeupAlarmManager, fires the alarm by hand through the alarm
 * shadow, and checks what AlarmReceiver posts and schedules next. Each test reads the alarm's type
 * extra, the notification with id 1001, and the intent its tap sends.
 */
package com.raldanex.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import dotsstudiolaus.pianomusic.tiles.edm.R;

import org.cocos2dx.cpp.WakeupAlarmManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Fields are built per test instance from the Robolectric application, giving shadows for
     * inspecting alarms and notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Before
    public void newProcess() throws Exception {
        Game.newProcess();
    }

    /** Fires the one alarm that stands, a day or more ahead, and gives its intent's type. */
    private int fireTheAlarm(long seconds) {
        // Exactly one alarm must stand.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger must fall within 5 s of now plus the delay: 86400 s expects now plus
        // 86,400,000 ms.
        assertEquals(System.currentTimeMillis() + seconds * 1000, alarm.triggerAtTime, 5000);
        // Gives -1 when the extra is missing.
        int type = shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.ALARM_NOTIFY_TYPE_NAME, -1);
        alarms.fireAlarm(alarm);
        // Gives the receiver 50 ms to post and schedule.
        Game.idleFor(50);
        return type;
    }

    @Test
    public void dailyReminderPostsTheNotificationAndSetsTheNextOne() {
        WakeupAlarmManager.sendRemind(app, 86400);
        assertEquals(AlarmReceiver.ALARM_NOTIFY_TYPE_24HOUR, fireTheAlarm(86400));

        // Id 1001 holds the posted reminder.
        Notification n = notifications.getNotification(1001);
        assertEquals(app.getString(R.string.notification_desc1), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notification_desc2), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
        assertEquals("ID", n.getChannelId());
        // The "ID" channel exists with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("ID").getImportance());
        // Only the sound and vibrate bits are checked; other defaults may be set too.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(AlarmReceiver.ALARM_NOTIFY_TYPE_24HOUR, tap.getIntExtra(AlarmReceiver.ALARM_NOTIFY_TYPE_NAME, -1));

        // Firing again shows the receiver set another one-day alarm of the same type; one
        // notification remains, since the second posting reused id 1001.
        assertEquals(AlarmReceiver.ALARM_NOTIFY_TYPE_24HOUR, fireTheAlarm(86400));
        assertEquals(1, notifications.size());
    }

    @Test
    public void tappingTheReminderOpensTheGameWithTheTypeTheDelayNames() throws Exception {
        WakeupAlarmManager.sendRemind(app, 3 * 86400);
        assertEquals(AlarmReceiver.ALARM_NOTIFY_TYPE_72HOUR, fireTheAlarm(3 * 86400));

        // Sends the tap intent as a tap would, then reads the activity start from the
        // application's shadow.
        notifications.getNotification(1001).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
        // The game receives the 72-hour type from the tap.
        assertEquals(AlarmReceiver.ALARM_NOTIFY_TYPE_72HOUR, opened.getIntExtra(AlarmReceiver.ALARM_NOTIFY_TYPE_NAME, -1));
    }
}
