/*
 * Fills in a blank title and hands the call to a NotificationHelper picked by the device's API
 * level.
 */
package com.iflytek.util.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

public final class NotificationUtils {

	public static Notification showNotification(Context context,
			int iconResId, Intent intentOngoing, Intent intentDelete,
			String title, String message, boolean ongoing, boolean goForward) {

		// The blank-title fallback is the app's package-manager label, so the helper's own
		// app_name fallback is not reached from here.
		if (TextUtils.isEmpty(title)) {
			title = context.getPackageManager().getApplicationLabel(
					context.getApplicationInfo()).toString();
		}

		NotificationHelper helper = createHelper();

		return helper.showNotification(context, iconResId, intentOngoing,
				intentDelete, title, message, ongoing, goForward);
	}

	public static NotificationHelper createHelper() {

		int sdkInt = Build.VERSION.SDK_INT;

		// API 16 and up gets NotificationHelperV16, API 14–15 gets NotificationHelperV14, and
		// older devices get the base NotificationHelper.
		if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
			return new NotificationHelperV16();
		} else if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new NotificationHelperV14();
		} else {
			return new NotificationHelper();
		}

	}

}
