package com.iflytek.util.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.iflytek.base.R;

/**
 * Helper for API 16 and up: as the base helper, plus a large icon (largeIcon, else itemIcon) and
 * the big-text style, so an expanded notification shows the whole message.
 */
public class NotificationHelperV16 extends NotificationHelper {
	@Override
	protected Notification buildNotification(Context context, int iconId,
			Bitmap itemIcon, Intent intentOngoing, Intent intentDelete,
			String title, String message, boolean ongoing, Bitmap largeIcon,
			PendingIntent pendingOngoing, PendingIntent pendingDelete) {
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.app_name);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(iconId).setWhen(System.currentTimeMillis())
				.setContentIntent(pendingOngoing).setContentTitle(title)
				.setContentText(message)
				.setLargeIcon((null != largeIcon) ? largeIcon : itemIcon)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				// Same flags as the base helper: ongoing cannot be swiped, others cancel on tap.
				.setOngoing(ongoing).setAutoCancel(!ongoing);
		if (null != intentDelete && null != pendingDelete) {
			builder.setDeleteIntent(pendingDelete);
		}
		return builder.build();
	}
}
