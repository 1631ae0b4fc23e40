/*
 * Schedules a single wake-up broadcast to AlarmReceiver a given number of seconds from now, with
 * an extra naming the reminder type that the delay picks.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.raldanex.cpp.AlarmReceiver;

/**
 * Sets the reminder alarm that reaches AlarmReceiver. Request code 0 is reused, so a new alarm
 * replaces the one still pending.
 */
public class WakeupAlarmManager {

    public static void sendRemind(Context context, int seconds) {
        // The type names the delay; any other delay carries 0, which matches neither type.
        int alarmNotifyType = 0;
        if (seconds == 86400)
            alarmNotifyType = AlarmReceiver.ALARM_NOTIFY_TYPE_24HOUR;
        else if (seconds == 3 * 86400)
            alarmNotifyType = AlarmReceiver.ALARM_NOTIFY_TYPE_72HOUR;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.ALARM_NOTIFY_TYPE_NAME, alarmNotifyType);
        // FLAG_UPDATE_CURRENT puts this intent's extras into the kept PendingIntent, so the
        // replacing alarm delivers the type this call picked.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The 1000L keeps the product in long: 3 * 86400 s becomes 259,200,000 ms ahead, and
        // delays past about 24 days would overflow an int.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pendingIntent);

        Log.d("Hello Alarm", "sendRemind in " + seconds + " s, type " + alarmNotifyType);
    }
}
