/*
 * Builds the notification through the parent with every argument unchanged, then sets one more
 * field on the result.
 */
package com.iflytek.util.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Helper for API 14-15: the base notification plus a large icon (largeIcon, else itemIcon).
 */
public class NotificationHelperV14 extends NotificationHelper {
	/**
	 * Assigning Notification.largeIcon directly uses a field that later API levels deprecate.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Notification buildNotification(Context context, int iconId,
			Bitmap itemIcon, Intent intentOngoing, Intent intentDelete,
			String title, String message, boolean ongoing, Bitmap largeIcon,
			PendingIntent pendingOngoing, PendingIntent pendingDelete) {
		Notification notification = super.buildNotification(context, iconId,
				itemIcon, intentOngoing, intentDelete, title, message,
				ongoing, largeIcon, pendingOngoing, pendingDelete);
		Bitmap icon = (null != largeIcon) ? largeIcon : itemIcon;
		// When both bitmaps are null, the field keeps whatever the parent build left there.
		if (null != icon) {
			notification.largeIcon = icon;
		}
		return notification;
	}
}
