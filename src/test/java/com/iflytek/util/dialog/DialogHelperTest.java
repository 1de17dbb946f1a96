/*
 * Builds dialogs through DialogHelper in a real activity and idles the main looper after each
 * click or cancel so the queued work runs. It checks that an empty button label hides that button,
 * that the positive click and the cancel reach their listeners in that order, and that the simple
 * variants show their text.
 */
package com.iflytek.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    @Test
    public void buildsDialogsWithOnlyTheGivenParts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // The negative label is empty, so that button is expected to be gone, and the events list
        // shows only "ok" and "cancel" arrive.
        AlertDialog dialog = (AlertDialog) DialogHelper.createDialogFull(activity, "Title", "Body",
                (d, which) -> events.add("ok"), "OK", (d, which) -> events.add("no"), "",
                d -> events.add("cancel"));
        dialog.show();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Title", shadow.getTitle().toString());
        assertEquals("Body", shadow.getMessage().toString());
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dismissal queued by the click, so the dialog is no longer showing
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok", "cancel"), events);

        // A null title is accepted, and the close label becomes a positive button that dismisses
        // the dialog.
        AlertDialog simple = (AlertDialog) DialogHelper.createSimpleDialog(activity, null, "Only text", "Close");
        simple.show();
        assertEquals("Only text", shadowOf(simple).getMessage().toString());
        simple.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(simple.isShowing());
        assertTrue(DialogHelper.createDialog(activity, "T", "M", null, "OK", null) instanceof AlertDialog);
    }
}
