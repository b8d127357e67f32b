/*
 * Checks that MessageDialog and UpgradeDialog appear as alert dialogs with the given text, title,
 * buttons and cancelability, and that each button calls its listener. It also checks that dialogs
 * handed to a StateHandler stay hidden until it is resumed and then show in the order they were
 * queued.
 */
package com.lordefen.ringtoneunlimited;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lordefen.ringtoneunlimited.fragments.dialogs.MessageDialog;
import com.lordefen.ringtoneunlimited.fragments.dialogs.UpgradeDialog;
import com.lordefen.ringtoneunlimited.utils.StateHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsTest extends AppTestBase {

    /**
     * Collects listener calls in the order they happen, across all dialogs of one test.
     */
    private final List<String> pressed = new ArrayList<>();

    private static AlertDialog shown() {
        // The dialog shows only after its fragment transaction runs, so the looper is idled first;
        // a dialog that is not showing fails here.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void messageDialogHasTitleAndCancelOnlyWhenGivenAndCallsEachListener() {
        new MessageDialog().message("Plain").okListener((d, which) -> pressed.add("ok")).show(activity);
        AlertDialog plain = shown();
        assertEquals("Plain", text(plain, android.R.id.message));
        // With no title given, the title view is empty; with no cancel button given, the negative
        // button is hidden.
        assertEquals("", text(plain, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(plain).isCancelable());
        press(plain, AlertDialog.BUTTON_POSITIVE);

        // Given title, message, both buttons, a cancel listener and cancelable set to false; the
        // OK text comes from the retry string.
        new MessageDialog().title(R.string.rate_dialog_title).message(R.string.alert_ringtone_corrupted)
                .okButton(R.string.retry).cancelButton(R.string.btn_cancel)
                .cancelListener((d, which) -> pressed.add("cancel")).setCancelableState(false).show(activity);
        AlertDialog full = shown();
        assertEquals("Rate us", text(full, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Retry", full.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(full).isCancelable());
        press(full, AlertDialog.BUTTON_NEGATIVE);
        // The first dialog's OK and the second's cancel each called only their own listener, in
        // this order.
        assertEquals(List.of("ok", "cancel"), pressed);
    }

    @Test
    public void upgradeDialogShowsItsLayoutAndForwardsOk() {
        new UpgradeDialog().okListener((d, which) -> pressed.add("ok")).show(activity);
        AlertDialog dialog = shown();
        assertEquals("Upgrade", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("ok"), pressed);
    }

    @Test
    public void dialogsWaitForStateHandlerResumeAndShowInQueueOrder() {
        StateHandler handler = new StateHandler();
        new MessageDialog().message("first").show(activity.getFragmentManager(), handler);
        new MessageDialog().message("second").show(activity.getFragmentManager(), handler);
        idle();
        // Nothing is shown while the handler has not been resumed.
        assertNull(ShadowDialog.getLatestDialog());

        handler.resume(activity);
        idle();
        List<String> messages = new ArrayList<>();
        // Shown dialogs are read in the order they appeared, which must match the order of the
        // show calls.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(text((AlertDialog) dialog, android.R.id.message));
        }
        assertEquals(List.of("first", "second"), messages);
    }
}
