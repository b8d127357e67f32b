/*
 * Asks the user to rate the app and shows the stored download count in its message. showIfNeeded
 * shows it only while the prefs flag is set and the count is at least two. Rate clears the flag
 * and opens the store through IntentUtils. Later only dismisses, so a later showIfNeeded call can
 * show it again.
 */
package com.lordefen.ringtoneunlimited.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.utils.IntentUtils;
import com.lordefen.ringtoneunlimited.utils.Prefs;

public class RateDialog extends BaseDialog {
    /**
     * One static Prefs instance is shared by every dialog instance and by the static showIfNeeded.
     */
    private static Prefs prefs = new Prefs();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Dialog dialog = builder.setMessage(String.format(getString(R.string.alert_rate_app), prefs.getDownloadsCount()))
                .setTitle(R.string.rate_dialog_title)
                .setPositiveButton(R.string.action_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is cleared before leaving for the market, so showIfNeeded will
                        // not offer the prompt again.
                        prefs.setNeedShowRateDialog(false);
                        IntentUtils.goToMarket(getActivity());
                    }
                })
                .setNegativeButton(R.string.action_later, null)
                .create();
        return dialog;
    }

    public static void showIfNeeded(Activity activity) {
        if (prefs.needShowRateDialog()) {
            // For example, a count of 1 shows nothing and a count of 2 shows the dialog, provided
            // the flag is still set.
            if (prefs.getDownloadsCount() >= 2) {
                // This goes through show(Activity), which requires the activity to be a
                // BaseActivity.
                new RateDialog().show(activity);
            }
        }
    }
}
