package com.peldelix.sdk.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the game's push notifications from GCM; the game's manifest declares
 * it for com.google.android.c2dm.intent.RECEIVE. A valid push is shown as an
 * Android notification with its message; a tap opens the game's activity with
 * the push's extras, whose actions the SDK performs when the game resumes.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "peldelix";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationObject push = new NotificationObject(intent);
		if (!push.isValid()) {
			return;
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		open.putExtras(intent.getExtras());
		open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent tap = PendingIntent.getActivity(context, push.getGuid().hashCode(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		CharSequence game = context.getApplicationInfo().loadLabel(context.getPackageManager());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, game, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(game)
				.setContentText(push.getMessage())
				.setContentIntent(tap)
				.setAutoCancel(true);
		manager.notify(push.getGuid().hashCode(), builder.build());
	}
}
