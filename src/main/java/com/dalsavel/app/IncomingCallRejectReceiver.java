/*
 * Handles the dismiss broadcast of the incoming-call notification. It cancels notification 17, and
 * when the intent is marked as a cancel it enqueues the call-finish worker on the shared executor
 * and logs a video-call push event.
 */
package com.dalsavel.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.sebbia.app.Application;
import com.dalsavel.util.workmanager.VideoCallFinishWorker;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

public class IncomingCallRejectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled first, so even an intent without extras clears it.
		notificationManager.cancel(17);

		if (bundle == null) {
			return;
		}

		String channelName = bundle.getString("channel");
		String senderString = bundle.getString("sender");
		boolean isNotificationAnswered = bundle.getBoolean("answeredbynotification");
		boolean needToFinish = bundle.getBoolean("notifyIscanceled");

		if (needToFinish) {
			try {
				// A null or non-numeric sender throws here, and the catch then skips both the
				// worker and the analytics event.
				Integer senderId = Integer.valueOf(senderString);
				Application.executorService.execute(() -> IncomingCallRejectReceiver.finishCall(senderId, channelName));
				Bundle externalBundle = new Bundle();
				externalBundle.putString("push_type", "Video_call");
				AnalyticsTracker.logEventToAll(AnalyticsEvent.PUSH_EXTERNAL, externalBundle);
			} catch (Exception e ){

			}
		}
	}

	private static void finishCall(Integer senderId, String channelName) {
		VideoCallFinishWorker.enqueue(senderId, channelName, 0);
	}
}
