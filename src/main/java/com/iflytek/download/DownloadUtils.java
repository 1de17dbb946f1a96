/*
 * Static helpers for download flows: checking storage and network readiness, turning error codes
 * into resource strings, formatting byte sizes, building the download directory, launching the
 * package installer and showing toasts. checkSdAndNet returns 801801 when external storage is not
 * mounted, 900 when no network is available, and 0 otherwise. isSdAndNetReady, showAddedToast and
 * getDownloadErrorDescription treat those same codes specially, so the values must stay in step
 * across these methods.
 */
package com.iflytek.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.base.R;
import com.iflytek.util.notification.NetworkUtils;
import com.iflytek.util.notification.StorageUtils;
import com.iflytek.util.toast.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class DownloadUtils {
    private DownloadUtils() {
    }

    /**
     * Runs chmod as a separate process without waiting for it, and any exception is swallowed, so
     * the call returns no sign of success.
     */
    public static void changeFileModel(String execFile) {
        try {
            String cmd = "chmod 755 " + execFile;
            Runtime.getRuntime().exec(cmd);
        } catch (Exception exception) {
            // ignore
        }
    }

    /**
     * A toast is always attempted; a ready state shows the pending text and returns true.
     */
    public static boolean checkAndShowToast(Context context) {
        return showAddedToast(context, checkSdAndNet(context));
    }

    /**
     * Storage is checked before the network, so with both unavailable the result is 801801.
     */
    public static int checkSdAndNet(Context context) {
        if (!StorageUtils.isExternalStorageMounted()) {
            return 801801;
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            return 900;
        }
        return 0;
    }

    public static String getDefaultDownloadTitle(Context context, int type) {
        String title = null;
        // Type 3 gets its own title; every other type gets the unknown-type string.
        switch (type) {
        case 3:
            title = context.getString(R.string.downloadType_mmp_application);
            break;
        default:
            title = context.getString(R.string.downloadType_unknown);
            break;
        }

        return title;
    }

    public static String getDownloadErrorDescription(Context context, int code) {
        String des = null;
        // Any code from 1 to 699 gets the general HTTP error text. Zero, negative values and codes
        // of 700 or more go through the switch, and an unmatched code keeps the unknown-error
        // text. For example, 404 gives the general text, 0 gives the OK text and -1 gives the
        // unknown text.
        if (code > 0 && code < 700) {
            des = context.getString(R.string.http_error_general);
        } else {
            int resId = R.string.http_error_unknown;
            switch (code) {
            case 0:
                resId = R.string.http_error_ok;
                break;
            case 900:
                resId = R.string.http_error_network_exception;
                break;
            case 901:
                resId = R.string.http_error_exist_running_task;
                break;
            case 907:
                resId = R.string.download_finished;
                break;
            case 801701:
                resId = R.string.http_error_bad_request;
                break;
            case 801702:
                resId = R.string.http_error_network_exception_retry;
                break;
            case 801703:
                resId = R.string.http_error_data;
                break;
            case 801801:
                resId = R.string.error_sdcard_invalid;
                break;
            case 801802:
                resId = R.string.http_error_space_not_enough;
                break;
            case 801803:
                resId = R.string.error_sdcard_read_only;
                break;
            case 801811:
                resId = R.string.http_error_file_name_invalid;
                break;
            case 801812:
                resId = R.string.http_error_file_not_found;
                break;
            case 801813:
                resId = R.string.http_error_file_is_empty;
                break;
            case 801814:
                resId = R.string.http_error_file_read_exception;
                break;
            case 801815:
                resId = R.string.http_error_file_write_exception;
                break;
            case 801816:
                resId = R.string.http_error_file_create_failed;
                break;
            }
            des = context.getString(resId);
        }

        return des;
    }

    public static String getDownloadPath() {
        // The trailing slash lets callers append a file name directly.
        return StorageUtils.getExternalStoragePath() + "/" + "download/";
    }

    /**
     * Zero returns "0" with no unit; under 1024 the raw count gets "Bytes". Larger sizes use at
     * most two fraction digits in the default locale's number format. For example, 1500 / 1024 =
     * 1.4648, formatted as "1.46K", and 2621440 gives "2.5M".
     */
    public static String getSize(long size) {
        if (size == 0) {
            return "0";
        } else {
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            df.setMaximumFractionDigits(2);
            double doubleSize = size;

            if (size < 1024) {
                return size + "Bytes";
            } else if (size < 1024 * 1024) {
                return df.format(doubleSize / 1024) + "K";
            } else {
                return df.format(doubleSize / (1024 * 1024)) + "M";
            }
        }
    }

    public static void installApp(Context context, String path) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is set so the activity can be started from a context that is not an Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(it);
    }

    public static boolean isSdAndNetReady(int requestCode) {

        // Only the two codes checkSdAndNet returns for a failure count as not ready; any other
        // code, such as 901, counts as ready.
        return !(requestCode == 801801 || requestCode == 900);
    }

    public static boolean showAddedToast(Context context, int requestCode) {
        String toast = null;
        boolean success = true;
        // Code 907 leaves the toast text null and still returns true. Only 801801 and 900 return
        // false, and every other code shows the pending text.
        switch (requestCode) {
        case 907:
            break;
        case 0:
            toast = context.getString(R.string.download_pending);
            break;
        case 801801:
            toast = context.getString(R.string.error_sdcard_invalid);
            success = false;
            break;
        case 900:
            toast = context.getString(R.string.http_error_network_exception);
            success = false;
            break;
        default:
            toast = context.getString(R.string.download_pending);
            break;
        }
        ToastUtils.show(context, toast, false);
        return success;
    }

    public static boolean showSdAndNetToast(Context context) {
        int requestCode = checkSdAndNet(context);
        // A ready state returns at once without a toast; otherwise the code's toast is shown, and
        // the result is false only for the two failure codes.
        if (requestCode == 0) {
            return true;
        }

        return showAddedToast(context, requestCode);
    }

}
