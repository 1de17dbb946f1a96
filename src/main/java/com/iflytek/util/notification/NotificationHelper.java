/*
 * Builds an Android Notification for the caller to post: buildPendingNotification wraps the tap
 * and dismiss intents in PendingIntents, then buildNotification assembles the notification with
 * NotificationCompat and sets its flags. Nothing here calls NotificationManager. buildNotification
 * is protected, so a subclass can replace the assembly step.
 */
package com.iflytek.util.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.iflytek.base.R;

public class NotificationHelper {
	public Notification showNotification(Context context, int iconId,
			Intent intentOngoing, Intent intentDelete, String title,
			String message, boolean ongoing, boolean goForward) {
		return buildPendingNotification(context, iconId, null, intentOngoing,
				intentDelete, title, message, ongoing, goForward);
	}

	protected Notification buildNotification(Context context, int iconId,
			Bitmap itemIcon, Intent intentOngoing, Intent intentDelete,
			String title, String message, boolean ongoing, Bitmap largeIcon,
			PendingIntent pendingOngoing, PendingIntent pendingDelete) {

		// A blank title falls back to the app_name string resource.
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.app_name);
		}

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(iconId).setWhen(System.currentTimeMillis())
				.setContentIntent(pendingOngoing).setContentTitle(title)
				.setContentText(message).build();

		// deleteIntent is set only when a broadcast PendingIntent was created for a non-null
		// intentDelete.
		if (null != intentDelete && null != pendingDelete) {
			notification.deleteIntent = pendingDelete;
		}

		// An ongoing notification cannot be swiped away. Otherwise it is dismissed automatically
		// when tapped.
		if (ongoing) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		} else {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		return notification;
	}

	public Notification buildPendingNotification(Context context, int iconId,
			Bitmap itemIcon, Intent intentOngoing, Intent intentDelete,
			String title, String message, boolean ongoing, boolean goForward) {

		// A null tap intent is replaced by an empty Intent so a PendingIntent can still be made.
		if (null == intentOngoing) {
			intentOngoing = new Intent();
		}

		PendingIntent pendingOngoing = null;
		// With goForward true, a tap starts a service. With false, it starts an activity.
		if (goForward) {
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent matching
			// the same Intent, so an older notification built with that Intent loses its tap
			// action.
			pendingOngoing = PendingIntent.getService(context
					.getApplicationContext(), 0, intentOngoing,
					PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			pendingOngoing = PendingIntent.getActivity(context
					.getApplicationContext(), 0, intentOngoing,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}

		// Swiping the notification away broadcasts intentDelete.
		PendingIntent pendingDelete = null;
		if (null != intentDelete) {
			pendingDelete = PendingIntent.getBroadcast(context
					.getApplicationContext(), 0, intentDelete,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}

		return buildNotification(context, iconId, itemIcon, intentOngoing,
				intentDelete, title, message, ongoing, null, pendingOngoing,
				pendingDelete);
	}
}
