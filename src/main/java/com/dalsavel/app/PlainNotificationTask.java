/*
 * Builds and posts an ordinary push notification on the executor once the avatar step is done.
 * Sound is chosen from the push, and a tap opens AfterPushLauncher with the push extras. The
 * shared done flag lets the first call win, so the fallback timer and the avatar loader cannot
 * both post it.
 */
package com.dalsavel.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.video18.dating.R;

import java.util.Map;
import java.util.Random;

class PlainNotificationTask extends GCMIntentService.NotificationTask  {

        final GCMIntentService service;
        final Map data;


        PlainNotificationTask(GCMIntentService service, Map data) {
            service.super();
            this.service = service;
            this.data = data;
        }

        @Override
        public void run() {

            if (done) {
                return;
            }

            // The flag is set before building, so a later call does not retry even if this one
            // fails partway.
            done = true;

            String senderId = null;
            String msg = null;
            String pid = null;
            int t = 0;
            String sound = null;

            Boolean playSound = false;

            if (data != null) {
                senderId = (String) data.get("sender");
                msg = (String) data.get("msg");
                sound = (String) data.get("sound");

                // Only the exact string "1" turns on sound; anything else, including a missing
                // key, leaves lights only.
                playSound = "1".equals(sound);

                if (data.get("type") != null) {
                    t = Integer.parseInt((String) data.get("type"));
                }

                pid = (String) data.get("pid");

            }

            String group_type;

            // Type 1 pushes are grouped as messages and all others as common.
            if (t == 1) {
                group_type = "messages";
            } else {
                group_type = "common";
            }

            NotificationManager notManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel id is the bare package name. Creating it again on later runs leaves an
            // existing channel's settings as they were.
            NotificationChannel notificationChannel = new NotificationChannel(ChocoApplication.packageName, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, ChocoApplication.packageName);

            // Blank or missing text shows "n/a". Text over 40 characters also gets the expandable
            // big-text style below.
            builder.setAutoCancel(true)
                    .setGroup("group_type_" + group_type)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setContentText(msg != null && msg.trim().length() != 0 ? msg : "n/a");

            if (msg != null && msg.length() > 40) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            }

            builder.setSmallIcon(R.drawable.icon_notification_white);
            builder.setColor(service.getResources().getColor(R.color.main_background_color));

            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }

            if (playSound) {
                builder.setDefaults(GCMIntentService.getRingerType(service));
            } else {
                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            }

            // The flags are combined with +, which equals OR here because the two flags are
            // distinct bits.
            Intent intent = new Intent(service, AfterPushLauncher.class)
                    .putExtra("isStartedFromNotification", true)
                    .putExtra("messagetimestamp", System.currentTimeMillis())
                    .putExtra("type", t)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (senderId != null) {
                intent.putExtra("sender", senderId);
                Log.i("TEST", "sender " + senderId);
            }

            intent.putExtra("msg", msg);
            Log.i("TEST", "msg " + msg);

            if (pid != null) {
                intent.putExtra("pid", pid);
                Log.i("TEST", "pid " + pid);
            }

            // A random request code keeps each notification's pending intent separate, so a later
            // push does not overwrite the extras of an earlier one.
            PendingIntent contentIntent = PendingIntent.getActivity(service, new Random().nextInt(), intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);

            Intent notifyIntent = new Intent(service, GCMIntentService.NotificationDeleteReceiver.class)
                    .putExtra("notifyIscanceled", true)
                    .putExtra("type", t)
                    .setAction("onNotifyDeleteReceiver");

            PendingIntent pendingIntent = PendingIntent.getBroadcast(service, new Random().nextInt(),
                    notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setDeleteIntent(pendingIntent);

            Notification notification = builder.build();
            if (playSound) {
                // When sound is on, it is also routed to the music stream through the legacy
                // audioStreamType field.
                notification.audioStreamType = AudioManager.STREAM_MUSIC;
            }


            // The global push switch is checked only after the notification is built, and nothing
            // is posted while pushes are disabled.
            if (ChocoApplication.pushDisabled) {
                return;
            }

            // With a sender, the id is the type, so a new push of the same type replaces the last
            // one: type 1 from sender "42" posts under tag "stack_type_1" with id 1. Without a
            // sender, a random id keeps each notification separate.
            notManager.notify(
                    "stack_type_" + t,
                    senderId == null ? new Random().nextInt() : t,
                    notification
            );
        }
    }
