/*
 * Builds Android AlertDialogs from optional parts. A title, message or button text is applied only
 * when non-empty, and the cancel listener only when non-null, so absent parts are simply left out.
 * The dialogs are created but not shown.
 */
package com.iflytek.util.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

public final class DialogHelper {
    public static Dialog createDialog(Context context, String title,
            String message, OnClickListener positiveListener,
            String positiveText, OnCancelListener cancelListener) {
        // Passes null negative text, which leaves out the negative button.
        return createDialogFull(context, title, message, positiveListener,
                positiveText, null, null, cancelListener);
    }

    public static Dialog createDialogFull(Context ctx, String title,
            String message, OnClickListener pListener, String pText,
            OnClickListener nListener, String nText,
            OnCancelListener cListener) {
        AlertDialog.Builder builder = new Builder(ctx);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(pText)) {
            // An empty button text drops the button even if a listener is given; text with a null
            // listener gives a button that only dismisses the dialog.
            builder.setPositiveButton(pText, pListener);
        }
        if (!TextUtils.isEmpty(nText)) {
            builder.setNegativeButton(nText, nListener);
        }
        if (null != cListener) {
            builder.setOnCancelListener(cListener);
        }
        return builder.create();
    }

    public static Dialog createSimpleDialog(Context context, String title,
            String message, String positiveText) {
        // The null listener makes the single button only dismiss the dialog.
        return createPositiveDialog(context, title, message, positiveText, null);
    }

    private static Dialog createPositiveDialog(Context ctx, String title,
            String message, String pText, OnClickListener pListener) {
        AlertDialog.Builder builder = new Builder(ctx);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(pText)) {
            builder.setPositiveButton(pText, pListener);
        }
        return builder.create();
    }
}
