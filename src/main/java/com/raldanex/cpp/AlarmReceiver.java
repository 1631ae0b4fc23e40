package com.raldanex.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import dotsstudiolaus.pianomusic.tiles.edm.R;

import org.cocos2dx.cpp.WakeupAlarmManager;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String ALARM_NOTIFY_TYPE_NAME = "alarmTimeType";
    public static final int ALARM_NOTIFY_TYPE_24HOUR = 101;
    public static final int ALARM_NOTIFY_TYPE_72HOUR = 102;


    private static final String channel_id = "ID";
    private static final String channel_name="NAME";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        // A missing type extra reads as 0, which matches neither type constant.
        int alarmNotifyType = b.getInt(ALARM_NOTIFY_TYPE_NAME);

        Intent intent2 = new Intent(context, AppActivity.class);
        intent2.putExtra(ALARM_NOTIFY_TYPE_NAME,alarmNotifyType);
        // Request code 0 never changes, so every alarm reuses the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        //PendingIntent.FLAG_UPDATE_CURRENT，如果PendingIntent已经存在，保留它并且只替换它的extra数据。
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getText(R.string.notification_desc1));
        builder.setContentText(context.getText(R.string.notification_desc2));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        Notification notification;
        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        }
        else{
            notification = builder.getNotification();
        }
        // These flags are OR-ed into the built notification, keeping any bits already set.
        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and up the channel must exist before notify, and its id must match the
        // builder's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channel_id,channel_name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        // A fixed id makes each alarm replace the previous notification instead of stacking.
        int notifyID = 1001;

        notificationManager.notify(notifyID, notification);

        // Each delivery schedules the next reminder, so the chain continues only while alarms keep
        // firing.
        WakeupAlarmManager.sendRemind(context, 86400);

    }
}
