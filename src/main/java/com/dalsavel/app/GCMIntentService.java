/*
 * Receives Firebase data messages and push token updates, and turns each message into a system
 * notification. onMessageReceived moves parsing to the shared executor, where handleDataMessage
 * picks a task by push type: type 17 goes to the incoming-call task and other non-zero types go to
 * the plain task. loadAvatarThenNotify can fetch the sender avatar with Glide, shape it into a
 * round large icon with a badge and store it in the task's bitmap before running the task, racing
 * a two-second fallback. Static bridge methods let the task classes in their own files reach the
 * private builders here.
 */
package com.dalsavel.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.activeandroid.sebbia.app.Application;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.video18.dating.R;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.core.AppPreferences;
import app.core.FragmentOverlayManager;

import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;

import java.util.Map;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

public class GCMIntentService extends FirebaseMessagingService {

	/**
	 * The task class is inner rather than static, so each task needs an enclosing service and
	 * subclasses call service.super(). The avatar loader fills bitmap and the task reads it, while
	 * done tells the loader whether the notification was already shown.
	 */
	abstract class NotificationTask implements Runnable {
		public boolean done = false;
		public Bitmap bitmap = null;
	}

	/**
	 * Package-visible bridge so ImageNotificationTask can reach the private incoming-call builder.
	 */
	static void forwardIncomingCall(GCMIntentService service, Map map, Bitmap bitmap) {
		service.showIncomingCallNotification(map, bitmap);
	}

	/**
	 * Package-visible bridge used by PlainNotificationTask to pick notification defaults.
	 */
	static int getRingerType(GCMIntentService service) {
		return service.getRingerNotificationType();
	}

	/**
	 * The current ringer mode maps to notification default flags. Normal gives sound, vibration
	 * and lights, vibrate drops sound, and silent or any other mode keeps only lights.
	 */
	private int getRingerNotificationType(){
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				return NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS;
			case AudioManager.RINGER_MODE_SILENT:
				return NotificationCompat.DEFAULT_LIGHTS;
			case AudioManager.RINGER_MODE_VIBRATE:
				return NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS;
		}
		return NotificationCompat.DEFAULT_LIGHTS;
	}

	private void handleDataMessage(RemoteMessage remoteMessage) {
		remoteMessage.getFrom();

		Map data = remoteMessage.getData();

		// The type stays 0 when the data or its type key is missing, and the message is then
		// dropped below. A non-numeric type makes parseInt throw on the executor thread.
		int t = 0;
		String pushImageUrl = null;
		if (data != null) {
			Log.i("TEST", "GCMIntentService intent extras " + data);
			if (data.get("type") != null) {
				t = Integer.parseInt((String) data.get("type"));
			}
			pushImageUrl = (String) data.get("ava_url");
			if (!TextUtils.isEmpty(pushImageUrl)) {
				pushImageUrl = pushImageUrl.replace("500sq", "150sq");
			}

		}

		Bundle analyticsBundle = new Bundle();
		analyticsBundle.putInt("type", t);
		analyticsBundle.putString("avatar", pushImageUrl == null ? "NULL" : pushImageUrl);

		if (t == 0) return;

		// Message and call pushes (types 1 and 17) are dropped while the app is in the foreground
		// if the skip preference is set. Other types are not affected by this check.
		if (t == 17 || t == 1) {
			if (AppPreferences.getSkipIncomingPush() && ChocoApplication.getInstance().appInForeground()) {
				return;
			}
		}

		// Type 17 builds the incoming-call notification, and every other non-zero type builds a
		// plain notification.
		if (t == 17) {
			NotificationTask task = new ImageNotificationTask(this, data);
			loadAvatarThenNotify(task, pushImageUrl);
			return;
		}

		NotificationTask task = new PlainNotificationTask(this, data);
		loadAvatarThenNotify(task, pushImageUrl);
		return;
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Parsing and notification work run on the shared executor rather than on the Firebase
		// callback thread.
		Application.executorService.execute(() -> GCMIntentService.this.handleDataMessage(remoteMessage));
	}

	@Override
	public void onNewToken(String regId) {
		// The new token is registered through the data manager and also kept in a static field on
		// the home activity.
		Application.executorService.execute(() -> storePushToken(regId));
	}

    private static void storePushToken(String regId) {
		ChocoApplication.getInstance().getDataManager().addWebPush(regId);
		UserHomeActivity.fcmToken = regId;
	}

    private static void executeTask(NotificationTask task) {
		Application.executorService.execute(task);
	}

    /**
     * With no avatar URL the task runs at once with a null bitmap. Otherwise up to three paths can
     * run it: the two-second fallback, a failed load, or a finished load. PlainNotificationTask
     * sets done on its first run so later calls return, and the finished-load path skips icon
     * building once done is set.
     */
    private void loadAvatarThenNotify(NotificationTask task, String url) {
		if (url == null) {
			executeTask(task);
			return;
		}

		// Fallback: show the notification anyway if the avatar is slow to load
		ChocoApplication.mainHandler.postDelayed(() -> executeTask(task), 2000);

		Glide.with(getBaseContext())
			.asBitmap()
			.load(url)
			.listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
					// Returning true keeps Glide from also calling the target's failure handler.
					// The task then runs without an avatar.
					executeTask(task);
					return true;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
					// Returning false lets the bitmap go on to the target's onResourceReady.
					return false;
				}
			}).into(new CustomTarget<Bitmap>() {
				// Runs on the executor. It crops the avatar into a circle at the system large-icon
				// size, then draws the app icon as a round badge one third that size into the
				// bottom-right corner. For a 192 px icon the badge is 64 px with corner radius 6,
				// drawn at 128, 128. A size under 30 px would give radius 0, so 4 is used instead.
				private void buildIcon(NotificationTask task, Bitmap largeIconBitmap) {
					int largeIconSize = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
					task.bitmap = ImageLoaderHelper.getInstance().createCircleBitmap(largeIconBitmap, 0, null, largeIconSize, getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), null, null);
					if (task.bitmap != null) {
						int smallIconCornerRadius = largeIconSize / 30;
						if (smallIconCornerRadius <= 0) smallIconCornerRadius = 4;
						// Badge failures are caught here, so the notification still shows with the
						// plain round avatar.
						try {
							Bitmap smallIconBitmap = ImageLoaderHelper.getInstance().createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification_white), smallIconCornerRadius, Color.WHITE, largeIconSize / 3, largeIconSize / 3, null, null);
							if (smallIconBitmap != null && task.bitmap != null && !task.bitmap.isRecycled()) {
								new Canvas(task.bitmap).drawBitmap(smallIconBitmap, largeIconSize - largeIconSize / 3, largeIconSize - largeIconSize / 3, null);
							}
						} catch (Exception e) {
						}
					}
					// The task runs even when circle cropping returned null; task.bitmap is then
					// null.
					task.run();
				}

				@Override
				public void onLoadCleared(Drawable placeholder) {

				}

				@Override
				public void onResourceReady(Bitmap avatarBmp, Transition<? super Bitmap> transition) {
					// Skips icon work when the notification was already shown.
					if (task.done) return;
					Application.executorService.execute(() -> buildIcon(task, avatarBmp));
				}

			});
	}

	/**
	 * Builds and posts the incoming-call notification with accept and dismiss handling. It returns
	 * without posting when the video call tag is on the back stack, when isAuthenticated() returns
	 * true, or when the push has no channel.
	 */
	private void showIncomingCallNotification(Map<String, String> intentExtras, Bitmap avatarBitmap) {
		if (FragmentNavigator.isInBackStack(NavigationTag.VIDEO_CALL_TAG) || ChocoApplication.getInstance().isAuthenticated()) {
			Log.i("TEST", "videocall fragment already in use");
			return;
		}

        String senderId = null;
        String msg = null;
        String pid = null;
        String channelName = null;

        if (intentExtras != null) {
            senderId = intentExtras.get("sender");
            msg = intentExtras.get("msg");
            pid = intentExtras.get("pid");
            channelName = intentExtras.get("channel");
        }

		Intent incomingVideoCallIntent = new Intent(this, UserHomeActivity.class)
			.putExtra("isStartedFromNotification", true)
			.putExtra("messagetimestamp", System.currentTimeMillis())
			.putExtra("type", 17);

        // expiration_ts is compared with the current time in seconds. A missing, zero or passed
        // value marks the call as a promo call; for example, 100 against a current time of 1000
        // seconds is a promo call.
        long expirationTs = intentExtras.get("expiration_ts") != null ? Long.parseLong(intentExtras.get("expiration_ts")) : 0;
        if (expirationTs == 0 || expirationTs <= (System.currentTimeMillis() / 1000)) {
            incomingVideoCallIntent.putExtra("is_promo_call", true);
        }

		// Without a channel name nothing is posted, even though the intent is already partly
		// filled.
		if (TextUtils.isEmpty(channelName)) {
			return;
		}

		if (senderId != null) {
			incomingVideoCallIntent.putExtra("sender", senderId);
			Log.i("TEST", "videocall sender " + senderId);
		}

		if (msg != null) {
			incomingVideoCallIntent.putExtra("msg", msg);
			Log.i("TEST", "videocall msg " + msg);
		}

		if (pid != null) {
			incomingVideoCallIntent.putExtra("pid", pid);
			Log.i("TEST", "videocall pid " + pid);
		}

		incomingVideoCallIntent.putExtra("channel", channelName);
		incomingVideoCallIntent.putExtra("answeredbynotification", true);

		// Fixed request codes with FLAG_UPDATE_CURRENT make each new call reuse the same pending
		// intents and replace their extras, matching the single notification id 17 used below.
		PendingIntent contentIntent = PendingIntent.getActivity(
			this, 100000,
			incomingVideoCallIntent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);

		// Dismissing the notification broadcasts to IncomingCallRejectReceiver with
		// notifyIscanceled set. That receiver cancels notification 17 and enqueues the call-finish
		// worker.
		Intent notifyIntent = new Intent(this, IncomingCallRejectReceiver.class);
		notifyIntent.setAction("com.video18.dating.INCOMING_CALL_REJECT_BROADCAST");
		notifyIntent.putExtra("notifyIscanceled", true);
		notifyIntent.putExtra("sender", senderId);
		notifyIntent.putExtra("type", 17);
		notifyIntent.putExtra("channel", channelName);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100001, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Calls get their own channel id, separate from the plain-notification channel, which uses
		// the bare package name.
		String callChannelId = ChocoApplication.packageName + "_" + "incoming_call";

		int api = Build.VERSION.SDK_INT;
		String packageName = getPackageName();
		Uri sound = Uri.parse("android.resource://" + packageName + "/raw/incoming_call_push");

		// The 20-second timeout matches the 20-second wake lock below. Priority 2 is the maximum
		// notification priority.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, callChannelId)
			.setSmallIcon(R.drawable.icon_notification_white)
			.setContentTitle(null)
			.setContentText(FragmentOverlayManager.stripSymbols(msg).trim())
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.setCategory("call")
			.setVibrate(new long[]{300, 300, 300})
			.setSound(sound)
			.setTimeoutAfter(20000)
			.setDeleteIntent(pendingIntent)
			.setPriority(2)
			.setVisibility(Notification.VISIBILITY_PUBLIC)
			.setFullScreenIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE), true);

		if (avatarBitmap != null) builder.setLargeIcon(avatarBitmap);


		// The channel has high importance, public lock-screen visibility, ringtone audio usage and
		// DND bypass. Re-creating a channel with an existing id does not change its sound or
		// vibration, so these settings take hold only when the channel is first created.
		NotificationChannel callChannel = new NotificationChannel(callChannelId, getString(R.string.str_message_attach_depend_video_call_incoming), NotificationManager.IMPORTANCE_HIGH);
		callChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		callChannel.enableVibration(true);
		callChannel.setVibrationPattern(new long[]{300, 300, 300});
		AudioAttributes.Builder attributes = new AudioAttributes.Builder();
		attributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
		attributes.setLegacyStreamType(AudioManager.STREAM_RING);
		attributes.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE);
		if (api >= Build.VERSION_CODES.Q) attributes.setHapticChannelsMuted(false);
		callChannel.setSound(sound, attributes.build());
		callChannel.setBypassDnd(true);
		PowerManager pm = (PowerManager)getApplicationContext().getSystemService(POWER_SERVICE);
		// Wakes and brightens the screen for the same 20 seconds the notification lives. The timed
		// acquire releases itself when the time runs out.
		PowerManager.WakeLock screenOn = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK, "Camera:videocalls");
		screenOn.acquire(20000);

		String btnTitle = getString(R.string.str_video_call_accept).toUpperCase();
		SpannableString s = new SpannableString(btnTitle);
		s.setSpan(new ForegroundColorSpan(0xFF71CF45), 0, s.length(), 0);
		// The accept button fires the same intent as tapping the notification body.
		builder.addAction(R.drawable.ic_incoming_call_notification, s, contentIntent);

		builder.setColor(Color.WHITE);
		builder.setVibrate(new long[] {300, 300, 300});
		builder.setShowWhen(false);

		NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A channel left under the older "ring" id is deleted before the call channel is created.
		NotificationChannel oldStatusNotificationChannel = notifyManager.getNotificationChannel(ChocoApplication.packageName + "ring");
		if (oldStatusNotificationChannel != null) {
			notifyManager.deleteNotificationChannel(oldStatusNotificationChannel.getId());
		}
		notifyManager.createNotificationChannel(callChannel);

		Notification incomingCallNotification = builder.build();


		RemoteViews custViews = new RemoteViews(getPackageName(), R.layout.view_incoming_call_notification);
	 	custViews.setTextViewText(R.id.title, FragmentOverlayManager.stripSymbols(msg).trim());
		custViews.setImageViewBitmap(R.id.avatar, avatarBitmap);
		custViews.setOnClickPendingIntent(R.id.answer_btn, contentIntent);

		// From Android S the custom layout is set through the builder; builder.build() has already
		// run, so these calls do not alter the notification that is posted below.
		if (api >= Build.VERSION_CODES.S) {
			builder.setColor(-1);
			builder.setColorized(true);
			builder.setCustomContentView(custViews);
		} else {
			// Before Android S the custom layout replaces the collapsed, expanded and heads-up
			// views of the built notification directly.
			incomingCallNotification.contentView = custViews;
			incomingCallNotification.bigContentView = custViews;
			incomingCallNotification.headsUpContentView = custViews;
		}

		// FLAG_INSISTENT repeats the sound until the notification is cancelled or times out. The
		// fixed id 17 lets a newer call replace an older one and lets the reject receiver cancel
		// it.
		incomingCallNotification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(17, incomingCallNotification);
	}


	/**
	 * Receives the delete broadcast that PlainNotificationTask attaches to each plain
	 * notification.
	 */
	public static class NotificationDeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().equals("onNotifyDeleteReceiver");
		}
	}
}
